package com.melvotia.sftx.customeviews;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 等分宽度的ViewPager标签栏: 标签文字取自adapter的getPageTitle, 指示条随页面滑动
 */
public class TabSlideView extends PagerSlidingTabStrip {

    public TabSlideView(Context context) {
        this(context, null);
    }

    public TabSlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setShouldExpand(true);
        setDividerColor(0);
    }
}
