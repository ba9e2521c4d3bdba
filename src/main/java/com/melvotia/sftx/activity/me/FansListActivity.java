/*
 * A menu screen whose two buttons open FansListInfoActivity for first-level or second-level fans.
 * Each click passes the string 1 or 2 under FansListInfoActivity.FANS_TYPE as the fans type.
 */
package com.melvotia.sftx.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melvotia.sftx.R;
import com.melvotia.sftx.customeviews.TitleView;

/**
 * 我的粉丝：一级粉丝（我推荐的）、二级粉丝（我的粉丝推荐的）
 */
public class FansListActivity extends AppCompatActivity {
    @BindView(R.id.titleView)
    TitleView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fans_list);
        ButterKnife.bind(this);
        titleView.setTitleText("我的粉丝");
    }

    @OnClick({R.id.btn_fans_1, R.id.btn_fans_2})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_fans_1:
                toFansListInfo("1");
                break;
            case R.id.btn_fans_2:
                toFansListInfo("2");
                break;
        }
    }

    /**
     * fansType goes out as a String extra, so the receiving screen has to read it with
     * getStringExtra.
     */
    private void toFansListInfo(String fansType) {
        Intent intent = new Intent(this, FansListInfoActivity.class);
        intent.putExtra(FansListInfoActivity.FANS_TYPE, fansType);
        startActivity(intent);
    }
}
