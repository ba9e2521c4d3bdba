// Stand-in for the Baidu map SDK (com.baidu.mapapi), not the real one.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * A marker icon, kept as its drawable resource and decoded when the map first draws it.
 */
public final class BitmapDescriptor {

    private final int resId;
    private Bitmap bitmap;

    BitmapDescriptor(int resId) {
        this.resId = resId;
    }

    Bitmap getBitmap(Context context) {
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        }
        return bitmap;
    }
}
