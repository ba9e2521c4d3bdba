/*
 * Turns Umeng share callbacks into short toasts through ToastUtils.showShortSafe: one for success,
 * one for failure (with the exception message when there is one) and one for cancel. The start
 * callback does nothing.
 */
package com.melvotia.sftx.utils;

import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * 分享结果提示
 */
public class ZQUMShareListener implements UMShareListener {

    @Override
    public void onStart(SHARE_MEDIA platform) {
    }

    @Override
    public void onResult(SHARE_MEDIA platform) {
        ToastUtils.showShortSafe("分享成功");
    }

    @Override
    public void onError(SHARE_MEDIA platform, Throwable t) {
        // A null throwable or a null message appends nothing, so the toast never ends in "null".
        ToastUtils.showShortSafe("分享失败" + (t != null && t.getMessage() != null ? t.getMessage() : ""));
    }

    @Override
    public void onCancel(SHARE_MEDIA platform) {
        ToastUtils.showShortSafe("分享取消");
    }
}
