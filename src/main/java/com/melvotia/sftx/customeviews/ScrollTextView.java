package com.melvotia.sftx.customeviews;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

/**
 * 竖直滚动的快报: 每隔一段时间从下往上换成下一条, getmPosition()是当前显示的条目下标
 */
public class ScrollTextView extends TextView {

    private static final long INTERVAL = 3000;

    private String[] items = new String[0];
    private int mPosition = 0;
    private boolean scrolling = false;

    private final Runnable nextTask = new Runnable() {
        @Override
        public void run() {
            if (items.length > 1) {
                showItem((mPosition + 1) % items.length);
                Animation in = new TranslateAnimation(0, 0, getHeight(), 0);
                in.setDuration(300);
                startAnimation(in);
            }
            postDelayed(this, INTERVAL);
        }
    };

    public ScrollTextView(Context context) {
        this(context, null);
    }

    public ScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.END);
    }

    public void setItems(String[] items) {
        this.items = items == null ? new String[0] : items;
        showItem(0);
    }

    /**
     * 开始滚动, 重复调用只保留一个计时
     */
    public void startScroll() {
        scrolling = true;
        removeCallbacks(nextTask);
        postDelayed(nextTask, INTERVAL);
    }

    public int getmPosition() {
        return mPosition;
    }

    private void showItem(int position) {
        mPosition = position;
        setText(items.length > 0 ? items[position] : "");
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (scrolling) {
            removeCallbacks(nextTask);
            postDelayed(nextTask, INTERVAL);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(nextTask);
        super.onDetachedFromWindow();
    }
}
