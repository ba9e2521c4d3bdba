// Stand-in for the youth banner library 1.4.x (com.youth.banner), not the real one.
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
