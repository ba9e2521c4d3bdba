/*
 * Shows the user's collected shops and lets each one be uncollected. Every onResume posts the
 * stored user_id and rebuilds storeDatas from the response, and the ListView adapter reads that
 * list directly. A row tap is handled by the fragment itself, which opens StoreInfoActivity with
 * the shop id. The row's uncollect button posts shop_id, shows the server's msg and reloads, so
 * rows are never removed locally.
 */
package com.melvotia.sftx.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.melvotia.sftx.R;
import com.melvotia.sftx.activity.near.StoreInfoActivity;
import com.melvotia.sftx.entity.StoreData;
import com.melvotia.sftx.utils.HttpResultImpl;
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
 * 收藏夹：收藏的商铺（可取消收藏）
 */
public class StoreCollectFragment extends Fragment implements AdapterView.OnItemClickListener {
    ListView listContent;

    private Unbinder unbinder = null;
    /**
     * Shared by the load callback, the adapter and onItemClick; the adapter holds no copy, so
     * changes need notifyDataSetChanged.
     */
    private ArrayList<StoreData> storeDatas = new ArrayList<>();
    private InnerAdapter adapter = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_store_collect, container, false);
        unbinder = ButterKnife.bind(this, view);
        adapter = new InnerAdapter();
        listContent.setAdapter(adapter);
        listContent.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetches each time the fragment resumes, not only after creation.
        loadData();
    }

    private void loadData() {
        RequestParams requestParams = new RequestParams("http://www.store-api.example/index.php/Api/User1/collect_shops");
        requestParams.addParameter("user_id", SPUtils.share().getString("user_id"));
        x.http().post(requestParams, new HttpResultImpl<JSONObject>() {
            @Override
            public void handleSuccess(JSONObject result) {
                // Replacing rather than appending; if loads overlap, the last response to arrive
                // decides the list.
                storeDatas.clear();
                // A missing or non-array "result" gives null, and the list then stays empty.
                JSONArray data = result.optJSONArray("result");
                if (data != null) {
                    for (int i = 0; i < data.length(); i++) {
                        storeDatas.add(new StoreData(data.optJSONObject(i)));
                    }
                }
                // Guards against a response that arrives before the view is created.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Sends shop_id, not goods_id, to the shop uncollect endpoint, then reloads on success.
     */
    private void uncollect(String shopId) {
        RequestParams requestParams = new RequestParams("http://www.store-api.example/index.php/Api/User2/qxdpsc");
        requestParams.addParameter("user_id", SPUtils.share().getString("user_id"));
        requestParams.addParameter("shop_id", shopId);
        x.http().post(requestParams, new HttpResultImpl<JSONObject>() {
            @Override
            public void handleSuccess(JSONObject result) {
                ToastUtils.showShortSafe(result.optString("msg"));
                loadData();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), StoreInfoActivity.class);
        // position indexes storeDatas directly; this holds because getCount is storeDatas.size()
        // and no header views are added.
        intent.putExtra(StoreInfoActivity.SHOP_ID, storeDatas.get(position).getId());
        startActivity(intent);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the view references bound in onCreateView, since the fragment can outlive its
        // view.
        unbinder.unbind();
    }

    private class InnerAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return storeDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return storeDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates only when the ListView has no recycled row to offer; otherwise the old row
            // is refilled.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_collect_store, parent, false);
            }
            // Children are looked up by id through the shared ViewHolder helper on whichever row,
            // new or recycled, is being filled.
            ImageView ivImg = ViewHolder.get(convertView, R.id.iv_store_img);
            TextView tvName = ViewHolder.get(convertView, R.id.tv_store_name);
            TextView tvAddress = ViewHolder.get(convertView, R.id.tv_store_address);
            Button btnUncollect = ViewHolder.get(convertView, R.id.btn_uncollect);

            final StoreData storeData = storeDatas.get(position);
            XUtilsImageUtils.displayInList(ivImg, storeData.getMen_img());
            tvName.setText(storeData.getShop_name());
            tvAddress.setText(storeData.getAddress1());
            // A new listener is set on every getView, so a recycled row uncollects the store it
            // currently shows.
            btnUncollect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    uncollect(storeData.getId());
                }
            });
            return convertView;
        }
    }
}
