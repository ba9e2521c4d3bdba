/*
 * Draws a ring: a light grey full circle as the track, a red arc from the top clockwise for the
 * share part/total, and the rounded percent centred as text. setPercent clamps the ratio into 0..1
 * and redraws. The view asks for 100dp square unless the parent constrains it, and the ring fits
 * the smaller side.
 */
package com.melvotia.sftx.customeviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * 圆环: 画出part占total的比例, 中间写百分比
 */
public class BalancePercentView extends View {

    /**
     * Fraction of the ring to fill, always within 0..1 because only setPercent writes it.
     */
    private float percent = 0f;
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused on each draw so onDraw allocates nothing.
     */
    private final RectF oval = new RectF();

    public BalancePercentView(Context context) {
        this(context, null);
    }

    public BalancePercentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        textPaint.setColor(0xff333333);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
    }

    /**
     * @param part  部分金额
     * @param total 总金额
     */
    public void setPercent(double part, double total) {
        // A zero or negative total or part gives 0. A part above the total clamps to 1, e.g. 150
        // of 100 shows 100%.
        if (total > 0 && part > 0) {
            percent = (float) Math.min(1d, part / total);
        } else {
            percent = 0f;
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Wants 100dp. resolveSize keeps that under UNSPECIFIED, caps it under AT_MOST and uses
        // the given size under EXACTLY.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources().getDisplayMetrics());
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is a tenth of the smaller side, and the oval is inset by half the stroke so
        // the ring's outer edge touches the square. A 200x300 view gives size 200, stroke 20 and
        // an oval from (10,60) to (190,240).
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 10f;
        float left = (getWidth() - size) / 2f + stroke / 2f;
        float top = (getHeight() - size) / 2f + stroke / 2f;
        oval.set(left, top, left + size - stroke, top + size - stroke);
        ringPaint.setStrokeWidth(stroke);
        ringPaint.setColor(0xffdddddd);
        canvas.drawArc(oval, 0, 360, false, ringPaint);
        ringPaint.setColor(0xffe8383d);
        // -90 degrees starts at 12 o'clock. The sweep is 360*percent, so 0.25 covers 90 degrees
        // clockwise.
        canvas.drawArc(oval, -90, 360 * percent, false, ringPaint);
        // Shifts the baseline so the glyphs' ascent-to-descent band is centred vertically.
        float baseline = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
        // Math.round rounds to the nearest whole percent, e.g. 0.456 shows 46%.
        canvas.drawText(Math.round(percent * 100) + "%", getWidth() / 2f, baseline, textPaint);
    }
}
