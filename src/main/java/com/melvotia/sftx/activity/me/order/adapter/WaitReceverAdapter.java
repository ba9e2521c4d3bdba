/*
 * Shows orders waiting to be received, one row each. Every row holds a nested non-scrolling list
 * of the order's goods, built by OrderGoodsListAdapter. Each row offers three actions. Return
 * goods opens TuiHuanActivity with the order id. View logistics opens WuLiuActivity with the same
 * id. Confirm receipt posts the order id and the stored user id to the server. When a confirm
 * succeeds, that row is removed from the shared data list and the list is redrawn.
 */
package com.melvotia.sftx.activity.me.order.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melvotia.sftx.R;
import com.melvotia.sftx.activity.me.order.TuiHuanActivity;
import com.melvotia.sftx.activity.me.order.WuLiuActivity;
import com.melvotia.sftx.customeviews.NoScrollListView;
import com.melvotia.sftx.entity.httpdata.OrderData2;
import com.melvotia.sftx.utils.HttpResultImpl;
import com.melvotia.sftx.utils.MyBaseAdapter;
import com.melvotia.sftx.utils.NetworkUtils;
import com.melvotia.sftx.utils.SPUtils;
import com.melvotia.sftx.utils.ToastUtils;

import java.util.List;

import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class WaitReceverAdapter extends MyBaseAdapter<OrderData2> {

    /**
     * Context used to start the return and logistics screens from the row buttons.
     */
    private Context context;

    public WaitReceverAdapter(List<OrderData2> datas, Context context) {
        super(datas);
        this.context = context;
    }

    @Override
    public int getItemResource() {
        return R.layout.item_list_order;
    }

    @Override
    public View getItemView(final int position, View convertView, ViewHolder holder) {

        Button btnRefund = holder.getView(R.id.btn_b_btn1);
        Button btnDeleteOrder = holder.getView(R.id.btn_b_btn2);
        Button btnCancelOrder = holder.getView(R.id.btn_b_btn3);
        Button btnfk = holder.getView(R.id.btn_b_btn4);

        NoScrollListView list_goods = holder.getView(R.id.list_goods);
        TextView tvOrderState = holder.getView(R.id.tv_tr);
        TextView tvSfk = holder.getView(R.id.tv_sfk);
        TextView tvSN = holder.getView(R.id.tv_sn);
        // Declared final so the click listeners below can capture this row's order.
        final OrderData2 orderData = datas.get(position);

        //设置内容
        tvSN.setText("订单编号：" + orderData.getOrder_sn());
        tvSfk.setText("已支付：￥" + orderData.getOrder_amount());

        //设置左边按钮为退货
        btnRefund.setVisibility(View.VISIBLE);
        btnRefund.setText("退货");
        // INVISIBLE hides the delete button but keeps its space, so the other buttons stay in
        // place.
        btnDeleteOrder.setVisibility(View.INVISIBLE);

        tvOrderState.setText("待收货");

        // The fourth button becomes confirm receipt, and the third is relabelled to open
        // logistics.
        btnfk.setText("确认收货");
        btnCancelOrder.setVisibility(View.VISIBLE);
        btnCancelOrder.setText("查看物流");

        // A new goods adapter is made on each binding, so the nested list shows only this order's
        // goods.
        list_goods.setAdapter(new OrderGoodsListAdapter(orderData.getGoods()));

        //确认收货
        btnfk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is captured when the row is bound and is the index removed after a
                // successful confirm.
                qrsh(orderData.getOrder_id(),position);
            }
        });
        //查看物流
        btnCancelOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,WuLiuActivity.class);
                // The extra key is good_id, but the value is the order id.
                intent.putExtra("good_id",orderData.getOrder_id());
                context.startActivity(intent);
            }
        });
        //退货
        btnRefund.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,TuiHuanActivity.class);
                intent.putExtra("orderID",orderData.getOrder_id());
                context.startActivity(intent);
            }
        });

        return convertView;
    }

    private void qrsh(String order_id,final int position) {

        // With no connection, a long toast is shown and no request is sent.
        if(!NetworkUtils.isConnected()){
            ToastUtils.showLongSafe("请检查网络链接！");
            return;
        }

        RequestParams requestParams = new RequestParams("http://www.shop.example/index.php/Api/User1/que_huo");
        requestParams.addParameter("order_id",order_id);
        requestParams.addParameter("user_id",SPUtils.share().getString("user_id"));
        // The post runs asynchronously through xUtils, and only the success callback is overridden
        // here.
        x.http().post(requestParams, new HttpResultImpl<JSONObject>() {
            @Override
            public void handleSuccess(JSONObject result) {

                // Removes the index captured at binding, then notifyDataSetChanged redraws the
                // list so the confirmed order disappears.
                datas.remove(position);
                notifyDataSetChanged();
                ToastUtils.showShortSafe("确认收货成功！");
            }
        });
    }
}
