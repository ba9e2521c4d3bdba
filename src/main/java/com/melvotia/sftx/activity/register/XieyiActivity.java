/*
 * Shows the user registration agreement: a titled screen whose text view is filled from a string
 * resource.
 */
package com.melvotia.sftx.activity.register;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.melvotia.sftx.R;
import com.melvotia.sftx.customeviews.TitleView;

/**
 * 用户注册协议
 */
public class XieyiActivity extends AppCompatActivity {

    @BindView(R.id.titleView)
    TitleView titleView;
    @BindView(R.id.tv_xieyi)
    TextView tvXieyi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xieyi);
        // Binding must follow setContentView, because the views are looked up in the layout just
        // set; before this call both fields are null.
        ButterKnife.bind(this);
        titleView.setTitleText("用户注册协议");
        tvXieyi.setText(R.string.user_agreement);
    }
}
