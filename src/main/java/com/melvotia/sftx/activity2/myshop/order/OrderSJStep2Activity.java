/*
 * Lists a merchant's orders that are waiting to be shipped and lets the merchant start shipping
 * one. Each time the window gains focus, loadOrderList posts the saved user_id with type 2,
 * rebuilds orderDatas from the JSON "result" array and refreshes InnerAdapter. Each row shows the
 * order number, the amount paid and the goods, and its fourth button opens QFHActivity for that
 * order with request code 291. When that screen returns a true "result" extra, this screen opens
 * OrderSJStep3Activity and closes itself.
 */
package com.melvotia.sftx.activity2.myshop.order;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.melvotia.sftx.R;
import com.melvotia.sftx.activity.store.adapter.OrderGoodsListAdapter;
import com.melvotia.sftx.customeviews.NoScrollListView;
import com.melvotia.sftx.customeviews.TitleView;
import com.melvotia.sftx.entity.OrderData;
import com.melvotia.sftx.utils.NetworkUtils;
import com.melvotia.sftx.utils.SPUtils;
import com.melvotia.sftx.utils.ToastUtils;
import com.melvotia.sftx.utils.Tools;
import com.melvotia.sftx.utils.ViewHolder;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 商家订单列表：待发货
 */
public class OrderSJStep2Activity extends AppCompatActivity {

    /**
     * Both views are filled in by ButterKnife.bind in onCreate and are null before that call.
     */
    @BindView(R.id.titleView)
    TitleView titleView;
    @BindView(R.id.list_content)
    ListView listContent;
    /**
     * The one list shared by the network callback and InnerAdapter. init must create it before the
     * ListView asks getCount for the row count.
     */
    private ArrayList<OrderData> orderDatas = null;
    private InnerAdapter adapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_all);
        // Binding must happen before init, because init uses titleView and listContent straight
        // away.
        ButterKnife.bind(this);
        init();
    }

    private void init() {
        titleView.setTitleText("待发货");
        orderDatas = new ArrayList<OrderData>();
        adapter = new InnerAdapter();
        listContent.setAdapter(adapter);
    }

    /**
     * The list reloads on every focus gain, not just once. This includes the first display and
     * coming back from QFHActivity, so each return sends a new request.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            loadOrderList();
        }
    }

    private void loadOrderList() {
        // With no connection, no request is sent. A long toast is shown and the list keeps
        // whatever it showed before.
        if (NetworkUtils.isConnected()) {
            String url = "https://www.shop.example/index.php/Api/User2/order_list";
            RequestParams requestParams = new RequestParams(url);
            requestParams.addParameter("user_id", SPUtils.share().getString("user_id"));
            requestParams.addParameter("type", "2");//2待发货,3待收货,4已完成
            x.http().post(requestParams, new Callback.CommonCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject result) {
                    // optInt gives 0 when "status" is missing or not a number, so that case goes
                    // to the toast branch. The list is cleared only on success, so a failed reply
                    // leaves the old rows in place.
                    if (result.optInt("status") == 1) {
                        orderDatas.clear();
                        JSONArray data = result.optJSONArray("result");
                        for (int i = 0; i < data.length(); i++) {
                            // Each array element becomes one OrderData, and the server's order is
                            // kept.
                            OrderData orderData = new OrderData(data.optJSONObject(i));
                            orderDatas.add(orderData);
                        }
                        // The adapter is notified once, after the whole list is rebuilt, so the
                        // ListView never draws a half-filled list.
                        adapter.notifyDataSetChanged();
                    } else {
                        ToastUtils.showShortSafe(result.optString("msg"));
                    }
                }

                // Errors, cancellation and completion are ignored, so a failed request shows
                // nothing and leaves the list unchanged.
                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                }

                @Override
                public void onFinished() {
                }
            });
        } else {
            ToastUtils.showLongSafe("请检查网络链接");
        }

    }

    private class InnerAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return orderDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View contentView, ViewGroup parent) {
            // Row views are reused. For that reason every visibility, text and listener below is
            // set again on each call, so a reused row never keeps another order's state.
            if (contentView == null) {
                contentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_order, parent, false);
            }
            Button btn1 = ViewHolder.get(contentView, R.id.btn_b_btn1);
            Button btn2 = ViewHolder.get(contentView, R.id.btn_b_btn2);
            Button btn3 = ViewHolder.get(contentView, R.id.btn_b_btn3);
            Button btnfk = ViewHolder.get(contentView, R.id.btn_b_btn4);
            NoScrollListView list_goods = ViewHolder.get(contentView, R.id.list_goods);
            TextView tvOrderState = ViewHolder.get(contentView, R.id.tv_tr);
            TextView tvSfk = ViewHolder.get(contentView, R.id.tv_sfk);
            TextView tvSN = ViewHolder.get(contentView, R.id.tv_sn);
            // btn1 is removed from the layout, while btn2 and btn3 are hidden but keep their
            // space. Only btn4 stays, relabelled as the ship action.
            btn1.setVisibility(View.GONE);
            btn2.setVisibility(View.INVISIBLE);
            btn3.setVisibility(View.INVISIBLE);
            tvSfk.setVisibility(View.VISIBLE);
            btnfk.setText("去发货");
            tvOrderState.setText("待发货");

            // The order is final so that the click listener below can capture this row's order.
            final OrderData orderData = orderDatas.get(position);
            tvSN.setText("订单编号：" + orderData.getOrder_sn());
            tvSfk.setText(" 付款：" + "￥" + orderData.getTotal_amount());
            // A new goods adapter is built on every bind, for the nested list of this order's
            // items.
            list_goods.setAdapter(new OrderGoodsListAdapter(orderData.getGoodses()));

            btnfk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(OrderSJStep2Activity.this, QFHActivity.class);
                    intent.putExtra("orderData", orderData);
                    // Request code 291 is the value onActivityResult checks for.
                    startActivityForResult(intent, 291);
                }
            });
            return contentView;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // data is null when QFHActivity finishes without setting a result intent. A missing
        // "result" extra reads as false, so only an explicit true moves on to the next list.
        if (requestCode == 291 && data != null) {
            if (data.getBooleanExtra("result", false)) {

                // Finishing after the jump keeps this list off the back stack, so pressing back
                // does not return to a shipped order here.
                Tools.toActivity(this,OrderSJStep3Activity.class);
                finish();
            }
        }
    }
}
