/*
 * Subclasses implement only handleSuccess; the other callbacks filter replies, report errors and
 * close an optional refresh layout.
 */
package com.melvotia.sftx.utils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * xUtils 请求回调的通用实现：
 * 应答为 JSONObject 时 status 为 1 才交给 handleSuccess，否则提示 msg；
 * 请求失败时提示网络错误；请求结束时结束刷新控件的刷新/加载状态。
 */
public abstract class HttpResultImpl<T> implements Callback.CommonCallback<T> {

    /**
     * Null when the no-argument constructor is used, in which case onFinished does nothing.
     */
    private SmartRefreshLayout refreshLayout;

    public HttpResultImpl() {
    }

    public HttpResultImpl(SmartRefreshLayout refreshLayout) {
        this.refreshLayout = refreshLayout;
    }

    /**
     * 请求成功（status 为 1）
     */
    public abstract void handleSuccess(T result);

    @Override
    public void onSuccess(T result) {
        if (result instanceof JSONObject) {
            JSONObject json = (JSONObject) result;
            // optInt returns 0 for a missing or non-numeric status, so such replies count as
            // failures and toast msg, which may be empty.
            if (json.optInt("status") == 1) {
                handleSuccess(result);
            } else {
                ToastUtils.showShortSafe(json.optString("msg"));
            }
        } else {
            // Results that are not a JSONObject, such as a String, skip the status check.
            handleSuccess(result);
        }
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
        ex.printStackTrace();
        ToastUtils.showShortSafe("网络请求失败，请稍后重试");
    }

    @Override
    public void onCancelled(CancelledException cex) {
    }

    @Override
    public void onFinished() {
        if (refreshLayout != null) {
            // Ends both states, since the same request may come from pull-to-refresh or from
            // load-more.
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadmore();
        }
    }
}
