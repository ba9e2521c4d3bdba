/*
 * Searches shops by name and shows the matches as a paged list with pull-to-refresh and load-more.
 * The search text arrives in the CONTEN_TYPE extra and is sent as shop_name. The screen reuses the
 * store-list layout and row layout. onCreate reads the extra, registers the refresh listeners,
 * then creates the adapter and calls autoRefresh, so the first page loads through the refresh
 * path. Successful responses append their result array to storeDatas and set currentPage from the
 * server; tapping a row opens StoreInfoActivity with that store's id.
 */
package com.melvotia.sftx.activity.near;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.melvotia.sftx.R;
import com.melvotia.sftx.customeviews.TitleView;
import com.melvotia.sftx.entity.StoreData;
import com.melvotia.sftx.utils.NetworkUtils;
import com.melvotia.sftx.utils.ToastUtils;
import com.melvotia.sftx.utils.ViewHolder;
import com.melvotia.sftx.utils.XUtilsImageUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class StoreListByNameActivity extends AppCompatActivity implements AdapterView.OnItemClickListener{

    public static final String CONTEN_TYPE = "content_type";
    public static final String CONTEN_ID = "content_id";
    @BindView(R.id.titleView)
    TitleView titleView;
    @BindView(R.id.list_content)
    ListView listContent;
    /**
     * Holds the search text; it is empty when the extra is missing.
     */
    private String contentType = "";

    /**
     * Last page the server confirmed; refresh resets it to 1 and load-more requests the next one.
     */
    private int currentPage = 1;

    private ArrayList<StoreData> storeDatas = null;

    private StoreListAdapter adapter = null;

    @BindView(R.id.refrensh)
    SmartRefreshLayout refrensh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shares its layout with StoreListActivity, so the same view ids are bound.
        setContentView(R.layout.activity_store_list);
        ButterKnife.bind(this);
        init();
        initEvent();
        initData();
    }

    private void init() {
        contentType = getIntent().getStringExtra(CONTEN_TYPE);
        if (TextUtils.isEmpty(contentType)) {
            contentType = "";
        }
    }

    private void initEvent() {
        refrensh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Empties the list before requesting page 1 so the refreshed results replace the
                // old ones.
                storeDatas.clear();
                adapter.notifyDataSetChanged();
                currentPage = 1;
                loadStorList(currentPage);
            }
        });


        refrensh.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // Example: after page 3 loads currentPage is 3, so this requests 4; a failed
                // request leaves it at 3.
                loadStorList(currentPage + 1);

            }
        });
    }

    private void initData() {
        // The title is fixed here rather than taken from the intent.
        titleView.setTitleText("搜索结果");
        storeDatas = new ArrayList<>();
        adapter = new StoreListAdapter();
        listContent.setAdapter(adapter);
        listContent.setOnItemClickListener(this);
        // Starts the first load through the refresh listener registered in initEvent.
        refrensh.autoRefresh();
    }


    private void loadStorList(int page) {
        // Stops both indicators directly, since no request is sent and so no onFinished callback
        // will come.
        if (!NetworkUtils.isConnected()) {
            ToastUtils.showShortSafe("请检查网络链接！");
            refrensh.finishRefresh();
            refrensh.finishLoadmore();
        } else {

            RequestParams requestParams = new RequestParams(
                    "http://www.shop.example/index.php/Api/User2/search_shop");
            requestParams.addParameter("shop_name", contentType);
            requestParams.addParameter("page", page);
            x.http().post(requestParams, new org.xutils.common.Callback.CommonCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    try {
                        int status = jsonObject.getInt("status");
                        if (status == 1) {
                            // The server's page number replaces the requested one.
                            currentPage = jsonObject.getInt("page");
                            // Results are read from result in this response, not from data as in
                            // the industry search.
                            JSONArray data = jsonObject.getJSONArray("result");
                            for (int i = 0; i < data.length(); i++) {
                                StoreData storeData = new StoreData(data.getJSONObject(i));
                                storeDatas.add(storeData);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable throwable, boolean b) {
                }

                @Override
                public void onCancelled(CancelledException e) {
                }

                @Override
                public void onFinished() {
                    // Called once the request ends, whatever the outcome, to stop whichever
                    // indicator is running.
                    refrensh.finishRefresh();
                    refrensh.finishLoadmore();
                }
            });
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        Intent intent = new Intent(this, StoreInfoActivity.class);
        // The position indexes storeDatas, the same list the adapter draws from.
        intent.putExtra("shop_id", storeDatas.get(i).getId());
        startActivity(intent);
    }

    /**
     * Renders rows the same way as the industry list: recycled rows are refilled with address,
     * name and image.
     */
    private class StoreListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return storeDatas.size();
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
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_list_near_store, viewGroup, false);
            }
            TextView tvAddress = ViewHolder.get(view, R.id.tv_address);
            TextView tvStoreName = ViewHolder.get(view, R.id.tv_store_name);
            ImageView ivPic = ViewHolder.get(view, R.id.iv_pic);
            StoreData storeData = storeDatas.get(i);
            tvAddress.setText(storeData.getAddress1());
            tvStoreName.setText(storeData.getShop_name());
            XUtilsImageUtils.displayInList(ivPic, storeData.getMen_img());
            return view;
        }
    }
}
