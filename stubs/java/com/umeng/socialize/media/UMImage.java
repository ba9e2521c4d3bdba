// Stand-in for the Umeng share SDK (com.umeng.socialize), not the real one.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * An image to share: a bitmap, a drawable resource or a URL.
 */
public class UMImage {

    private Bitmap bitmap;
    private String url;

    public UMImage(Context context, Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public UMImage(Context context, int resId) {
        this.bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
    }

    public UMImage(Context context, String url) {
        this.url = url;
    }
}
