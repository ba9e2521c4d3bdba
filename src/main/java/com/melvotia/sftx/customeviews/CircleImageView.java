/*
 * ImageView that clips its drawing to the largest circle centred in the view. CENTER_CROP first
 * fills the view, then everything outside the circle is left undrawn.
 */
package com.melvotia.sftx.customeviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形图片: 图片只画在控件内切的圆里
 */
public class CircleImageView extends ImageView {

    private final Path clipPath = new Path();

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        clipPath.reset();
        // The radius is half the shorter side; a 100x60 view gives a circle of radius 30 centred
        // at (50,30).
        clipPath.addCircle(cx, cy, Math.min(cx, cy), Path.Direction.CW);
        // save and restore limit the clip to this image draw and leave the canvas as it was for
        // later drawing.
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
