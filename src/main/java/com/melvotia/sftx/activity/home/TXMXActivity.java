/*
 * Hosts two tabs in a ViewPager linked to a TabSlideView. Each tab holds its own TXRecordFragment,
 * and the tab count and titles come from the TITLES array.
 */
package com.melvotia.sftx.activity.home;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.melvotia.sftx.R;
import com.melvotia.sftx.customeviews.TabSlideView;
import com.melvotia.sftx.customeviews.TitleView;

public class TXMXActivity extends AppCompatActivity {

    @BindView(R.id.titleView)
    TitleView titleView;
    @BindView(R.id.tabView)
    TabSlideView tabView;
    @BindView(R.id.viewPager)
    ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_txmx);
        ButterKnife.bind(this);
        initViews();
    }

    private void initViews() {
        titleView.setTitleText("提现明细");
        viewPager.setAdapter(new MyViewPagerAdapter(getSupportFragmentManager()));
        tabView.setViewPager(viewPager);
    }

    private class MyViewPagerAdapter extends FragmentPagerAdapter {

        /**
         * Both getCount and getPageTitle read this array. Adding a title needs a matching case in
         * getItem, or that position gets a null fragment.
         */
        private String[] TITLES = {"收款记录", "提现记录"};

        public MyViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }

        /**
         * One fragment is cached per position, so getItem returns the same instance if it is asked
         * twice. Both are created with no arguments, so the two tabs differ only as separate
         * instances.
         */
        private TXRecordFragment dealRecordFragment;
        private TXRecordFragment dealRecordFragment1;

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;

            switch (position) {
                case 0:
                    if (dealRecordFragment == null) {
                        dealRecordFragment = new TXRecordFragment();
                    }
                    fragment = dealRecordFragment;
                    break;
                case 1:
                    if (dealRecordFragment1 == null) {
                        dealRecordFragment1 = new TXRecordFragment();
                    }
                    fragment = dealRecordFragment1;
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return TITLES.length;
        }
    }
}
