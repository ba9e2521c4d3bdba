// Stand-in for the youth banner library 1.4.x (com.youth.banner), not the real one.
package com.youth.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * A pager of images: start() makes one page per image through the image loader, the pages can be
 * swiped and advance by themselves every few seconds while attached, and a tap on a page calls
 * the banner listener with the page's position.
 */
public class Banner extends FrameLayout {

    /**
     * Fixed at two seconds in this stub; the library uses the same default but lets setDelayTime
     * change it.
     */
    private static final int DELAY_TIME = 2000;

    private final ViewPager viewPager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ImageLoader imageLoader;
    private OnBannerListener listener;
    private List<?> images = new ArrayList<>();
    private final List<Object> shown = new ArrayList<>();

    private final Runnable autoPlay = new Runnable() {
        @Override
        public void run() {
            if (shown.size() > 1) {
                // Wraps from the last page back to the first by scrolling across every page,
                // unlike the library, which loops without end through extra pages at both ends.
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % shown.size(), true);
                handler.postDelayed(this, DELAY_TIME);
            }
        }
    };

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Banner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public Banner setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
        return this;
    }

    public Banner setImages(List<?> imageUrls) {
        this.images = imageUrls;
        return this;
    }

    public Banner setOnBannerListener(OnBannerListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Shows the images given last (a copy, so the caller may reuse its list) from the first one.
     */
    public Banner start() {
        shown.clear();
        if (images != null) {
            shown.addAll(images);
        }
        // No page indicator or titles are drawn in this stub, unlike the library, which shows a
        // circle indicator by default.
        viewPager.setAdapter(new ImagesAdapter());
        viewPager.setCurrentItem(0, false);
        restartAutoPlay();
        return this;
    }

    public int getCurrentItem() {
        return viewPager.getCurrentItem();
    }

    private void restartAutoPlay() {
        handler.removeCallbacks(autoPlay);
        if (shown.size() > 1 && isAttachedToWindow()) {
            handler.postDelayed(autoPlay, DELAY_TIME);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        restartAutoPlay();
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(autoPlay);
        super.onDetachedFromWindow();
    }

    private class ImagesAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return shown.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            ImageView imageView = imageLoader != null ? imageLoader.createImageView(getContext())
                    : new ImageView(getContext());
            if (imageLoader != null) {
                imageLoader.displayImage(getContext(), shown.get(position), imageView);
            }
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.OnBannerClick(position);
                    }
                }
            });
            container.addView(imageView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
