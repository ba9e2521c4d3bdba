/*
 * ScrollView that reports each scroll-position change to one optional listener, after the normal
 * handling. The listener gets this view and the new and old x/y offsets in pixels.
 */
package com.melvotia.sftx.customeviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 可以监听滚动位置的ScrollView
 */
public class LJScrollview extends ScrollView {

    /**
     * Only one listener is held. Setting another replaces it, and null stops the notifications.
     */
    private ScrollViewListener scrollViewListener;

    public LJScrollview(Context context) {
        super(context);
    }

    public LJScrollview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LJScrollview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        // super runs first, so the view's own scroll handling is done before the listener hears of
        // the change.
        super.onScrollChanged(x, y, oldx, oldy);
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
        }
    }

    /**
     * Callback for scroll changes. x and y are the new offsets, and oldx and oldy the previous
     * ones.
     */
    public interface ScrollViewListener {
        void onScrollChanged(ScrollView scrollView, int x, int y, int oldx, int oldy);
    }
}
