/*
 * Shows one order's carrier, tracking number and delivery steps. onCreate reads the order id from
 * the intent and posts it with the user id; the success handler fills the three header texts from
 * the "result" object and replaces steps with the "list" array. The adapter reads steps directly,
 * one row per step with its content and time.
 */
package com.melvotia.sftx.activity.me.order;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melvotia.sftx.R;
import com.melvotia.sftx.customeviews.TitleView;
import com.melvotia.sftx.utils.HttpResultImpl;
import com.melvotia.sftx.utils.SPUtils;
import com.melvotia.sftx.utils.ViewHolder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 查看物流: the carrier and tracking number of a shipped order (extra good_id holds the order id,
 * as AllSaleFragment and WaitReceverAdapter pass it) and the order's steps, newest first.
 */
public class WuLiuActivity extends AppCompatActivity {
    private TitleView titleView;
    private TextView tvSn;
    private TextView tvShippingName;
    private TextView tvInvoiceNo;
    private ListView listContent;

    /**
     * Starts as an empty array so the list shows no rows before the response; it can later become
     * null, which getCount handles.
     */
    private JSONArray steps = new JSONArray();
    private InnerAdapter adapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wu_liu);
        titleView = (TitleView) findViewById(R.id.titleView);
        tvSn = (TextView) findViewById(R.id.tv_sn);
        tvShippingName = (TextView) findViewById(R.id.tv_shipping_name);
        tvInvoiceNo = (TextView) findViewById(R.id.tv_invoice_no);
        listContent = (ListView) findViewById(R.id.list_content);

        titleView.setTitleText("查看物流");
        listContent.setAdapter(adapter = new InnerAdapter());
        loadData(getIntent().getStringExtra("good_id"));
    }

    private void loadData(String orderId) {
        RequestParams requestParams = new RequestParams("http://www.shop.example/index.php/Api/User1/wuliu");
        requestParams.addParameter("user_id", SPUtils.share().getString("user_id"));
        requestParams.addParameter("order_id", orderId);
        x.http().post(requestParams, new HttpResultImpl<JSONObject>() {
            @Override
            public void handleSuccess(JSONObject result) {
                JSONObject order = result.optJSONObject("result");
                tvSn.setText("订单编号：" + order.optString("order_sn"));
                tvShippingName.setText("物流公司：" + order.optString("shipping_name"));
                tvInvoiceNo.setText("运单号码：" + order.optString("invoice_no"));
                // optJSONArray gives null when "list" is missing, so getCount must treat null as
                // zero rows.
                steps = result.optJSONArray("list");
                adapter.notifyDataSetChanged();
            }
        });
    }

    private class InnerAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Returns 0 when the response had no "list" array.
            return steps == null ? 0 : steps.length();
        }

        @Override
        public Object getItem(int position) {
            return steps.optJSONObject(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when the ListView supplies one.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_wu_liu, parent, false);
            }
            TextView tvContent = ViewHolder.get(convertView, R.id.tv_content);
            TextView tvTime = ViewHolder.get(convertView, R.id.tv_time);
            JSONObject step = steps.optJSONObject(position);
            // optString yields an empty string for a missing key, so an incomplete step shows
            // blank text instead of failing.
            tvContent.setText(step.optString("content"));
            tvTime.setText(step.optString("time"));
            return convertView;
        }
    }
}
