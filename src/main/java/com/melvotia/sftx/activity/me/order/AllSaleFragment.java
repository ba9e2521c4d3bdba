/*
 * Lists every order of the logged-in user and offers actions that depend on each order's status.
 * Whenever the fragment is reported visible, it posts the stored user_id to the order endpoint,
 * rebuilds orderDatas from the reply and refreshes the adapter. The inner adapter draws each order
 * with its goods and status-specific buttons. Those buttons either open other screens with the
 * order id or call cancelOrder or qrsh, which post to the server and reload the whole list on
 * success. orderDatas is the state shared by the loader and the adapter.
 */
package com.melvotia.sftx.activity.me.order;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.melvotia.sftx.R;
import com.melvotia.sftx.activity.store.PayActivity;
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
 * 订单管理中的全部Fragment
 */
public class AllSaleFragment extends Fragment {

    @BindView(R.id.list_content)
    ListView listContent;

    /**
     * Set in onCreateView and used in onDestroyView to release the bound views.
     */
    private Unbinder unbinder = null;

    /**
     * Filled only by loadOrderList's callback. The adapter reads it directly for its count and its
     * rows.
     */
    private ArrayList<OrderData> orderDatas = new ArrayList<>();

    private PendingPeymentAdapter adapter = null;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_list, container, false);
        // Binding must come before init, because init uses listContent.
        unbinder = ButterKnife.bind(this, view);
        init();
        return view;
    }

    private void init() {
        adapter = new PendingPeymentAdapter();
        listContent.setAdapter(adapter);
    }

    /**
     * Reloads every time the page is reported visible, so returning to it refetches the list. A
     * report of being hidden does nothing.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            loadOrderList();
        }
    }

    /**
     * 加载全部订单
     */
    private void loadOrderList() {
        // With no connection, only a toast appears and the current rows stay on screen.
        if (!NetworkUtils.isConnected()) {
            ToastUtils.showLongSafe("请检查网络链接");
        } else {
            RequestParams params = new RequestParams("http://www.shop.example/index.php/Api/User1/order");
            params.addParameter("user_id", SPUtils.share().getString("user_id"));
            x.http().post(params, new Callback.CommonCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject result) {
                    try {
                        int status = result.getInt("status");
                        if (status == 1) {
                            // Cleared only after status 1, so any other reply leaves the previous
                            // rows in place. The list is replaced on each load, never appended to.
                            orderDatas.clear();
                            JSONArray array = result.getJSONArray("data");
                            for (int i = 0; i < array.length(); i++) {
                                // Each array element becomes one row, in server order. An element
                                // that throws JSONException ends the loop, and the adapter is not
                                // notified.
                                OrderData orderData = new OrderData(array.getJSONObject(i));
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

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the bound views. The fragment and orderDatas survive, and the next onCreateView
        // binds again and builds a new adapter.
        unbinder.unbind();
    }


    /**
     * Adapter over orderDatas. A row position is used directly as an index into that list.
     */
    private class PendingPeymentAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return orderDatas.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View contentView, ViewGroup parent) {
            // Rows are recycled. A reused row keeps the texts, visibilities and listeners it
            // showed last, except where the code below for this status sets them again.
            if (contentView == null) {
                contentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_order, parent, false);
            }
            final TextView tvSN = ViewHolder.get(contentView, R.id.tv_sn);//订单号显示
            final TextView tvOrderState = ViewHolder.get(contentView, R.id.tv_tr);//订单状态
            final TextView tvSfk = ViewHolder.get(contentView, R.id.tv_sfk);//应付款文本显示
            final Button btnRefund = ViewHolder.get(contentView, R.id.btn_b_btn1);
            final Button btnCancelOrder = ViewHolder.get(contentView, R.id.btn_b_btn3);//取消订单按钮
            final Button btnfk = ViewHolder.get(contentView, R.id.btn_b_btn4);
            final Button btnDeleteOrder = ViewHolder.get(contentView, R.id.btn_b_btn2);//删除订单按钮
            final NoScrollListView list_goods = ViewHolder.get(contentView, R.id.list_goods);
            final OrderData orderData = orderDatas.get(position);
            tvSN.setText("订单编号：" + orderData.getOrder_sn());
            // Reset for every row before the status switch. The refund button starts hidden and
            // the delete button invisible, so only case "3" shows the refund button.
            btnRefund.setVisibility(View.GONE);
            btnDeleteOrder.setVisibility(View.INVISIBLE);
            // Each row gets a fresh goods adapter over its own order's goods.
            OrderGoodsListAdapter goodsListAdapter = new OrderGoodsListAdapter(orderData.getGoodses());
            list_goods.setAdapter(goodsListAdapter);
            /**
             * 待付款	1
             待发货	2
             待收货	3
             已完成	4
             退货中	5
             */
            switch ("" + orderData.getStatus()) {
                // The status is turned into a string for the string cases. For example, status 3
                // becomes "3" and shows the awaiting-receipt label, the paid amount and three
                // buttons. Any value outside 1 to 5 goes to default, which leaves the row's texts
                // and buttons as they were.
                case "1":
                    tvOrderState.setText("待付款");
                    btnCancelOrder.setText("取消订单");
                    btnfk.setText("去付款");
                    tvSfk.setText("待支付：￥" + orderData.getOrder_amount());
                    btnfk.setVisibility(View.VISIBLE);
                    btnCancelOrder.setVisibility(View.VISIBLE);
                    // Each listener captures this row's orderData, so a click acts on the order
                    // shown in that row.
                    btnCancelOrder.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cancelOrder(orderData.getOrder_id());
                        }
                    });
                    btnfk.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // PayActivity receives the order id and amount as extras.
                            Intent intent = new Intent(getActivity(), PayActivity.class);
                            orderData.setOrder_amount(orderData.getOrder_amount());
                            intent.putExtra("order_id", orderData.getOrder_id());
                            intent.putExtra("order_amount", orderData.getOrder_amount());
                            startActivity(intent);
                        }
                    });
                    break;
                // Paid but not yet shipped. Both action buttons become INVISIBLE, which keeps
                // their space in the row.
                case "2":
                    tvOrderState.setText("待发货");
                    btnfk.setText("退货");
                    tvSfk.setText("已支付：￥" + orderData.getOrder_amount());
                    btnfk.setVisibility(View.INVISIBLE);
                    btnCancelOrder.setVisibility(View.INVISIBLE);
                    break;
                case "3":
                    tvOrderState.setText("待收货");
                    btnfk.setText("确认收货");
                    btnCancelOrder.setText("退货");
                    btnRefund.setText("退货");
                    tvSfk.setText("已支付：￥" + orderData.getOrder_amount());
                    btnRefund.setVisibility(View.VISIBLE);
                    btnCancelOrder.setVisibility(View.VISIBLE);
                    btnfk.setVisibility(View.VISIBLE);
                    // This later setText wins, so the button shows the logistics label to match
                    // its listener below. Returns go through btnRefund.
                    btnCancelOrder.setText("查看物流");
                    btnfk.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            qrsh(orderData.getOrder_id());
                        }
                    });
                    btnCancelOrder.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // WuLiuActivity receives the order id under the key "good_id".
                            Intent intent=new Intent(getActivity(),WuLiuActivity.class);
                            intent.putExtra("good_id",orderData.getOrder_id());
                            startActivity(intent);
                        }
                    });
                    btnRefund.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // TuiHuanActivity receives the order id under the key "orderID".
                            Intent intent = new Intent(getActivity(), TuiHuanActivity.class);
                            intent.putExtra("orderID",orderData.getOrder_id());
                            startActivity(intent);
                        }
                    });
                    break;
                case "4":
                    tvOrderState.setText("已完成");
                    btnfk.setText("去评价");
                    tvSfk.setText("已支付：￥" + orderData.getOrder_amount());
                    btnfk.setVisibility(View.VISIBLE);
                    btnCancelOrder.setVisibility(View.INVISIBLE);
                    btnfk.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //跳转去评价
                            Intent intent = new Intent(getActivity(), PingJiaGoodsActivity.class);
                            // The whole order is passed as an extra, so OrderData must be
                            // Serializable or Parcelable for putExtra to accept it.
                            intent.putExtra("order_data", orderData);
                            startActivity(intent);
                        }
                    });
                    btnCancelOrder.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
                    break;
                case "5":
                    // Return in progress: no action buttons, only the paid amount.
                    tvOrderState.setText("退货中");
                    btnfk.setVisibility(View.INVISIBLE);
                    tvSfk.setText("已支付：￥" + orderData.getOrder_amount());
                    btnfk.setVisibility(View.INVISIBLE);
                    btnCancelOrder.setVisibility(View.INVISIBLE);
                    break;
                default:
                    break;
            }
            return contentView;
        }
    }

    /**
     * 取消订单
     *
     * @param order_id 订单号
     */
    private void cancelOrder(String order_id) {
        if (!NetworkUtils.isConnected()) {
            ToastUtils.showLongSafe("请检查网络链接！");
        }
        // Posts order_id and the stored user_id. Status 1 reloads the full list, and the server's
        // msg is toasted whatever the status. Errors and cancellation give no feedback.
        RequestParams params = new RequestParams("http://www.shop.example/index.php/Api/User1/qxdd");
        params.addParameter("order_id", order_id);
        params.addParameter("user_id", SPUtils.share().getString("user_id"));
        x.http().post(params, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    int status = result.getInt("status");
                    if (status == 1) {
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
     * 确认收货
     *
     * @param order_id 订单号
     */
    private void qrsh(String order_id) {
        if (!NetworkUtils.isConnected()) {
            ToastUtils.showLongSafe("请检查网络链接！");
        }
        // Same flow as cancelOrder, against the receipt-confirmation endpoint. Status 1 reloads
        // the list, msg is always toasted, and errors stay silent.
        RequestParams params = new RequestParams("http://www.shop.example/index.php/Api/User1/que_huo");
        params.addParameter("order_id", order_id);
        params.addParameter("user_id", SPUtils.share().getString("user_id"));
        x.http().post(params, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    int status = result.getInt("status");
                    if (status == 1) {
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


}
