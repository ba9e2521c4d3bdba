/*
 * Shows the favourites screen as two swipeable tabs: collected products and collected stores. A
 * ViewPager is given a MyPagerAdapter, which creates one fragment per page, and the
 * PagerSlidingTabStrip is styled and then attached to that pager. The tab labels and the page
 * count both come from the adapter's TITLES array.
 */
package com.melvotia.sftx.activity.me;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.melvotia.sftx.R;
import com.melvotia.sftx.customeviews.PagerSlidingTabStrip;
import com.melvotia.sftx.customeviews.TitleView;

public class CollectActivity extends AppCompatActivity {
    @BindView(R.id.psts)
    PagerSlidingTabStrip pstsTab;
    @BindView(R.id.titleView)
    TitleView titleView;
    @BindView(R.id.viewPager)
    ViewPager viewPager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect);
        ButterKnife.bind(this);
        init();
    }

    private void init(){
        titleView.setTitleText("收藏夹");
        // The pager gets its adapter before the strip is attached in the line after setTabStrip,
        // so the strip finds its pages when it connects.
        viewPager.setAdapter(new CollectActivity.MyPagerAdapter(getSupportFragmentManager()));
        setTabStrip();
        pstsTab.setViewPager(viewPager);
    }

    private void setTabStrip() {
        pstsTab.setShouldExpand(true);
        // The 2 dp indicator height is converted to pixels; on a screen with density 3.0 that is 6
        // px.
        pstsTab.setIndicatorHeight((int)  TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics()));

        pstsTab.setIndicatorColor(getResources().getColor(R.color.ThemeColorRed));
        pstsTab.setTextColor(getResources().getColor(R.color.textColor1));
        pstsTab.setTextColorHot(getResources().getColor(R.color.ThemeColorRed));
        pstsTab.setDividerColor(Color.TRANSPARENT);
        // The 14 sp size is converted to pixels and cut to an int, so a scaled density of 2.0
        // gives 28.
        pstsTab.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
    }

    public class MyPagerAdapter extends FragmentPagerAdapter {
        /**
         * The order of the titles must match the case numbers in getItem: index 0 holds products
         * and index 1 holds stores. Two titles means two pages.
         */
        private final String[] TITLES = {"商品", "商铺"};
        private ProductCollectFragment productFragment;
        private StoreCollectFragment storeFragment;


        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }

        @Override
        public int getCount() {
            return TITLES.length;
        }

        /**
         * A new fragment is made on each call, and the field keeps the most recent one for that
         * position.
         */
        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    productFragment = new ProductCollectFragment();
                    return productFragment;
                case 1:
                    storeFragment = new StoreCollectFragment();
                    return storeFragment;

                default:
                    // Not reached while getCount returns 2, because only positions 0 and 1 are
                    // requested.
                    return null;
            }

        }
    }
}
