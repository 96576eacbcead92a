/*
 * Draws one circle whose radius, alpha, paint style and colour come from the CircleView XML
 * attributes, and can scale it in with one of four animations. The two-argument constructor reads
 * the attributes once into fields. onDraw builds a new Paint from those fields on every draw, and
 * executeAnimation picks its animation from appearance each time it is called.
 */
package com.yw.hoa.ywsdk;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

/** CircleView is customized from View.
 *  It draws a circle configured by the attributes radius, alpha, style, colorCode
 *  and plays one of 4 scale-up animations chosen by appearance. */
public class CircleView extends View {
    private int     alpha;      // 0 transparent, 255 opaque
    private float   radius;     // 0 to the half of button width
    private String  style;      // 3 types of paint style
    private String  colorCode;  // color string parsed by Color.parseColor
    /**
     * Values 1 to 4 select scale_up_1 to scale_up_4; any other value, including the default 0,
     * uses scale_up_1.
     */
    private int     appearance;

    /**
     * Leaves style and colorCode null, and onDraw needs both.
     */
    public CircleView(Context context){
        super(context);
    }

    public CircleView(Context context, AttributeSet attr){
        super(context, attr);
        // get the specific params for this class from resource set in the parent class
        TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(attr, R.styleable.CircleView, 0, 0);

        try {
            radius       = styledAttributes.getFloat(R.styleable.CircleView_radius, 0);
            alpha        = styledAttributes.getInteger(R.styleable.CircleView_alpha, 0);
            style        = styledAttributes.getString(R.styleable.CircleView_style);
            colorCode    = styledAttributes.getString(R.styleable.CircleView_colorCode);
            appearance   = styledAttributes.getInteger(R.styleable.CircleView_appearance, 0);
        } finally {
            // Recycling in finally returns the TypedArray even when reading an attribute throws.
            styledAttributes.recycle();
        }

    }

    /** executeAnimation
     *  params: appearance style */
    public void executeAnimation(){
        // 4 predefined types of appearance
        final Animation animation;
        switch (appearance) {
            case 1: animation = AnimationUtils.loadAnimation(getContext(), R.anim.scale_up_1);
                break;
            case 2: animation = AnimationUtils.loadAnimation(getContext(), R.anim.scale_up_2);
                break;
            case 3: animation = AnimationUtils.loadAnimation(getContext(), R.anim.scale_up_3);
                break;
            case 4: animation = AnimationUtils.loadAnimation(getContext(), R.anim.scale_up_4);
                break;
            default: animation = AnimationUtils.loadAnimation(getContext(), R.anim.scale_up_1);
                break;
        }
        startAnimation(animation);
    }

    @Override
    protected void onDraw(Canvas canvas){
        Paint myPaint = new Paint();
        // Color.parseColor rejects a null or malformed string, and a switch on a null style throws
        // NullPointerException, so both attributes must be set.
        myPaint.setColor(Color.parseColor(colorCode));
        // A style that matches no case keeps Paint's default FILL; STROKE draws a 4-pixel outline.
        switch (style) {
            case "STROKE":
                myPaint.setStyle(Paint.Style.STROKE);
                myPaint.setStrokeWidth(4);
                break;
            case "FILL":
                myPaint.setStyle(Paint.Style.FILL);
                break;
            case "FILL_AND_STROKE":
                myPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                break;
        }
        // setColor also sets alpha from the colour, so this call has to come after it. For
        // example, #80FF0000 with alpha 255 draws opaque red.
        myPaint.setAlpha(alpha);
        // The canvas uses the view's own coordinates, but the centre comes from the view's
        // position in its parent. A view at left 150 and bottom 300 puts the circle's centre at
        // (50, 300).
        canvas.drawCircle(getLeft()-100, getBottom(), radius, myPaint);
    }
}
