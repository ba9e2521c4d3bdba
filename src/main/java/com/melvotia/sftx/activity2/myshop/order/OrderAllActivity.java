/*
 * Shows every order for the user whose id is stored in SPUtils, fetched from the order_list
 * endpoint with type "0". onWindowFocusChanged fetches the list again each time the window gains
 * focus. loadOrderList refills orderDatas in place, and the inner adapter renders it: each row
 * gets a state label and, for some statuses, an action button that opens another screen.
 * cancelOrder and qrsh post an order id and the user id to other endpoints and reload the list
 * when the server answers status 1.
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
import com.melvotia.sftx.activity.me.order.WuLiuActivity;
import com.melvotia.sftx.activity.store.adapter.OrderGoodsListAdapter;
import com.melvotia.sftx.customeviews.NoScrollListView;
import com.melvotia.sftx.customeviews.TitleView;
import com.melvotia.sftx.entity.OrderData;
import com.melvotia.sftx.utils.NetworkUtils;
import com.melvotia.sftx.utils.SPUtils;
import com.melvotia.sftx.utils.ToastUtils;
import com.melvotia.sftx.utils.ViewHolder;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class OrderAllActivity extends AppCompatActivity {

    @BindView(R.id.titleView)
    TitleView titleView;
    /**
     * Created once and refilled in place, because the adapter reads this same list.
     */
    private ArrayList<OrderData> orderDatas = new ArrayList<>();

    @BindView(R.id.list_content)
    ListView listContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_all);
        ButterKnife.bind(this);
        init();
    }

    private PendingPeymentAdapter adapter = null;
    private void init() {
        titleView.setTitleText("全部订单");
        adapter = new PendingPeymentAdapter();
        listContent.setAdapter(adapter);
    }

    /**
     * Fires on first display and again whenever focus comes back. For example, returning from
     * QFHActivity triggers a reload, which is how the list reflects what was done there.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            loadOrderList();
        }
    }

    private void loadOrderList() {
        // Offline, only a toast appears and the rows already shown stay as they are.
        if (!NetworkUtils.isConnected()) {
            ToastUtils.showLongSafe("请检查网络链接");
            return;
        } else {
            RequestParams requestParams = new RequestParams("https://www.shop-api.example/index.php/Api/User2/order_list");
            requestParams.addParameter("user_id", SPUtils.share().getString("user_id"));
            // Type "0" asks for all orders; OrderSJStep1Activity sends "1" to the same endpoint.
            requestParams.addParameter("type", "0");
            x.http().post(requestParams, new Callback.CommonCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject result) {
                    try {
                        // getInt throws if "status" is absent, and the catch then leaves the list
                        // unchanged. Any status other than 1 is ignored silently.
                        if (result.getInt("status") == 1) {
                            // Clearing happens only after a status of 1, so a failed reload keeps
                            // the previous rows.
                            orderDatas.clear();
                            JSONArray data = result.optJSONArray("result");
                            for (int i = 0; i < data.length(); i++) {
                                OrderData orderData = new OrderData(data.getJSONObject(i));
                                orderDatas.add(orderData);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {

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


    /**
     * Posts order_id and user_id to the qxdd endpoint. When the server returns status 1 it reloads
     * the order list, and it shows the server's message whatever the status.
     */
    private void cancelOrder(String order_id) {
        if (!NetworkUtils.isConnected()) {
            ToastUtils.showLongSafe("请检查网络链接！");
        }
        RequestParams requestParams = new RequestParams("https://www.shop-api.example/index.php/Api/User1/qxdd");
        requestParams.addParameter("order_id", order_id);
        requestParams.addParameter("user_id", SPUtils.share().getString("user_id"));
        x.http().post(requestParams, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    if (result.getInt("status") == 1) {
                        loadOrderList();
                    }
                    // The server message is toasted on success and on failure. A missing "msg"
                    // makes getString throw, which is caught.
                    ToastUtils.showLongSafe(result.getString("msg"));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Same flow as cancelOrder, but posts to the que_huo endpoint: it reloads on status 1 and
     * always toasts the server's "msg".
     */
    private void qrsh(String order_id) {
        if (!NetworkUtils.isConnected()) {
            ToastUtils.showLongSafe("请检查网络链接！");
        }
        RequestParams requestParams = new RequestParams("https://www.shop-api.example/index.php/Api/User1/que_huo");
        requestParams.addParameter("order_id", order_id);
        requestParams.addParameter("user_id", SPUtils.share().getString("user_id"));
        x.http().post(requestParams, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    if (result.getInt("status") == 1) {
                        loadOrderList();
                    }
                    ToastUtils.showLongSafe(result.getString("msg"));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }


    /**
     * Renders one row per entry in orderDatas using item_list_order. The status decides the label
     * and whether the fourth button is shown.
     */
    private class PendingPeymentAdapter extends BaseAdapter {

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
        public View getView(int position, View contentView, ViewGroup parent) {
            // A row view is inflated only when the ListView has none to reuse; otherwise the
            // recycled view is filled again.
            if (contentView == null) {
                contentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_order, parent, false);
            }
            final Button btn1 = (Button) ViewHolder.get(contentView, R.id.btn_b_btn1);
            final Button btn2 = (Button) ViewHolder.get(contentView, R.id.btn_b_btn2);
            final Button btn3 = (Button) ViewHolder.get(contentView, R.id.btn_b_btn3);
            final Button btnfk = (Button) ViewHolder.get(contentView, R.id.btn_b_btn4);
            NoScrollListView list_goods = (NoScrollListView) ViewHolder.get(contentView, R.id.list_goods);
            TextView tvOrderState = (TextView) ViewHolder.get(contentView, R.id.tv_tr);
            TextView tvSfk = (TextView) ViewHolder.get(contentView, R.id.tv_sfk);
            TextView tvSN = (TextView) ViewHolder.get(contentView, R.id.tv_sn);
            // Visibility is reset on every bind because recycled rows keep the previous row's
            // state. Without this, a row once bound with status 2 would still show btnfk for a
            // status 1 order.
            btn1.setVisibility(View.GONE);
            btn2.setVisibility(View.INVISIBLE);
            btn3.setVisibility(View.INVISIBLE);
            btnfk.setVisibility(View.INVISIBLE);
            tvSfk.setVisibility(View.INVISIBLE);

            // Declared final so the click listeners below can capture this row's order.
            final OrderData orderData = orderDatas.get(position);
            // Each bind gives the inner goods list a fresh adapter built from this order's goods.
            list_goods.setAdapter(new OrderGoodsListAdapter(orderData.getGoodses()));

            tvSN.setText("订单编号：" + orderData.getOrder_sn());
            tvSfk.setText("付款：￥" + orderData.getTotal_amount());
            // The status is turned into a String for the switch, so only values whose text is
            // exactly "1" through "4" match a case.
            switch (orderData.getStatus() + "") {
                case "1":
                    tvOrderState.setText("待付款");
                    break;
                case "2":
                    btnfk.setVisibility(View.VISIBLE);
                    btnfk.setText("去发货");
                    tvOrderState.setText("待发货");
                    // The listener is set again on each bind so that a recycled button opens the
                    // order now in this row, not the one it showed before.
                    btnfk.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(OrderAllActivity.this, QFHActivity.class);
                            intent.putExtra("orderData", orderData);
                            // Started for result with 291. The list is refreshed by the focus
                            // reload when this screen returns.
                            startActivityForResult(intent, 291);
                        }
                    });
                    break;
                case "3":
                    btnfk.setVisibility(View.VISIBLE);
                    tvOrderState.setText("待收货");
                    btnfk.setText("查看物流");
                    btnfk.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(OrderAllActivity.this, WuLiuActivity.class);
                            // The extra key is "good_id", but the value passed is the order id.
                            intent.putExtra("good_id", orderData.getOrder_id());
                            startActivity(intent);
                        }
                    });
                    break;
                case "4":
                    tvOrderState.setText("已完成");
                    break;
                default:
                    break;
            }
            return contentView;
        }
    }

}
