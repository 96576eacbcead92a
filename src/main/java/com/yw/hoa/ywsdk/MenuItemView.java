/*
 * A plain View that plays one of five arc-movement entry animations, chosen by the move attribute
 * read from XML. The code-only constructor leaves move at 0 and animates immediately with the
 * fallback animation. The XML constructor only reads move, so the animation runs when a caller
 * invokes executeAnimation.
 */
package com.yw.hoa.ywsdk;

import android.content.Context;
import android.content.res.Resources.Theme;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

public class MenuItemView extends View {

    /**
     * Selects the arc animation, from 1 to 5; it is 0 when the attribute is absent or the view is
     * built from code.
     */
    private int move;

    public MenuItemView(Context context) {
        super(context);
        executeAnimation();
    }

    public MenuItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Theme theme = context.getTheme();
        TypedArray a = theme.obtainStyledAttributes(attrs, R.styleable.MenuItemView, 0, 0);

        try {
            // Recycling in finally returns the TypedArray even if reading the attribute throws.
            move = a.getInteger(R.styleable.MenuItemView_move, 0);
        } finally {
            a.recycle();
        }
    }

    public void executeAnimation() {
        Animation inAnimation;

        // For example, move 3 loads arc_move_3, while 0, a negative number or anything above 5
        // falls back to arc_move_1.
        switch (move){
            case 1:
                inAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.arc_move_1);
                break;
            case 2:
                inAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.arc_move_2);
                break;
            case 3:
                inAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.arc_move_3);
                break;
            case 4:
                inAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.arc_move_4);
                break;
            case 5:
                inAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.arc_move_5);
                break;
            default:
                inAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.arc_move_1);
                break;
        }

        startAnimation(inAnimation);
    }
}
