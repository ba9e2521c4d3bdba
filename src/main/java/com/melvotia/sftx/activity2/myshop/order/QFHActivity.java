/*
 * Lets the seller ship one order: it shows the number and goods of the OrderData passed in extra
 * "orderData", takes a carrier name picked in WLLBActivity and a tracking number typed by hand,
 * and posts both to the shipping endpoint with the stored user_id and the order id. The carrier
 * comes back through onActivityResult and is kept in wuliu, which submit checks first, then the
 * tracking number, then the network. Only a response with status 1 returns RESULT_OK with "result"
 * true and closes the screen. Any other status just shows the server's msg and leaves the form
 * open.
 */
package com.melvotia.sftx.activity2.myshop.order;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melvotia.sftx.R;
import com.melvotia.sftx.activity.store.adapter.OrderGoodsListAdapter;
import com.melvotia.sftx.customeviews.NoScrollListView;
import com.melvotia.sftx.customeviews.TitleView;
import com.melvotia.sftx.entity.OrderData;
import com.melvotia.sftx.utils.NetworkUtils;
import com.melvotia.sftx.utils.SPUtils;
import com.melvotia.sftx.utils.ToastUtils;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 去发货：选择物流公司（WLLBActivity，结果码291）并填写物流单号。
 * 发货成功后返回 extra "result" = true（OrderSJStep2Activity 随后打开待收货列表）。
 */
public class QFHActivity extends AppCompatActivity {
    /**
     * Request code for the carrier picker. onActivityResult also expects the picker to answer with
     * 291 as its result code rather than RESULT_OK.
     */
    private static final int REQ_WULIU = 291;

    @BindView(R.id.titleView)
    TitleView titleView;
    @BindView(R.id.tv_order_sn)
    TextView tvOrderSn;
    @BindView(R.id.list_goods)
    NoScrollListView listGoods;
    @BindView(R.id.btn_sel_wuliu)
    Button btnSelWuliu;
    @BindView(R.id.et_wuliu_no)
    EditText etWuliuNo;

    /**
     * Read once in onCreate. submit uses it without a null check, which holds because a missing
     * order closes the screen before the user can act.
     */
    private OrderData orderData = null;
    /**
     * Carrier name chosen in the picker. It stays null until a pick arrives, and submit refuses to
     * send while it is empty.
     */
    private String wuliu = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qfh);
        ButterKnife.bind(this);
        titleView.setTitleText("发货");
        orderData = (OrderData) getIntent().getSerializableExtra("orderData");
        // With no order there is nothing to show or ship. The screen finishes, and return keeps
        // the view setup below from dereferencing null.
        if (orderData == null) {
            finish();
            return;
        }
        tvOrderSn.setText("订单编号：" + orderData.getOrder_sn());
        listGoods.setAdapter(new OrderGoodsListAdapter(orderData.getGoodses()));
    }

    @OnClick({R.id.btn_sel_wuliu, R.id.btn_submit})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_sel_wuliu:
                startActivityForResult(new Intent(this, WLLBActivity.class), REQ_WULIU);
                break;
            case R.id.btn_submit:
                submit();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All three conditions must hold. Backing out of the picker leaves the previous choice and
        // the button text as they were.
        if (requestCode == REQ_WULIU && resultCode == 291 && data != null) {
            wuliu = data.getStringExtra("wuliu");
            btnSelWuliu.setText(wuliu);
        }
    }

    private void submit() {
        if (TextUtils.isEmpty(wuliu)) {
            ToastUtils.showShortSafe("请选择物流公司");
            return;
        }
        // The check runs on the untrimmed text, while the value posted below is trimmed.
        if (TextUtils.isEmpty(etWuliuNo.getText())) {
            ToastUtils.showShortSafe("请输入物流单号");
            return;
        }
        // The network is checked last, so input errors are reported even while offline.
        if (!NetworkUtils.isConnected()) {
            ToastUtils.showShortSafe("请检查网络链接");
            return;
        }
        RequestParams requestParams = new RequestParams("http://www.shop-api.example/index.php/Api/User2/fahuo");
        requestParams.addParameter("user_id", SPUtils.share().getString("user_id"));
        requestParams.addParameter("order_id", orderData.getOrder_id());
        requestParams.addParameter("shipping_name", wuliu);
        requestParams.addParameter("invoice_no", etWuliuNo.getText().toString().trim());
        // xUtils hands the body to onSuccess as a JSONObject. The server's msg is shown for every
        // status, success or not.
        x.http().post(requestParams, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                ToastUtils.showShortSafe(result.optString("msg"));
                // Status 1 is the only success. The caller reads "result" true to move on, and any
                // other status keeps this screen open for another try.
                if (result.optInt("status") == 1) {
                    Intent intent = new Intent();
                    intent.putExtra("result", true);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtils.showShortSafe("网络请求失败，请稍后重试");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
}
