// Stand-in for the Umeng share SDK (com.umeng.socialize), not the real one.
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

/**
 * Collects what to share and where. open() shows a share board of the display list (one target:
 * no board); a pick on the board hands the share to the stand-in, which accepts it and reports
 * onStart and then onResult to the callback on the main thread. Nothing leaves the device.
 */
public class ShareAction {

    private final Activity activity;
    private SHARE_MEDIA[] displayList = new SHARE_MEDIA[0];
    private SHARE_MEDIA platform;
    private UMShareListener callback;
    private Object media;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction withMedia(UMImage image) {
        this.media = image;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.media = web;
        return this;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        this.displayList = list != null ? list : new SHARE_MEDIA[0];
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.callback = listener;
        return this;
    }

    public void open() {
        if (displayList.length == 1) {
            platform = displayList[0];
            share();
            return;
        }
        if (displayList.length == 0) {
            return;
        }
        String[] names = new String[displayList.length];
        for (int i = 0; i < displayList.length; i++) {
            names[i] = displayList[i].getShowWord();
        }
        new AlertDialog.Builder(activity)
                .setTitle("分享到")
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        platform = displayList[which];
                        share();
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    private void share() {
        final SHARE_MEDIA target = platform;
        final UMShareListener listener = callback;
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(target);
                listener.onResult(target);
            }
        });
    }
}
