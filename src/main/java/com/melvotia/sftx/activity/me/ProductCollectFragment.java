/*
 * Shows the user's collected goods and lets each one be uncollected. Every onResume posts the
 * stored user_id and rebuilds the shared goodses list from the response, and InnerAdapter renders
 * that same list. A row tap opens ProductActivity with the row's Goods. The uncollect button posts
 * that goods' id, shows the server's msg and then calls loadData again, so the list always comes
 * from the server and is never edited locally. Because the adapter reads goodses directly, every
 * change to the list must be followed by notifyDataSetChanged.
 */
package com.melvotia.sftx.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.melvotia.sftx.R;
import com.melvotia.sftx.activity.store.ProductActivity;
import com.melvotia.sftx.entity.Goods;
import com.melvotia.sftx.utils.HttpResultImpl;
import com.melvotia.sftx.utils.SPUtils;
import com.melvotia.sftx.utils.ToastUtils;
import com.melvotia.sftx.utils.XUtilsImageUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 收藏夹：收藏的商品（可取消收藏）
 */
public class ProductCollectFragment extends Fragment {
    RecyclerView listContent;

    private Unbinder unbinder = null;
    /**
     * Owned by this fragment and read live by InnerAdapter, which keeps no copy; only the load
     * callback changes it.
     */
    private ArrayList<Goods> goodses = new ArrayList<>();
    /**
     * Stays null until onCreateView runs, which is why the load callback checks it before
     * notifying.
     */
    private InnerAdapter adapter = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_product_collect, container, false);
        unbinder = ButterKnife.bind(this, view);
        adapter = new InnerAdapter();
        // A RecyclerView draws no rows without a layout manager; this gives a plain vertical list.
        listContent.setLayoutManager(new LinearLayoutManager(getActivity()));
        listContent.setAdapter(adapter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetching on every resume, not only after creation, refreshes the list each time the
        // fragment returns to the foreground.
        loadData();
    }

    private void loadData() {
        RequestParams requestParams = new RequestParams("http://www.shop.example/index.php/Api/User1/collect_goods");
        requestParams.addParameter("user_id", SPUtils.share().getString("user_id"));
        x.http().post(requestParams, new HttpResultImpl<JSONObject>() {
            @Override
            public void handleSuccess(JSONObject result) {
                // Clearing first makes each response replace the list instead of appending to it,
                // so when loads overlap the last response to arrive decides the content.
                goodses.clear();
                // optJSONArray gives null when "result" is missing or is not an array; the list
                // then stays empty after the clear.
                JSONArray data = result.optJSONArray("result");
                if (data != null) {
                    for (int i = 0; i < data.length(); i++) {
                        goodses.add(new Goods(data.optJSONObject(i)));
                    }
                }
                // The view may not exist yet, or may already be gone, when the response arrives.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Posts user_id and goods_id to the uncollect endpoint; the row disappears only through the
     * reload in the success handler.
     */
    private void uncollect(String goodsId) {
        RequestParams requestParams = new RequestParams("http://www.shop.example/index.php/Api/User2/qxspsc");
        requestParams.addParameter("user_id", SPUtils.share().getString("user_id"));
        requestParams.addParameter("goods_id", goodsId);
        x.http().post(requestParams, new HttpResultImpl<JSONObject>() {
            @Override
            public void handleSuccess(JSONObject result) {
                // optString yields an empty string when "msg" is absent, so the toast still shows.
                ToastUtils.showShortSafe(result.optString("msg"));
                // Refetching the whole list keeps the screen in line with the server instead of
                // removing the row by position.
                loadData();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the view references taken in onCreateView, since the fragment can outlive its
        // view.
        unbinder.unbind();
    }

    /**
     * Non-static so it can read goodses and call uncollect and startActivity on the fragment.
     */
    private class InnerAdapter extends RecyclerView.Adapter<InnerHolder> {
        @Override
        public InnerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new InnerHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_list_collect_goods, parent, false));
        }

        @Override
        public void onBindViewHolder(InnerHolder holder, int position) {
            // Final so the click listeners can capture it; each bind sets new listeners, so a
            // recycled holder acts on its current item and not on an earlier one.
            final Goods goods = goodses.get(position);
            XUtilsImageUtils.displayInList(holder.ivImg, goods.getOriginal_img());
            holder.tvName.setText(goods.getGoods_name());
            // Prefixes the price with the yuan sign.
            holder.tvPrice.setText("￥" + goods.getShop_price());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), ProductActivity.class);
                    intent.putExtra(ProductActivity.GOODS, goods);
                    startActivity(intent);
                }
            });
            holder.btnUncollect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    uncollect(goods.getGoods_id());
                }
            });
        }

        @Override
        public int getItemCount() {
            return goodses.size();
        }
    }

    /**
     * Looks each child view up once per inflated row, so binding needs no further findViewById
     * calls.
     */
    private static class InnerHolder extends RecyclerView.ViewHolder {
        ImageView ivImg;
        TextView tvName;
        TextView tvPrice;
        Button btnUncollect;

        InnerHolder(View itemView) {
            super(itemView);
            ivImg = (ImageView) itemView.findViewById(R.id.iv_goods_img);
            tvName = (TextView) itemView.findViewById(R.id.tv_goods_name);
            tvPrice = (TextView) itemView.findViewById(R.id.tv_goods_price);
            btnUncollect = (Button) itemView.findViewById(R.id.btn_uncollect);
        }
    }
}
