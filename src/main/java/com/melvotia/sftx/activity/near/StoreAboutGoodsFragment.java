/*
 * Shows one shop's goods, page by page, with pull-up loading. The shop id arrives through the
 * arguments set by newInstance; onCreateView loads page 1, and each pull-up asks for the page
 * after currentPage. Page 1 replaces mData and later pages are appended; currentPage is then taken
 * from the server's "page" value. Pull-down refresh is disabled, and onFinished ends the load-more
 * indicator whatever the outcome. A row tap opens ProductActivity with that goods.
 */
package com.melvotia.sftx.activity.near;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.melvotia.sftx.R;
import com.melvotia.sftx.activity.store.ProductActivity;
import com.melvotia.sftx.activity.store.adapter.GoodsAdapter;
import com.melvotia.sftx.entity.Goods;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 商家的相关商品
 */
public class StoreAboutGoodsFragment extends Fragment implements AdapterView.OnItemClickListener {
    /**
     * The argument key shared by newInstance and onCreate.
     */
    private static final String SHOP_ID = "shop_id";

    @BindView(R.id.list_content)
    ListView listContent;
    @BindView(R.id.tv_empty)
    TextView tvEmpty;
    @BindView(R.id.refrensh)
    SmartRefreshLayout refrensh;
    Unbinder unbinder;

    private String shopID;
    private ArrayList<Goods> mData = null;
    private GoodsAdapter adapter = null;
    /**
     * The last page the server reported; the next pull-up asks for this value plus one.
     */
    private int currentPage = 1;

    public StoreAboutGoodsFragment() {
        // Required empty public constructor
    }

    /**
     * Storing the id in the arguments lets the framework restore it when it re-creates the
     * fragment, which a constructor parameter would not.
     */
    public static StoreAboutGoodsFragment newInstance(String shopID) {
        StoreAboutGoodsFragment fragment = new StoreAboutGoodsFragment();
        Bundle args = new Bundle();
        args.putString(SHOP_ID, shopID);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // With no arguments, shopID stays null and is sent like that.
            shopID = getArguments().getString(SHOP_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_store_about_goods, container, false);
        unbinder = ButterKnife.bind(this, view);
        // A new list for each view, so a re-created view starts empty and the new adapter shares
        // this list.
        mData = new ArrayList<>();
        adapter = new GoodsAdapter(mData);
        listContent.setAdapter(adapter);
        // The empty-state text shows whenever the adapter has no rows, including before the first
        // response.
        listContent.setEmptyView(tvEmpty);
        listContent.setOnItemClickListener(this);
        // Only pull-up loading is active; page 1 is loaded once here instead of by pull-down.
        refrensh.setEnableRefresh(false);
        refrensh.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // For example, with currentPage 2 this requests page 3.
                loadGoods(currentPage + 1);
            }
        });
        loadGoods(1);
        return view;
    }

    private void loadGoods(final int page) {
        RequestParams requestParams = new RequestParams("http://www.store-api.example/index.php/Api/User2/shop_goods");
        requestParams.addParameter("shop_id", shopID);
        requestParams.addParameter("page", page);
        x.http().post(requestParams, new org.xutils.common.Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    if (result.getInt("status") == 1) {
                        // Page 1 replaces the list, while any other page appends to it.
                        if (page == 1) {
                            mData.clear();
                        }
                        // The server's page value, not the one requested, becomes currentPage, so
                        // the next pull-up follows what the server reports.
                        currentPage = result.getInt("page");
                        JSONArray data = result.getJSONArray("result");
                        for (int i = 0; i < data.length(); i++) {
                            mData.add(new Goods(data.getJSONObject(i)));
                        }
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Errors and cancellations leave the data as it was; onFinished still stops the
            // indicator.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // refrensh is null once the view is unbound, and the response can arrive after
                // that.
                if (refrensh != null) {
                    refrensh.finishLoadmore();
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), ProductActivity.class);
        // position indexes mData directly since no header views are added.
        intent.putExtra(ProductActivity.GOODS, mData.get(position));
        startActivity(intent);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }
}
