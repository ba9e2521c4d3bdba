/*
 * Horizontal scrolling tab bar tied to a ViewPager. setViewPager registers a page listener and
 * builds one TextView tab per adapter page. Page scrolls update the indicator position, page
 * selection recolours the tabs and scrolls the chosen tab toward the centre, and a tab click
 * switches the pager to that page. onDraw slides the indicator between the current and next tab
 * and draws thin dividers. The pager needs its adapter before setViewPager, since tabs are built
 * only then.
 */
package com.melvotia.sftx.customeviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * ViewPager的标签栏: 每页一个标签(文字取自adapter的getPageTitle), 当前页标签高亮并在下面画指示条,
 * 点击标签切换到那一页
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    /**
     * The scroll view's only child, holding one tab per page in page order.
     */
    private final LinearLayout tabsContainer;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager pager;

    /**
     * currentPosition and currentOffset come from onPageScrolled and place the indicator.
     * selectedPosition decides which tab gets the highlight colour.
     */
    private int currentPosition = 0;
    private float currentOffset = 0f;
    private int selectedPosition = 0;

    /**
     * When true, tabs share the width equally. When false, each tab wraps its text plus tabPadding
     * on both sides.
     */
    private boolean shouldExpand = false;
    private int indicatorHeight;
    private int indicatorColor = 0xffe8383d;
    private int dividerColor = 0x1a000000;
    private int textColor = 0xff333333;
    private int textColorHot = 0xffe8383d;
    private int textSize;
    private final int tabPadding;
    private final int dividerPadding;
    private final int dividerWidth;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // fillViewport stretches the tabs to the full width when they are narrower.
        // setWillNotDraw(false) is needed, or a ViewGroup skips onDraw and no indicator appears.
        setFillViewport(true);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        indicatorHeight = dp(2);
        tabPadding = dp(16);
        dividerPadding = dp(12);
        // Half a dp, but at least one pixel; at density 1.5, dp(1) is 1, halved to 0 and raised to
        // 1.
        dividerWidth = Math.max(1, dp(1) / 2);
        textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics());
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        // Each call adds another listener to the pager rather than replacing one.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // position is the left page of the pair on screen, and positionOffset runs from 0
                // to 1 toward the next page.
                currentPosition = position;
                currentOffset = positionOffset;
                invalidate();
            }

            @Override
            public void onPageSelected(int position) {
                selectedPosition = position;
                updateTabStyles();
                View tab = tabsContainer.getChildAt(position);
                if (tab != null) {
                    // Scrolls so the tab's centre meets the strip's centre. A tab with left 400
                    // and width 100 in a 300-wide strip gives 300, and smoothScrollTo clamps
                    // out-of-range values.
                    smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        buildTabs();
    }

    private void buildTabs() {
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        // A null adapter gives no tabs, and onDraw then returns before drawing anything.
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            // final copy of the loop index for the click listener.
            final int position = i;
            TextView tab = new TextView(getContext());
            CharSequence title = adapter.getPageTitle(i);
            tab.setText(title == null ? "" : title);
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine(true);
            tab.setFocusable(true);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            tabsContainer.addView(tab);
        }
        // Syncs to the pager's current page, so the highlight and indicator are right before any
        // scroll event arrives.
        currentPosition = selectedPosition = pager.getCurrentItem();
        currentOffset = 0f;
        updateTabStyles();
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            // Layout params are rebuilt on every restyle, so setShouldExpand also takes effect on
            // tabs that already exist.
            tab.setLayoutParams(shouldExpand
                    ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            tab.setPadding(shouldExpand ? 0 : tabPadding, 0, shouldExpand ? 0 : tabPadding, 0);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            // Only the selected tab gets the hot colour.
            tab.setTextColor(i == selectedPosition ? textColorHot : textColor);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = tabsContainer.getChildCount();
        if (count == 0) {
            return;
        }
        int height = getHeight();
        // min keeps the index inside the existing tabs.
        View current = tabsContainer.getChildAt(Math.min(currentPosition, count - 1));
        float left = current.getLeft();
        float right = current.getRight();
        // Interpolates toward the next tab. With current 0..100, next 100..250 and offset 0.5, the
        // indicator spans 50..175.
        if (currentOffset > 0f && currentPosition < count - 1) {
            View next = tabsContainer.getChildAt(currentPosition + 1);
            left = left + (next.getLeft() - left) * currentOffset;
            right = right + (next.getRight() - right) * currentOffset;
        }
        paint.setColor(indicatorColor);
        // The indicator sits on the bottom edge, indicatorHeight pixels tall.
        canvas.drawRect(left, height - indicatorHeight, right, height, paint);

        paint.setColor(dividerColor);
        // One divider after each tab except the last, inset by dividerPadding at top and bottom.
        for (int i = 0; i < count - 1; i++) {
            View tab = tabsContainer.getChildAt(i);
            canvas.drawRect(tab.getRight(), dividerPadding, tab.getRight() + dividerWidth, height - dividerPadding, paint);
        }
    }

    public void setShouldExpand(boolean shouldExpand) {
        this.shouldExpand = shouldExpand;
        updateTabStyles();
    }

    /**
     * Height in pixels. Only a redraw is needed, because tab layout does not depend on it.
     */
    public void setIndicatorHeight(int indicatorLineHeightPx) {
        this.indicatorHeight = indicatorLineHeightPx;
        invalidate();
    }

    public void setIndicatorColor(int indicatorColor) {
        this.indicatorColor = indicatorColor;
        invalidate();
    }

    public void setDividerColor(int dividerColor) {
        this.dividerColor = dividerColor;
        invalidate();
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        updateTabStyles();
    }

    public void setTextColorHot(int textColorHot) {
        this.textColorHot = textColorHot;
        updateTabStyles();
    }

    /**
     * @param textSizePx 文字大小(px)
     */
    public void setTextSize(int textSizePx) {
        this.textSize = textSizePx;
        updateTabStyles();
    }

    /**
     * Converts dp to pixels, truncating toward zero.
     */
    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
