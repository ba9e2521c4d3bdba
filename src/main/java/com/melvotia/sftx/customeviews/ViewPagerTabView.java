package com.melvotia.sftx.customeviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * ViewPager的页码条: 每页一小段, 当前页高亮, 点击某段切到那一页.
 * 页数在setViewPager时从adapter取.
 */
public class ViewPagerTabView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager pager;
    private int count = 0;
    private int current = 0;
    private final int segmentWidth;
    private final int gap;

    public ViewPagerTabView(Context context) {
        this(context, null);
    }

    public ViewPagerTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        segmentWidth = dp(16);
        gap = dp(6);
    }

    public void setViewPager(ViewPager viewPager) {
        if (pager != viewPager) {
            viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    current = position;
                    invalidate();
                }
            });
        }
        pager = viewPager;
        count = viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
        current = viewPager.getCurrentItem();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(dp(12), heightMeasureSpec));
    }

    private float startX() {
        return (getWidth() - (count * segmentWidth + (count - 1) * gap)) / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = Math.min(getHeight(), dp(3));
        float top = (getHeight() - h) / 2f;
        float x = startX();
        for (int i = 0; i < count; i++) {
            paint.setColor(i == current ? 0xffe8383d : 0xffdddddd);
            canvas.drawRect(x, top, x + segmentWidth, top + h, paint);
            x += segmentWidth + gap;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (pager == null || count == 0) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int index = (int) ((event.getX() - startX() + gap / 2f) / (segmentWidth + gap));
            if (index >= 0 && index < count) {
                pager.setCurrentItem(index);
            }
        }
        return true;
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
