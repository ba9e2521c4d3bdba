/*
 * Hosts the order list screen: a title bar, a tab strip and a pager with six order-status pages,
 * each a fragment that loads its own data. onCreate inflates the layout, binds the views, installs
 * the pager adapter and styles the strip. Only then does it link the strip to the pager, so the
 * strip can read the adapter's titles and count when it is attached.
 */
package com.melvotia.sftx.activity.me.order;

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

public class OrderActivity extends AppCompatActivity {
    @BindView(R.id.titleView)
    TitleView titleView;
    @BindView(R.id.psts)
    PagerSlidingTabStrip pstsTab;
    @BindView(R.id.viewPager)
    ViewPager viewPager;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);
        // ButterKnife.bind must follow setContentView because it looks views up in the inflated
        // layout; called earlier, the bound fields would stay null.
        ButterKnife.bind(this);
        initViews();
        setTabStrip();
        // Comes after initViews because the strip builds its tabs from the pager's adapter, which
        // must already be set.
        pstsTab.setViewPager(viewPager);
    }

    private void initViews() {
        titleView.setTitleText("订单列表");
        viewPager.setAdapter(new PagerInnerAdapter(getSupportFragmentManager()));
    }

    /**
     * 设置TabStrip的属性
     */
    private void setTabStrip() {
        pstsTab.setShouldExpand(true);
        // Converts 2 dp to whole pixels: at density 3.0 this gives 6 px, and at density 1.5 it
        // gives 3 px, with the int cast dropping any fraction.
        pstsTab.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics()));
        pstsTab.setIndicatorColor(getResources().getColor(R.color.ThemeColorRed));
        pstsTab.setTextColor(getResources().getColor(R.color.textColor1));
        pstsTab.setTextColorHot(getResources().getColor(R.color.ThemeColorRed));
        pstsTab.setDividerColor(Color.TRANSPARENT);

        // Sp units are scaled by the font scale as well as the density, so at density 2.0 and font
        // scale 1.0 the strip gets 28 px.
        pstsTab.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
    }

    /**
     * FragmentPagerAdapter asks getItem only when the FragmentManager holds no fragment for a
     * position, so each field keeps the last instance built for its tab.
     */
    public class PagerInnerAdapter extends FragmentPagerAdapter {
        private AllSaleFragment afterSaleFragment;
        private PendingPaymentFragment pendingPaymentFragment;
        private WaitForDeliveryFragment waitForDeliveryFragment;
        private WaitForReceveFragment waitForReceveFragment;
        private TuihuoFragment tuihuoFragment;
        private OrderFinishFragment orderFinishFragment;

        /**
         * The tab count comes from this array, so each index here needs a matching case in
         * getItem; indexes 0 to 5 map in order to the six fragment types.
         */
        private String[] TITLES = {"全部", "待付款", "待发货", "待收货","退货中" ,"已完成"};

        public PagerInnerAdapter(FragmentManager fm) {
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

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case 0:
                    afterSaleFragment = new AllSaleFragment();
                    fragment = afterSaleFragment;
                    break;
                case 1:
                    pendingPaymentFragment= new PendingPaymentFragment();
                    fragment = pendingPaymentFragment;
                    break;
                case 2:
                    waitForDeliveryFragment= new WaitForDeliveryFragment();
                    fragment = waitForDeliveryFragment;
                    break;
                case 3:
                    waitForReceveFragment = new WaitForReceveFragment();
                    fragment = waitForReceveFragment;
                    break;
                case 4:
                    tuihuoFragment = new TuihuoFragment();
                    fragment = tuihuoFragment;
                    break;
                case 5:
                    orderFinishFragment = new OrderFinishFragment();
                    fragment = orderFinishFragment;
                    break;

            }
            return fragment;
        }
    }
}
