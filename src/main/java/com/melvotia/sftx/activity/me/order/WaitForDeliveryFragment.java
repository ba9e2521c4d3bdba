/*
 * Lists the user's orders of one status as read-only rows. type is sent to the order endpoint and
 * state is the label shown on each row; TuihuoFragment sets them to "5" and "退货中" in its
 * constructor. The list loads each time the fragment becomes visible to the user, is skipped when
 * offline, and is replaced only when the response has status 1. Each row shows the order number,
 * amount paid, status label and its goods in a nested list, with its action buttons hidden.
 */
package com.melvotia.sftx.activity.me.order;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.melvotia.sftx.R;
import com.melvotia.sftx.activity.store.adapter.OrderGoodsListAdapter;
import com.melvotia.sftx.customeviews.NoScrollListView;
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

/**
 * 订单管理中的待发货Fragment: paid orders not shipped yet (status 2); TuihuoFragment shows status 5 the same way.
 */
public class WaitForDeliveryFragment extends Fragment {
    /**
     * Subclasses overwrite this in their constructor, before any load can send it.
     */
    protected String type = "2";
    /**
     * Written to every row's status text, whatever the server returns.
     */
    protected String state = "待发货";
    private ListView listContent;
    private ArrayList<OrderData> orderDatas = new ArrayList<>();
    /**
     * Null until onCreateView; the load callback checks it because loading can start before the
     * view exists.
     */
    private InnerAdapter adapter = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_list, container, false);
        listContent = (ListView) view.findViewById(R.id.list_content);
        adapter = new InnerAdapter();
        listContent.setAdapter(adapter);
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // This can be called before onCreateView; loadOrderList touches only orderDatas and the
        // null-checked adapter, so it needs no view.
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            loadOrderList();
        }
    }

    private void loadOrderList() {
        // Offline, no request is made and the current rows stay as they were.
        if (!NetworkUtils.isConnected()) {
            ToastUtils.showLongSafe("请检查网络链接");
            return;
        }
        RequestParams requestParams = new RequestParams("http://shop.example/index.php/Api/User1/order");
        requestParams.addParameter("user_id", SPUtils.share().getString("user_id"));
        requestParams.addParameter("type", type);
        x.http().post(requestParams, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    // A status other than 1 leaves the list unchanged; the strict getters throw
                    // JSONException for missing or mistyped keys, which is caught below.
                    if (result.getInt("status") == 1) {
                        orderDatas.clear();
                        JSONArray data = result.getJSONArray("result");
                        for (int i = 0; i < data.length(); i++) {
                            orderDatas.add(new OrderData(data.getJSONObject(i)));
                        }
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // A failed or cancelled request shows nothing and leaves the list as it was.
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
        public View getView(int position, View contentView, ViewGroup parent) {
            // Inflates only when no recycled row is passed in.
            if (contentView == null) {
                contentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_order, parent, false);
            }
            Button btnRefund = ViewHolder.get(contentView, R.id.btn_b_btn1);
            Button btnDeleteOrder = ViewHolder.get(contentView, R.id.btn_b_btn2);
            Button btnCancelOrder = ViewHolder.get(contentView, R.id.btn_b_btn3);
            Button btnfk = ViewHolder.get(contentView, R.id.btn_b_btn4);
            NoScrollListView list_goods = ViewHolder.get(contentView, R.id.list_goods);
            TextView tvOrderState = ViewHolder.get(contentView, R.id.tv_tr);
            TextView tvSfk = ViewHolder.get(contentView, R.id.tv_sfk);
            TextView tvSN = ViewHolder.get(contentView, R.id.tv_sn);

            OrderData orderData = orderDatas.get(position);
            tvSN.setText("订单编号：" + orderData.getOrder_sn());
            tvSfk.setText("已支付：￥" + orderData.getOrder_amount());
            tvOrderState.setText(state);
            // GONE removes the refund button from the layout, while INVISIBLE keeps the other
            // three buttons' space so the row layout doesn't shift.
            btnRefund.setVisibility(View.GONE);
            btnDeleteOrder.setVisibility(View.INVISIBLE);
            btnCancelOrder.setVisibility(View.INVISIBLE);
            btnfk.setVisibility(View.INVISIBLE);
            // The nested goods list gets a new adapter on every bind, so a recycled row never
            // shows a previous order's goods.
            list_goods.setAdapter(new OrderGoodsListAdapter(orderData.getGoodses()));
            return contentView;
        }
    }
}
