/*
 * A TextView that plays the fade_in_1 entry animation. Built from code, it starts the animation at
 * once. The XML constructor only obtains and recycles its styled attributes, so the caller must
 * call executeAnimation.
 */
package com.yw.hoa.ywsdk;

import android.content.Context;
import android.content.res.Resources.Theme;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

public class MenuItemTextView  extends TextView {

    public MenuItemTextView(Context context) {
        super(context);
        executeAnimation();
    }
    public MenuItemTextView(Context context, AttributeSet attrs) {
        super(context,attrs);
        Theme theme = context.getTheme();
        TypedArray a = theme.obtainStyledAttributes(attrs, R.styleable.MenuItemTextView, 0,0);
        a.recycle();
    }
    public void executeAnimation(){
        Animation inAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in_1);
        startAnimation(inAnimation);
    }
}
