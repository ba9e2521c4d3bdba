/*
 * Binds a URL into an ImageView through xUtils with one of three option sets. The first is a
 * center-crop with fade-in. The second is a list variant that uses the memory cache and always
 * shows the loading drawable. The third is a circular head picture with a default drawable. Each
 * call builds its options anew before binding.
 */
package com.melvotia.sftx.utils;

import android.widget.ImageView;

import com.melvotia.sftx.R;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 用 xUtils 加载网络图片
 */
public class XUtilsImageUtils {

    private XUtilsImageUtils() {
    }

    /**
     * 显示单张图片
     */
    public static void display(ImageView imageView, String url) {
        ImageOptions options = new ImageOptions.Builder()
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .setFadeIn(true)
                .build();
        x.image().bind(imageView, url, options);
    }

    /**
     * 在列表中显示图片：先清掉复用控件里的旧图
     */
    public static void displayInList(ImageView imageView, String url) {
        ImageOptions options = new ImageOptions.Builder()
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .setUseMemCache(true)
                .setForceLoadingDrawable(true)
                .build();
        x.image().bind(imageView, url, options);
    }

    /**
     * 显示圆形头像，加载失败时显示默认头像
     */
    public static void displayHeadPic(ImageView imageView, String url) {
        ImageOptions options = new ImageOptions.Builder()
                .setCircular(true)
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .setLoadingDrawableId(R.drawable.bg_head_pic_man)
                .setFailureDrawableId(R.drawable.bg_head_pic_man)
                .build();
        x.image().bind(imageView, url, options);
    }
}
