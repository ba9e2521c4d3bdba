/*
 * Wraps a link, title, description and thumbnail in a Umeng UMWeb and opens the share panel, which
 * offers only the WEIXIN and WEIXIN_CIRCLE platforms. The caller's listener receives the start,
 * result, error and cancel callbacks.
 */
package com.melvotia.sftx.utils;

import android.app.Activity;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

/**
 * 友盟分享
 */
public class UMShareUtils {

    private UMShareUtils() {
    }

    /**
     * 分享链接到微信好友/朋友圈（打开分享面板）
     */
    public static void sharedLink(Activity activity, String targetUrl, String title, String content,
                                  UMImage image, UMShareListener listener) {
        UMWeb web = new UMWeb(targetUrl);
        web.setTitle(title);
        web.setDescription(content);
        web.setThumb(image);
        // open() only shows the panel. The share runs when the user picks one of the two listed
        // platforms, and its outcome then reaches the listener.
        new ShareAction(activity)
                .withMedia(web)
                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                .setCallback(listener)
                .open();
    }
}
