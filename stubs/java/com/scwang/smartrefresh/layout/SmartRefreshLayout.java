// Stand-in for SmartRefreshLayout 1.0.x (com.scwang.smartrefresh), not the real library.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Hosts its content like a FrameLayout. A pull down while the content is at its top refreshes,
 * a pull up while the content is at its end loads more; autoRefresh() refreshes from code.
 * No header or footer is drawn.
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int pullDistance;

    private OnRefreshListener refreshListener;
    private OnLoadmoreListener loadmoreListener;
    private boolean enableRefresh = true;
    private boolean enableLoadmore = false;
    private boolean manualLoadmore = false;
    private boolean refreshing = false;
    private boolean loading = false;

    private float downY;
    private boolean atTopOnDown;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        pullDistance = Math.max(ViewConfiguration.get(context).getScaledTouchSlop() * 3,
                (int) (48 * context.getResources().getDisplayMetrics().density));
    }

    public SmartRefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        this.refreshListener = listener;
        return this;
    }

    public SmartRefreshLayout setOnLoadmoreListener(OnLoadmoreListener listener) {
        this.loadmoreListener = listener;
        // Like the library: setting a load-more listener turns load-more on unless it was set by hand.
        if (!manualLoadmore) {
            enableLoadmore = listener != null;
        }
        return this;
    }

    @Override
    public SmartRefreshLayout setEnableRefresh(boolean enable) {
        this.enableRefresh = enable;
        return this;
    }

    @Override
    public SmartRefreshLayout setEnableLoadmore(boolean enable) {
        this.manualLoadmore = true;
        this.enableLoadmore = enable;
        return this;
    }

    /**
     * The flag clears at once here, while the library first plays the header's closing animation.
     */
    @Override
    public SmartRefreshLayout finishRefresh() {
        refreshing = false;
        return this;
    }

    @Override
    public SmartRefreshLayout finishLoadmore() {
        loading = false;
        return this;
    }

    @Override
    public boolean isRefreshing() {
        return refreshing;
    }

    @Override
    public boolean isLoading() {
        return loading;
    }

    /**
     * Starts a refresh as if the user had pulled: the listener is called from the main looper.
     */
    @Override
    public boolean autoRefresh() {
        if (!enableRefresh || refreshing || loading) {
            return false;
        }
        refreshing = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (refreshListener != null) {
                    refreshListener.onRefresh(SmartRefreshLayout.this);
                }
            }
        });
        return true;
    }

    private void startLoadmore() {
        if (!enableLoadmore || loading || refreshing) {
            return;
        }
        loading = true;
        if (loadmoreListener != null) {
            loadmoreListener.onLoadmore(this);
        }
    }

    /**
     * Unlike the library, which moves the content with the finger and shows the header or footer
     * during the drag, this stub only compares where the touch went down and where it was
     * released. A pull must pass pullDistance and be released before a refresh or load-more
     * starts, and every event is still passed on unchanged.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                atTopOnDown = !scrollTarget().canScrollVertically(-1);
                break;
            case MotionEvent.ACTION_UP:
                float dy = ev.getY() - downY;
                if (dy > pullDistance && atTopOnDown && !scrollTarget().canScrollVertically(-1)) {
                    autoRefresh();
                } else if (dy < -pullDistance && !scrollTarget().canScrollVertically(1)) {
                    startLoadmore();
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * The view whose scroll position decides the gestures: the first list, scroll view or web view
     * inside, else the first child, else this layout.
     */
    private View scrollTarget() {
        View found = findScrollable(this);
        if (found != null) {
            return found;
        }
        return getChildCount() > 0 ? getChildAt(0) : this;
    }

    private static View findScrollable(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child.getVisibility() != View.VISIBLE) {
                continue;
            }
            if (child instanceof AbsListView || child instanceof ScrollView || child instanceof WebView) {
                return child;
            }
            if (child instanceof ViewGroup) {
                View inner = findScrollable((ViewGroup) child);
                if (inner != null) {
                    return inner;
                }
            }
        }
        return null;
    }
}
