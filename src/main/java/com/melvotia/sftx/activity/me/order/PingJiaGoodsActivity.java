/*
 * Lets the user review each goods of an order, one at a time. onCreate copies the order's goods
 * into goodses, which the list adapter renders, and current holds the index of the goods being
 * reviewed; choose updates both current and the label. Submit requires non-blank text, sends the
 * level taken from the radio buttons, and on success removes that goods and clears the text. It
 * then selects the first goods left, or closes the screen when none remain.
 */
package com.melvotia.sftx.activity.me.order;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.melvotia.sftx.R;
import com.melvotia.sftx.activity.store.adapter.OrderGoodsListAdapter;
import com.melvotia.sftx.customeviews.NoScrollListView;
import com.melvotia.sftx.customeviews.TitleView;
import com.melvotia.sftx.entity.Goods;
import com.melvotia.sftx.entity.OrderData;
import com.melvotia.sftx.utils.HttpResultImpl;
import com.melvotia.sftx.utils.SPUtils;
import com.melvotia.sftx.utils.ToastUtils;

import java.util.ArrayList;

import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 评价商品: reviews the goods of a finished order (extra order_data) one by one. A tapped goods
 * becomes the one reviewed; the review then shows in that goods' reviews (User2/sppjlb).
 */
public class PingJiaGoodsActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private TitleView titleView;
    private NoScrollListView listGoods;
    private TextView tvGoodsName;
    private RadioButton rbtnGood;
    private RadioButton rbtnMid;
    private RadioButton rbtnBad;
    private EditText etContent;
    private Button btnSubmit;

    private OrderData orderData = null;
    private ArrayList<Goods> goodses = null;
    private OrderGoodsListAdapter adapter = null;
    /**
     * Index into goodses of the goods under review; choose(0) after each removal keeps it within
     * range.
     */
    private int current = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pingjia_goods);
        titleView = (TitleView) findViewById(R.id.titleView);
        listGoods = (NoScrollListView) findViewById(R.id.list_goods);
        tvGoodsName = (TextView) findViewById(R.id.tv_goods_name);
        rbtnGood = (RadioButton) findViewById(R.id.rbtn_good);
        rbtnMid = (RadioButton) findViewById(R.id.rbtn_mid);
        rbtnBad = (RadioButton) findViewById(R.id.rbtn_bad);
        etContent = (EditText) findViewById(R.id.et_content);
        btnSubmit = (Button) findViewById(R.id.btn_submit);

        titleView.setTitleText("评价商品");
        // The caller must supply order_data; without it orderData is null and the next line fails.
        orderData = (OrderData) getIntent().getSerializableExtra("order_data");
        // Copying means that removing reviewed goods leaves the order's own list untouched.
        goodses = new ArrayList<>(orderData.getGoodses());
        listGoods.setAdapter(adapter = new OrderGoodsListAdapter(goodses));
        listGoods.setOnItemClickListener(this);
        // A new review starts with the good rating selected.
        rbtnGood.setChecked(true);
        btnSubmit.setOnClickListener(this);
        // With an empty order, choose only blanks the label and reads no element.
        choose(0);
    }

    private void choose(int position) {
        current = position;
        if (goodses.isEmpty()) {
            tvGoodsName.setText("");
        } else {
            tvGoodsName.setText("评价：" + goodses.get(position).getGoods_name());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        choose(position);
    }

    @Override
    public void onClick(View v) {
        // With nothing left to review, the button simply closes the screen.
        if (goodses.isEmpty()) {
            finish();
        } else if (TextUtils.isEmpty(etContent.getText()) || etContent.getText().toString().trim().isEmpty()) {
            ToastUtils.showShortSafe("请输入评价内容");
        } else {
            submit(goodses.get(current));
        }
    }

    private void submit(final Goods goods) {
        // Checks bad first, then mid, and falls back to good: mid checked gives "2", and neither
        // bad nor mid checked gives "1".
        String level = rbtnBad.isChecked() ? "3" : (rbtnMid.isChecked() ? "2" : "1");
        RequestParams requestParams = new RequestParams("http://www.shop.example/index.php/Api/User1/pingjia_goods");
        requestParams.addParameter("user_id", SPUtils.share().getString("user_id"));
        requestParams.addParameter("order_id", orderData.getOrder_id());
        requestParams.addParameter("goods_id", goods.getGoods_id());
        requestParams.addParameter("level", level);
        // Sent as typed; trim is used only for the blank check.
        requestParams.addParameter("content", etContent.getText().toString());
        x.http().post(requestParams, new HttpResultImpl<JSONObject>() {
            @Override
            public void handleSuccess(JSONObject result) {
                ToastUtils.showShortSafe(result.optString("msg"));
                // Drops the submitted goods so it can't be reviewed twice, and tells the adapter
                // the list shrank.
                goodses.remove(goods);
                adapter.notifyDataSetChanged();
                etContent.setText("");
                if (goodses.isEmpty()) {
                    finish();
                } else {
                    // After a removal the old index may be out of range, so selection restarts at
                    // 0.
                    choose(0);
                }
            }
        });
    }
}
