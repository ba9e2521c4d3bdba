/*
 * Shows completed orders for the user id kept in SPUtils and lets each one open a review screen.
 * onCreateView binds the list, attaches the adapter and makes a first request, and
 * setUserVisibleHint repeats the request each time the page becomes visible. Each request posts
 * the user id with type "4". A reply with status 1 replaces orderDatas in place and tells the
 * adapter, which reads that same list, to redraw. Errors, cancellations and other statuses leave
 * the current rows as they are.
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

public class OrderFinishFragment extends Fragment {
    @BindView(R.id.list_content)
    ListView listContent;

    /**
     * Set in onCreateView and released in onDestroyView, so the bound list field does not outlive
     * the fragment's view.
     */
    private Unbinder unbinder = null;
    /**
     * Shared by the network callback, which refills it, and the adapter, which reads it by
     * position.
     */
    private ArrayList<OrderData> orderDatas = new ArrayList<>();
    private PendingPeymentAdapter adapter = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_list,container,false);
        unbinder = ButterKnife.bind(this ,view);
        init();
        return view;
    }

    private void init(){
        adapter = new PendingPeymentAdapter();
        listContent.setAdapter(adapter);
        loadOrderList();
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser){
            loadOrderList();
        }
    }
    /**
     * Without a connection it only shows a toast and sends nothing.
     */
    private void loadOrderList(){
        if(!NetworkUtils.isConnected()){
            ToastUtils.showLongSafe("请检查网络链接");
        }else {
            RequestParams requestParams = new RequestParams("http://shop.example/index.php/Api/User1/order");
            requestParams.addParameter("user_id", SPUtils.share().getString("user_id"));
            requestParams.addParameter("type","4");
            x.http().post(requestParams, new Callback.CommonCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject result) {
                    try {
                        if(result.getInt("status")==1){
                            // Cleared only after a status of 1, so a failed reload keeps the old
                            // rows; a JSONException inside the loop leaves the list partly filled
                            // and skips notifyDataSetChanged.
                            orderDatas.clear();
                            JSONArray data = result.getJSONArray("result");
                            for(int i=0;i<data.length();i++){
                                OrderData orderData = new OrderData(data.getJSONObject(i));
                                orderDatas.add(orderData);
                            }
                            // Needed because the adapter holds no copy of its own; it reads
                            // orderDatas directly.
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
        unbinder.unbind();
    }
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
            // Rows are recycled, so one is inflated only when the list offers none to reuse; every
            // view below is reset on each call so a reused row shows nothing from its previous
            // order.
            if(contentView==null){
                contentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_order,parent,false);
            }
            Button btnRefund = ViewHolder.get(contentView,R.id.btn_b_btn1);
            Button btnDeleteOrder = ViewHolder.get(contentView,R.id.btn_b_btn2);
            Button btnCancelOrder = ViewHolder.get(contentView,R.id.btn_b_btn3);
            Button btnfk = ViewHolder.get(contentView,R.id.btn_b_btn4);
            NoScrollListView list_goods = ViewHolder.get(contentView,R.id.list_goods);
            TextView tvOrderState = ViewHolder.get(contentView,R.id.tv_tr);
            TextView tvSfk = ViewHolder.get(contentView, R.id.tv_sfk);
            TextView tvSN = ViewHolder.get(contentView, R.id.tv_sn);

            final OrderData orderData = orderDatas.get(position);

            tvSN.setText("订单编号："+orderData.getOrder_sn());
            tvSfk.setText("已支付：￥"+orderData.getOrder_amount());

            // GONE takes the refund button out of the layout, while INVISIBLE keeps the space of
            // the delete and cancel buttons.
            btnRefund.setVisibility(View.GONE);
            btnDeleteOrder.setVisibility(View.INVISIBLE);
            tvOrderState.setText("已完成");
            btnfk.setText("去评价");
            btnfk.setVisibility(View.VISIBLE);
            btnCancelOrder.setVisibility(View.INVISIBLE);
            // Each row gets a fresh goods adapter built from that order's own goods list.
            list_goods.setAdapter(new OrderGoodsListAdapter(orderData.getGoodses()));

            // The listener is replaced on each bind and captures the final orderData, so a
            // recycled row opens the order it currently shows.
            btnfk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), PingJiaGoodsActivity.class);
                    // The whole order object goes to the review screen under the key "order_data".
                    intent.putExtra("order_data",orderData);
                    startActivity(intent);
                }
            });
            return contentView;
        }
    }
}
