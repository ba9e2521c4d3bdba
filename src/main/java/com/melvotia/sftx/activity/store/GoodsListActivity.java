/*
 * Lists goods page by page in a pull-to-refresh XListView, fetched by category id or, when no id
 * was given, by keyword. onCreate starts an automatic refresh. onRefresh empties the list and asks
 * for page 1, and onLoadMore asks for the page after currentPage. loadGoodsData appends each
 * answer to mData and records the page number the server reports. Tapping a goods row opens
 * ProductActivity with that Goods, and tapping past the last goods row loads the next page.
 */
package com.melvotia.sftx.activity.store;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.melvotia.sftx.R;
import com.melvotia.sftx.activity.store.adapter.GoodsAdapter;
import com.melvotia.sftx.customeviews.TitleView;
import com.melvotia.sftx.customeviews.xlistview.XListView;
import com.melvotia.sftx.entity.Goods;
import com.melvotia.sftx.utils.ToastUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * The goods of one category (extra good_type_id, from SPFLActivity) or the goods whose name holds
 * the searched text (extra good_type_name alone, from the store's search box).
 */
public class GoodsListActivity extends AppCompatActivity implements XListView.IXListViewListener, AdapterView.OnItemClickListener {
    public static final String TYPE_ID = "good_type_id";
    public static final String TYPE_NAME = "good_type_name";

    @BindView(R.id.titleView)
    TitleView titleView;
    @BindView(R.id.list_content)
    XListView listContent;

    private ArrayList<Goods> mData = null;
    private GoodsAdapter adapter = null;
    /**
     * The last page the server confirmed, not the page being requested; onLoadMore adds one to it.
     * It changes only on status 1, so a failed request for page 2 leaves it at 1 and the next
     * load-more asks for page 2 again.
     */
    private int currentPage = 1;
    private String typeId = null;
    private String typeName = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zprm);
        ButterKnife.bind(this);

        typeId = getIntent().getStringExtra(TYPE_ID);
        typeName = getIntent().getStringExtra(TYPE_NAME);
        // With no name extra, the title falls back to a fixed label.
        titleView.setTitleText(TextUtils.isEmpty(typeName) ? "商品列表" : typeName);

        mData = new ArrayList<>();
        adapter = new GoodsAdapter(mData);
        listContent.setAdapter(adapter);
        listContent.setXListViewListener(this);
        listContent.setOnItemClickListener(this);
        listContent.autoRefresh();
    }

    private void loadGoodsData(int page) {
        RequestParams requestParams = new RequestParams("http://www.shop-api.example/index.php/Api/Index/goods_list");
        requestParams.addParameter("page", page);
        // A category id takes precedence: when both extras are set, only cat_id is sent and the
        // name serves only as the title.
        if (!TextUtils.isEmpty(typeId)) {
            requestParams.addParameter("cat_id", typeId);
        } else {
            requestParams.addParameter("keyword", typeName);
        }
        x.http().post(requestParams, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    // Rows are appended, never replaced here; onRefresh empties mData before it
                    // asks for page 1, so this same code serves the first page and later pages.
                    if (result.getInt("status") == 1) {
                        // The server sends its page number as text, which is parsed here;
                        // currentPage follows the server's value, not the page that was requested.
                        currentPage = Integer.parseInt(result.getString("page"));
                        JSONArray data = result.getJSONArray("result");
                        for (int i = 0; i < data.length(); i++) {
                            mData.add(new Goods(data.getJSONObject(i)));
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        ToastUtils.showShortSafe(result.getString("msg"));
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
                // Runs after success, error or cancel alike, so the refresh and load-more
                // indicators stop even though onError does nothing.
                listContent.stopRefresh();
                listContent.stopLoadMore();
            }
        });
    }

    @Override
    public void onRefresh() {
        // Because the list is cleared before the request, it shows empty until page 1 arrives.
        mData.clear();
        currentPage = 1;
        loadGoodsData(currentPage);
    }

    @Override
    public void onLoadMore() {
        // Example: once page 3 has been answered this requests page 4, and currentPage becomes 4
        // only when that answer arrives.
        loadGoodsData(currentPage + 1);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position 0 is the list's header
        if (position - 1 >= mData.size()) {
            // Any row past the goods, such as the footer: with 10 goods, position 11 gives 11 - 1
            // = 10 >= 10, so the next page is loaded.
            onLoadMore();
        } else if (position >= 1) {
            // Row p maps to mData index p - 1; position 0, the header, fails both tests and is
            // ignored.
            Intent intent = new Intent(this, ProductActivity.class);
            intent.putExtra(ProductActivity.GOODS, mData.get(position - 1));
            startActivity(intent);
        }
    }
}
