// Stand-in for SmartRefreshLayout 1.0.x (com.scwang.smartrefresh), not the real library.
package com.scwang.smartrefresh.layout.api;

/**
 * The layout handed to the refresh and load-more listeners.
 */
public interface RefreshLayout {
    RefreshLayout finishRefresh();

    RefreshLayout finishLoadmore();

    RefreshLayout setEnableRefresh(boolean enable);

    RefreshLayout setEnableLoadmore(boolean enable);

    boolean autoRefresh();

    boolean isRefreshing();

    boolean isLoading();
}
