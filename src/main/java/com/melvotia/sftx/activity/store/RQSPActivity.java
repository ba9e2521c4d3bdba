/*
 * Shows a paged list of goods fetched from the server, with pull-to-refresh and load-more supplied
 * by the XListView listener callbacks. A refresh empties the shared mData list and asks for page
 * 1. Load-more asks for the page after currentPage, and each successful response appends its goods
 * to mData and notifies the one adapter built over that list. Tapping a data row opens
 * ProductActivity with that Goods. Tapping past the data rows requests the next page.
 */
package com.melvotia.sftx.activity.store;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.melvotia.sftx.R;
import com.melvotia.sftx.activity.store.adapter.GoodsAdapter;
import com.melvotia.sftx.customeviews.TitleView;
import com.melvotia.sftx.customeviews.xlistview.XListView;
import com.melvotia.sftx.entity.Goods;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class RQSPActivity extends AppCompatActivity implements XListView.IXListViewListener, AdapterView.OnItemClickListener {
    @BindView(R.id.titleView)
    TitleView titleView;
    @BindView(R.id.list_content)
    XListView listContent;

    private ArrayList<Goods> mData = null;
    private GoodsAdapter adapter = null;

    /**
     * Holds the last page number the server reported, so load-more can ask for the page after it.
     */
    private int currentPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zprm);
        ButterKnife.bind(this);

        initViews();
        // Listeners are registered before initData so that this activity already handles the
        // list's callbacks when autoRefresh is requested.
        setListener();
        initData();
    }

    private void initViews() {
        titleView.setTitleText("人气商品");
    }

    private void initData() {
        mData = new ArrayList<>();
        // The adapter keeps a reference to mData, so later adds and clears on that list show up
        // after notifyDataSetChanged.
        adapter = new GoodsAdapter(mData);
        listContent.setAdapter(adapter);

        listContent.autoRefresh();
    }

    private void setListener() {
        listContent.setXListViewListener(this);
        listContent.setOnItemClickListener(this);
    }

    /**
     * Appends to mData and never clears it, so the caller decides between refreshing and paging.
     */
    private void loadGoodsData(int page) {
        RequestParams requestParams = new RequestParams("http://www.shop-api.example/index.php/Api/Index/g_index_rqsp");
        requestParams.addParameter("page", page);
        x.http().post(requestParams, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    // Any status other than 1 leaves the list and currentPage unchanged.
                    if (result.getInt("status") == 1) {
                        // Takes the page number from the response instead of trusting the request:
                        // if the server answers page "2", the next load-more asks for 3.
                        currentPage = Integer.parseInt(result.getString("page"));
                        JSONArray data = result.getJSONArray("result");
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject item = data.getJSONObject(i);
                            Goods goods = new Goods(item);
                            mData.add(goods);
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

            // With xUtils this runs after success, error or cancellation, so both indicators stop
            // whichever gesture started the request.
            @Override
            public void onFinished() {
                listContent.stopRefresh();
                listContent.stopLoadMore();
            }
        });
    }

    @Override
    public void onRefresh() {
        // The old rows disappear at once, before the new page arrives.
        mData.clear();
        adapter.notifyDataSetChanged();
        currentPage = 1;
        loadGoodsData(currentPage);
    }

    @Override
    public void onLoadMore() {
        // currentPage only advances in onSuccess, so a failed request leaves it where it was and
        // the same page is asked for again.
        loadGoodsData(currentPage + 1);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list has a header view, so item positions are offset by one
        if (position < 1) return;
        // Positions past the data rows ask for more: with 10 goods, position 11 gives 10 >= 10 and
        // loads the next page, while position 3 opens mData.get(2).
        if (position -1 >= mData.size()) {
            onLoadMore();
        } else {
            Intent intent = new Intent(RQSPActivity.this, ProductActivity.class);
            intent.putExtra(ProductActivity.GOODS, mData.get(position - 1));
            startActivity(intent);
        }
    }

}
