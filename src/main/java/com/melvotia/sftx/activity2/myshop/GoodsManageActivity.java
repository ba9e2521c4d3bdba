/*
 * Lists the current user's shop goods and lets the owner put each item on sale or take it off
 * sale. loadGoods fetches goods_manage and replaces goodses with the JSON objects in the response.
 * Each row shows image, price, stock, sales and sale state, and its button calls setOnSale with
 * the opposite state. After every toggle the whole list is reloaded, so the row text always comes
 * from the server rather than from a local change.
 */
package com.melvotia.sftx.activity2.myshop;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.melvotia.sftx.R;
import com.melvotia.sftx.customeviews.TitleView;
import com.melvotia.sftx.utils.HttpResultImpl;
import com.melvotia.sftx.utils.NetworkUtils;
import com.melvotia.sftx.utils.SPUtils;
import com.melvotia.sftx.utils.ToastUtils;
import com.melvotia.sftx.utils.ViewHolder;
import com.melvotia.sftx.utils.XUtilsImageUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 商品管理：本店的商品，可上架、下架
 */
public class GoodsManageActivity extends AppCompatActivity {
    @BindView(R.id.titleView)
    TitleView titleView;
    @BindView(R.id.list_content)
    ListView listContent;
    @BindView(R.id.tv_empty)
    TextView tvEmpty;

    /**
     * Raw JSON rows from the server; the adapter reads their fields by name at bind time.
     */
    private ArrayList<JSONObject> goodses = null;
    private InnerAdapter adapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_manage);
        ButterKnife.bind(this);
        titleView.setTitleText("商品管理");
        goodses = new ArrayList<>();
        adapter = new InnerAdapter();
        listContent.setAdapter(adapter);
        // tvEmpty is shown whenever goodses is empty, including before the first response.
        listContent.setEmptyView(tvEmpty);
        loadGoods();
    }

    private void loadGoods() {
        // With no connection only a toast is shown; no request is sent and the list keeps its
        // current rows.
        if (!NetworkUtils.isConnected()) {
            ToastUtils.showShortSafe("请检查网络连接");
            return;
        }
        RequestParams requestParams = new RequestParams("http://www.shop-server.example/index.php/Api/User1/goods_manage");
        requestParams.addParameter("user_id", SPUtils.share().getString("user_id"));
        x.http().post(requestParams, new HttpResultImpl<JSONObject>() {
            @Override
            public void handleSuccess(JSONObject result) {
                // Cleared before filling, so a reload replaces the rows instead of appending; a
                // response without a result array leaves the list empty.
                goodses.clear();
                JSONArray data = result.optJSONArray("result");
                if (data != null) {
                    for (int i = 0; i < data.length(); i++) {
                        goodses.add(data.optJSONObject(i));
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 上架 (1) 或下架 (0)
     */
    private void setOnSale(String goodsId, String isOnSale) {
        RequestParams requestParams = new RequestParams("http://www.shop-server.example/index.php/Api/User1/goods_sale");
        requestParams.addParameter("user_id", SPUtils.share().getString("user_id"));
        requestParams.addParameter("goods_id", goodsId);
        requestParams.addParameter("is_on_sale", isOnSale);
        x.http().post(requestParams, new HttpResultImpl<JSONObject>() {
            @Override
            public void handleSuccess(JSONObject result) {
                // The server's message is shown as returned, and the list is then reloaded so the
                // row shows the saved state.
                ToastUtils.showShortSafe(result.optString("msg"));
                loadGoods();
            }
        });
    }

    /**
     * Holds no data of its own; every method reads goodses.
     */
    private class InnerAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return goodses.size();
        }

        @Override
        public Object getItem(int position) {
            return goodses.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_goods_manage, parent, false);
            }
            ImageView ivImg = ViewHolder.get(convertView, R.id.iv_goods_img);
            TextView tvName = ViewHolder.get(convertView, R.id.tv_goods_name);
            TextView tvPrice = ViewHolder.get(convertView, R.id.tv_goods_price);
            TextView tvStore = ViewHolder.get(convertView, R.id.tv_goods_store);
            Button btnOnSale = ViewHolder.get(convertView, R.id.btn_on_sale);

            // final so that the click listener below captures this row's goods and its current
            // state.
            final JSONObject goods = goodses.get(position);
            // Only the string "1" counts as on sale; any other value, or a missing field
            // (optString gives ""), counts as off sale.
            final boolean onSale = "1".equals(goods.optString("is_on_sale"));
            XUtilsImageUtils.displayInList(ivImg, goods.optString("original_img"));
            tvName.setText(goods.optString("goods_name"));
            tvPrice.setText("￥" + goods.optString("shop_price"));
            // Example: store_count 5, sales_sum 2 and is_on_sale "1" read 库存：5  销量：2  出售中.
            tvStore.setText("库存：" + goods.optString("store_count") + "  销量：" + goods.optString("sales_sum")
                    + (onSale ? "  出售中" : "  已下架"));
            btnOnSale.setText(onSale ? "下架" : "上架");
            // A new listener is set on each bind, replacing the one left from whatever row this
            // recycled view showed before.
            btnOnSale.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends the opposite of the current state: an on-sale row sends "0" and an
                    // off-sale row sends "1".
                    setOnSale(goods.optString("goods_id"), onSale ? "0" : "1");
                }
            });
            return convertView;
        }
    }
}
