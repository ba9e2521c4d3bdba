// Stand-in for the youth banner library 1.4.x (com.youth.banner), not the real one.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

/**
 * Makes and fills the image view of one banner page.
 */
public abstract class ImageLoader {

    public ImageView createImageView(Context context) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }

    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
