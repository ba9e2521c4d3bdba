/*
 * Shows a paged, pull-to-refresh list of goods fetched from a server endpoint. onCreate binds the
 * views and registers the activity as the list's refresh, load-more and item-click listener.
 * initData then creates the shared mData list and its adapter and starts a refresh. A refresh
 * clears the list and requests page 1, and load-more requests the page after currentPage. Each
 * successful response appends its goods to mData and stores the server's page number, and tapping
 * a row opens ProductActivity with that Goods.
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

/**
 * 正品热卖
 */
public class ZPRMActivity extends AppCompatActivity implements XListView.IXListViewListener, AdapterView.OnItemClickListener {

    @BindView(R.id.titleView)
    TitleView titleView;
    @BindView(R.id.list_content)
    XListView listContent;
    /**
     * This is the same ArrayList instance the adapter reads. The activity mutates it in place and
     * then notifies the adapter, so it must not be replaced after initData.
     */
    private ArrayList<Goods> mData = null;
    private GoodsAdapter adapter = null;
    /**
     * The last page number confirmed by the server. It starts at 1 and changes only on a
     * successful response, so a failed load-more asks for the same next page again.
     */
    private int currentPage = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zprm);

        // Must run before initViews and setListener, which both use the bound titleView and
        // listContent fields.
        ButterKnife.bind(this);

        initViews();
        setListener();
        // Runs after setListener so that the refresh started by autoRefresh reaches this
        // activity's onRefresh.
        initData();
    }

    private void initViews() {
        titleView.setTitleText("正品热卖");
    }
    private void initData() {
        mData = new ArrayList<>();
        adapter = new GoodsAdapter(mData);
        listContent.setAdapter(adapter);
        listContent.autoRefresh();
    }
    private void setListener() {
        listContent.setXListViewListener(this);
        listContent.setOnItemClickListener(this);
    }
    /**
     * 加载指定页的商品数据
     */
    private void loadGoodsData(int page) {
        RequestParams requestParams = new RequestParams("http://api.shop.example/index.php/Api/index/g_index_zptm");
        // The requested page goes out as a request parameter; the reply carries the page it
        // actually served.
        requestParams.addParameter("page", page);
        x.http().post(requestParams, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    int status = result.getInt("status");
                    // Any status other than 1 leaves the list and currentPage unchanged, while
                    // onFinished still stops the indicators.
                    if (status == 1) {
                        // Takes the server's page rather than the one requested. For example, if
                        // page 3 is requested and "2" comes back, the next load-more asks for 3
                        // again.
                        currentPage = Integer.parseInt(result.getString("page"));
                        JSONArray data = result.getJSONArray("result");
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject goodsJson = data.getJSONObject(i);
                            Goods goods = new Goods(goodsJson);
                            // Goods are appended, so each page follows the earlier ones; only
                            // onRefresh empties the list.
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
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // onFinished follows success, error and cancellation alike, so both the refresh
                // and load-more indicators stop in every case.
                listContent.stopRefresh();
                listContent.stopLoadMore();
            }
        });
    }

    @Override
    public void onRefresh() {
        // Clearing and notifying before the request removes the old rows at once; page 1 then
        // fills the emptied list.
        mData.clear();
        adapter.notifyDataSetChanged();
        currentPage = 1;
        loadGoodsData(currentPage);
    }

    @Override
    public void onLoadMore() {
        // Asks for the page after the last confirmed one but leaves currentPage alone; onSuccess
        // updates it from the reply.
        loadGoodsData(currentPage+1);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List positions run one ahead of mData indices (position 1 is mData[0]). A position
        // beyond the data loads the next page instead of opening a product; the header (position 0)
        // opens nothing.
        if (position < 1) return;
        // For example, with 3 goods loaded, position 4 maps to index 3, which is past the data, so
        // page currentPage+1 is requested.
        if ((position-1) >= mData.size()) {
            onLoadMore();
        } else {
            Intent intent = new Intent(this, ProductActivity.class);
            // The Goods object travels as an Intent extra under the ProductActivity.GOODS key,
            // which requires Goods to be Serializable or Parcelable.
            intent.putExtra(ProductActivity.GOODS, mData.get(position-1));
            startActivity(intent);
        }
    }
}
