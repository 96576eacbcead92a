/*
 * A Cocos2d-x GL surface view that adds nothing of its own; it only passes the context to the
 * superclass.
 */
package yw.game.dday;

import android.content.Context;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

/**
 * The game's GL view, created by LittleGame.onCreateGLSurfaceView.
 */
public class LuaGLSurfaceView extends Cocos2dxGLSurfaceView {

    public LuaGLSurfaceView(Context context) {
        super(context);
    }
}
