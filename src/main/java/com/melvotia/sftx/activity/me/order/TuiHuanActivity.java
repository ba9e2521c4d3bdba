/*
 * Lets the user file a return request for one order, whose id arrives in the intent extra
 * "orderID". loadOrder fetches the order's goods and summary to fill the list and header. The
 * radio buttons choose the request type, and submit posts the reason with that type. The screen
 * closes once the user confirms the success dialog.
 */
package com.melvotia.sftx.activity.me.order;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melvotia.sftx.R;
import com.melvotia.sftx.activity.store.adapter.OrderGoodsListAdapter;
import com.melvotia.sftx.customeviews.TitleView;
import com.melvotia.sftx.entity.Goods;
import com.melvotia.sftx.utils.HttpResultImpl;
import com.melvotia.sftx.utils.SPUtils;
import com.melvotia.sftx.utils.ToastUtils;
import com.smile.zqdialog.OnOkListener;
import com.smile.zqdialog.ZQShowView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class TuiHuanActivity extends AppCompatActivity {
    @BindView(R.id.titleView)
    TitleView titleView;
    @BindView(R.id.list_content)
    ListView listContent;
    @BindView(R.id.tv_sn)
    TextView tvSn;
    @BindView(R.id.tv_sfk)
    TextView tvSfk;
    @BindView(R.id.rbtn_hh)
    RadioButton rbtnHh;
    @BindView(R.id.rbtn_th)
    RadioButton rbtnTh;
    @BindView(R.id.et_reason)
    EditText etReason;

    private String orderID=null;
    private String orderSN = null;
    private String orderSFK = null;
    private String goodsName = null;
    private String goodsNum = null;
    private String goodsPrice = null;
    private String goodsPic = null;
    /**
     * Holds 1 while rbtn_hh is checked and 2 while rbtn_th is; it starts at 1, matching the button
     * clicked in init.
     */
    private int type=1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tui_huan);
        ButterKnife.bind(this);
        titleView.setTitleText("退货");
        init();
        // Runs after init, so orderID has already been read from the intent when the request is
        // built.
        loadOrder();
    }

    private void init(){
        // performClick checks the button and also reaches onViewClicked, so type is set through
        // the same path as a user tap.
        rbtnHh.performClick();

        orderID = getIntent().getStringExtra("orderID");
    }
    @OnClick({R.id.btn_submit, R.id.rbtn_hh, R.id.rbtn_th})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_submit:
                tuihuo();
                break;
            case R.id.rbtn_hh:
                type = 1;
                break;
            case R.id.rbtn_th:
                type = 2;
                break;
        }
    }

    private void tuihuo() {
        // A reason made only of spaces is rejected here, but the untrimmed text is what gets sent.
        if(etReason.getText().toString()==null||etReason.getText().toString().trim().isEmpty()){
            ToastUtils.showShortSafe("请输入原因");
            return;
        }
        RequestParams requestParams = new RequestParams("http://shop.example/index.php/Api/User1/r_goods");
        requestParams.addParameter("user_id", SPUtils.share().getString("user_id"));
        requestParams.addParameter("order_id", orderID);
        // goods_id, spec_key and imgs are sent as empty strings; only the order id, reason and
        // type carry values from this screen.
        requestParams.addParameter("goods_id","");
        requestParams.addParameter("reason",etReason.getText().toString());
        requestParams.addParameter("spec_key","");
        requestParams.addParameter("imgs","");
        // Read at submit time, so the radio button tapped last decides the type.
        requestParams.addParameter("type", type);
        x.http().post(requestParams, new HttpResultImpl<JSONObject>() {
            @Override
            public void handleSuccess(JSONObject result){
                new ZQShowView(TuiHuanActivity.this)
                        .setText("申请成功，请耐心等待平台及商家处理！")
                        .setOkListener(new OnOkListener() {
                            @Override
                            public void onOk() {
                                // finish runs only when the user taps OK in the dialog.
                                finish();
                            }
                        })
                        .show();
            }
        });
    }

    private void loadOrder(){
        RequestParams requestParams = new RequestParams("http://shop.example/index.php/Api/User1/return_goods");
        requestParams.addParameter("user_id", SPUtils.share().getString("user_id"));
        requestParams.addParameter("order_id",orderID);
        x.http().post(requestParams, new HttpResultImpl<JSONObject>() {
            @Override
            public void handleSuccess(JSONObject result) {
                ArrayList<Goods> goodses = new ArrayList<>();
                // Each entry of the "result" array becomes one Goods row; the "order" object
                // supplies the order number and paid amount for the header.
                JSONArray data = result.optJSONArray("result");
                for(int i=0;i<data.length();i++){
                    goodses.add(new Goods(data.optJSONObject(i)));
                }
                listContent.setAdapter(new OrderGoodsListAdapter(goodses));

                JSONObject order = result.optJSONObject("order");
                orderSN = order.optString("order_sn");
                orderSFK = order.optString("order_amount");

                tvSn.setText("订单编号："+orderSN);
                tvSfk.setText("已支付："+orderSFK);
            }
        });
    }
}
