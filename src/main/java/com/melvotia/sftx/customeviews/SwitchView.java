package com.melvotia.sftx.customeviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * 开关: 每次点击切换开/关, 点击监听器收到的是切换后的状态(isOpened)
 */
public class SwitchView extends View {

    private boolean opened = false;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public SwitchView(Context context) {
        this(context, null);
    }

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public boolean isOpened() {
        return opened;
    }

    @Override
    public boolean performClick() {
        opened = !opened;
        invalidate();
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = resolveSize(dp(50), widthMeasureSpec);
        int h = resolveSize(dp(30), heightMeasureSpec);
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        float r = h / 2f;
        rect.set(0, 0, w, h);
        paint.setColor(opened ? 0xff4cd964 : 0xffdddddd);
        canvas.drawRoundRect(rect, r, r, paint);
        float gap = h * 0.08f;
        float cx = opened ? w - r : r;
        paint.setColor(Color.WHITE);
        canvas.drawCircle(cx, r, r - gap, paint);
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
