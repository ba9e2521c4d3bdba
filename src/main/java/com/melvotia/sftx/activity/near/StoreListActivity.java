/*
 * Shows a paged list of shops filtered by an industry name and id taken from the launching intent,
 * with pull-to-refresh and load-more handled by SmartRefreshLayout. onCreate binds views, reads
 * the extras in init, registers the refresh listeners in initEvent and then calls initData.
 * initData creates the list and adapter and triggers autoRefresh, so the first page loads through
 * the same refresh path. Each successful response appends its stores to storeDatas, which the
 * adapter renders, and sets currentPage to the page the server reports. Tapping a row opens
 * StoreInfoActivity with that store's id.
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

public class StoreListActivity extends AppCompatActivity implements AdapterView.OnItemClickListener{
    /**
     * Intent extra keys read by init; callers launching this screen must use them.
     */
    public static final String CONTEN_TYPE = "content_type";
    public static final String CONTEN_ID = "content_id";
    public static final String TITLE = "title";
    @BindView(R.id.titleView)
    TitleView titleView;
    @BindView(R.id.list_content)
    ListView listContent;
    private String contentTitle = "";
    private String contentType = "";
    /**
     * Sent as industry_id; it becomes "0" when the extra is missing or empty.
     */
    private String contentID = "0";

    /**
     * Last page number the server confirmed; load-more asks for the page after it, and refresh
     * resets it to 1.
     */
    private int currentPage = 1;
    private ArrayList<StoreData> storeDatas = null;
    private StoreListAdapter adapter = null;
    @BindView(R.id.refrensh)
    SmartRefreshLayout refrensh;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_list);
        ButterKnife.bind(this);
        init();
        // initEvent runs before initData, so the autoRefresh that initData triggers finds the
        // refresh listener already registered.
        initEvent();
        initData();
    }

    private void init() {
        // Missing or empty extras fall back to the defaults below, so later code never sees null
        // in these three fields.
        contentTitle = getIntent().getStringExtra(TITLE);
        contentType = getIntent().getStringExtra(CONTEN_TYPE);
        contentID = getIntent().getStringExtra(CONTEN_ID);
        if (TextUtils.isEmpty(contentTitle)) {
            contentTitle = "店铺列表";
        }
        if (TextUtils.isEmpty(contentType)) {
            contentType = "";
        }
        if (TextUtils.isEmpty(contentID)) {
            contentID = "0";
        }
    }

    private void initData() {
        // Shows contentType as the title, an empty string when none was passed.
        titleView.setTitleText(contentType + "");
        storeDatas = new ArrayList<>();
        adapter = new StoreListAdapter();
        listContent.setAdapter(adapter);
        listContent.setOnItemClickListener(this);
        refrensh.autoRefresh();
    }

    private void initEvent() {
        refrensh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Clears the list before the request so a refresh replaces the rows rather than
                // extending them; if the request fails the list stays empty.
                storeDatas.clear();
                adapter.notifyDataSetChanged();
                currentPage = 1;
                loadStorList(currentPage);
            }
        });


        refrensh.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // currentPage only moves on a successful response, so after a failed load-more the
                // same page is requested again. Example: once page 2 has loaded currentPage is 2,
                // and this asks for page 3.
                loadStorList(currentPage + 1);

            }
        });
    }

    private void loadStorList(int page) {
        // Offline, both indicators are stopped here because no request is sent and so no
        // onFinished will follow.
        if (!NetworkUtils.isConnected()) {
            ToastUtils.showShortSafe("请检查网络链接！");
            refrensh.finishRefresh();
            refrensh.finishLoadmore();
        } else {

            RequestParams requestParams = new RequestParams(
                    "http://www.shop.example/index.php/Api/User2/search_shop1");
            requestParams.addParameter("industry", contentType);
            requestParams.addParameter("industry_id", contentID);
            requestParams.addParameter("page", page);
            x.http().post(requestParams, new org.xutils.common.Callback.CommonCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    try {
                        int status = jsonObject.getInt("status");
                        if (status == 1) {
                            // Uses the page number from the response rather than the one
                            // requested, so the next load-more follows the server's count.
                            currentPage = jsonObject.getInt("page");
                            JSONArray data = jsonObject.getJSONArray("data");
                            for (int i = 0; i < data.length(); i++) {
                                // data.getJSONObject throws on a non-object element, which ends
                                // the loop and keeps the stores already added.
                                StoreData storeData = new StoreData(data.getJSONObject(i));
                                storeDatas.add(storeData);
                            }
                            // Notifies once after the whole page is appended; an empty page still
                            // updates currentPage.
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
                    // xUtils calls onFinished after success, error or cancellation, so the
                    // indicators stop once a sent request ends.
                    refrensh.finishLoadmore();
                    refrensh.finishRefresh();
                }
            });
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        Intent intent = new Intent(this, StoreInfoActivity.class);
        // The position indexes storeDatas directly, which is the list the adapter renders in the
        // same order.
        intent.putExtra("shop_id", storeDatas.get(i).getId());
        startActivity(intent);
    }

    /**
     * Adapter over storeDatas that recycles rows and uses the ViewHolder helper to look up each
     * child view.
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
                // A row is inflated only when none is recycled, so all three fields below are set
                // again on every call.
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
