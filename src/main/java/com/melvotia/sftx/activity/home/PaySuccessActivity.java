/*
 * Confirmation screen shown after a payment. It keeps the shop id from its intent and offers
 * either to rate that shop or to close.
 */
package com.melvotia.sftx.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melvotia.sftx.R;
import com.melvotia.sftx.customeviews.TitleView;

public class PaySuccessActivity extends AppCompatActivity {
    public static final String SHOP_ID = "shop_id";

    @BindView(R.id.titleView)
    TitleView titleView;
    private String shopid = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_success);
        ButterKnife.bind(this);
        initView();

    }

    private void initView() {

        // Read once here and forwarded unchanged to the rating screen. It is null when the
        // launching intent carries no such extra.
        shopid = getIntent().getStringExtra(SHOP_ID);
        titleView.setTitleText("支付成功");
    }


    @OnClick({R.id.btn_pingjia, R.id.btn_finished})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_pingjia:
                Intent intent = new Intent(PaySuccessActivity.this, PingJiaShopActivity.class);
                intent.putExtra(SHOP_ID, shopid);
                startActivity(intent);
                // Finishing after starting the rating screen removes this confirmation from the
                // back stack, so back does not return to it.
                finish();
                break;
            case R.id.btn_finished:
                finish();
                break;
        }
    }
}
