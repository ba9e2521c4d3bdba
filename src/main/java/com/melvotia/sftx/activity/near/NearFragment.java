/*
 * Builds the nearby-stores screen. Creating the view binds it and sends three separate POST
 * requests: one for the headline ticker, one for the city's page content (banner, industry grid
 * and six featured-store image slots) and one for the first page of the nearby-store list.
 * Pull-to-refresh clears the page lists, resets paging to 1 and reloads both city-scoped requests.
 * Load-more asks for the page after currentPage, and currentPage is then set from the server's
 * reply. Choosing a city in ChooseCityActivity replaces currentCity and starts a refresh, so later
 * requests use that city.
 */
package com.melvotia.sftx.activity.near;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.melvotia.sftx.R;
import com.melvotia.sftx.activity.me.MessageActivity;
import com.melvotia.sftx.activity.me.MessageInfoActivity;
import com.melvotia.sftx.activity.near.adapter.IndustryAdapter;
import com.melvotia.sftx.constant.Constant;
import com.melvotia.sftx.customeviews.ClearEditText;
import com.melvotia.sftx.customeviews.DHButton;
import com.melvotia.sftx.customeviews.NoScrollListView;
import com.melvotia.sftx.customeviews.ScrollTextView;
import com.melvotia.sftx.entity.Industry;
import com.melvotia.sftx.entity.MessageData;
import com.melvotia.sftx.entity.StoreData;
import com.melvotia.sftx.utils.NetworkUtils;
import com.melvotia.sftx.utils.ToastUtils;
import com.melvotia.sftx.utils.Tools;
import com.melvotia.sftx.utils.ViewHolder;
import com.melvotia.sftx.utils.XUtilsImageUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 附近
 */

public class NearFragment extends Fragment implements OnBannerListener, AdapterView.OnItemClickListener {
    /**
     * Both request codes are matched in onActivityResult. The permission code only triggers a
     * refresh when its result code is 0.
     */
    private static final int REQ_CHOOSED_CITY = 0x1001;
    private static final int REQ_CHOOSED_PERMISS = 0x1002;
    @BindView(R.id.et_search)
    ClearEditText etSearch;
    @BindView(R.id.btn_search)
    Button btnSearch;
    @BindView(R.id.btn_dingwei)
    DHButton btnDingwei;
    @BindView(R.id.tv_kuaibao)
    ScrollTextView tvKuaibao;
    @BindView(R.id.banner)
    Banner banner;
    @BindView(R.id.recy_gride_view)
    RecyclerView recyGrideView;
    @BindView(R.id.iv_store_1)
    ImageView ivStore1;
    @BindView(R.id.iv_store_2)
    ImageView ivStore2;
    @BindView(R.id.iv_store_3)
    ImageView ivStore3;
    @BindView(R.id.iv_store_4)
    ImageView ivStore4;
    @BindView(R.id.iv_store_5)
    ImageView ivStore5;
    @BindView(R.id.iv_store_6)
    ImageView ivStore6;
    @BindView(R.id.list_near_store)
    NoScrollListView listNearStore;
    @BindView(R.id.btn_load_more)
    Button btnLoadMore;
    @BindView(R.id.scrollView)
    ScrollView scrollView;
    @BindView(R.id.refrensh)
    SmartRefreshLayout refrensh;
    @BindView(R.id.btn_more_kuaibao)
    Button btnMoreKuaibao;
    @BindView(R.id.tv_1)
    TextView tv1;
    @BindView(R.id.tv_2)
    TextView tv2;
    /**
     * Set in onCreateView and released in onDestroyView.
     */
    private Unbinder unbinder = null;
    /**
     * Holds full image URLs built in dealJson by prefixing each ad_code with the site root.
     */
    private ArrayList<String> bannerData = null;
    private ArrayList<Industry> industries = null;
    /**
     * Holds the "user1" entries followed by the "user2" entries. Indexes 0 to 5 back the
     * iv_store_1 to iv_store_6 slots and toStoreInfoActivity.
     */
    private ArrayList<StoreData> storeDatas = null;
    /**
     * Collects the nearby-store pages one after another. It is emptied only by pull-to-refresh,
     * and the list adapter reads it directly.
     */
    private ArrayList<StoreData> nearStoreDatas = null;
    private NearStoreListAdapter nearStoreListAdapter = null;//推荐附近商家
    /**
     * Filled in jrkb in the same order as the ticker titles, so a ticker position indexes this
     * list.
     */
    private ArrayList<MessageData> kbData = null;

    /**
     * Sent as the city parameter with both the page-content and store-list requests. It is
     * replaced when a city is picked.
     */
    private String currentCity = Constant.CITY;//当前城市
    private double log = Constant.LONGGITUDE;
    private double lat = Constant.LATITUDE;
    /**
     * Holds the last page number reported by the server. For example, after page 1 loads,
     * load-more requests page 2, and if the reply says page 2, the next request is for page 3.
     */
    private int currentPage = 1;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_near, container, false);
        // Views must be bound before initData, because initData and setListener use the bound
        // fields straight away.
        unbinder = ButterKnife.bind(this, view);
        initData();
        setListener();
        // The ticker is loaded once per view creation and is not part of pull-to-refresh.
        jrkb();
        return view;
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Giving the search button focus at startup keeps the search field from starting out
        // focused.
        btnSearch.setFocusable(true);
        btnSearch.setFocusableInTouchMode(true);
        btnSearch.requestFocus();
        //开启轮播
        banner.setImageLoader(new InnerBannerImageLoader());
        // The lists are created before any request is sent, because the callbacks and the adapter
        // read them.
        bannerData = new ArrayList<>();
        industries = new ArrayList<>();
        storeDatas = new ArrayList<>();
        nearStoreDatas = new ArrayList<>();
        kbData = new ArrayList<>();
        // The adapter reads nearStoreDatas itself, so that list must exist before the adapter is
        // attached.
        nearStoreListAdapter = new NearStoreListAdapter();
        listNearStore.setAdapter(nearStoreListAdapter);
        listNearStore.setOnItemClickListener(this);
        btnDingwei.setText(currentCity);
        // Only the first page is requested here. Later pages come from load-more.
        loadNearStore(1);
        loadData();

    }

    /**
     * 设置listener
     */
    private void setListener() {
        refrensh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Clearing the lists and notifying the adapter at once means the list view stops
                // asking for rows that no longer exist while the new data loads.
                bannerData.clear();
                industries.clear();
                storeDatas.clear();
                nearStoreDatas.clear();
                nearStoreListAdapter.notifyDataSetChanged();
                // Paging restarts so the reload begins at the first page.
                currentPage = 1;
                loadData();
                loadNearStore(currentPage);

            }
        });
        refrensh.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // currentPage is not changed here. It is updated from the reply in loadNearStore.
                loadNearStore(currentPage + 1);
            }
        });
        tvKuaibao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // jrkb adds to kbData and to the ticker items in the same order, so the ticker's
                // position picks the matching article.
                if (kbData.size() != 0) {
                    int pos = ((ScrollTextView) v).getmPosition();
                    Intent intent = new Intent(getActivity(), MessageInfoActivity.class);
                    intent.putExtra("arrtical_id", kbData.get(pos).getArticle_id());
                    startActivity(intent);
                }
            }
        });

    }

    /**
     * 初始化行业的RecyView
     */
    private void initRecyView() {
        // A span count of 2 with horizontal orientation lays the industries out in two rows that
        // scroll sideways. For example, 8 industries fill 4 columns.
        GridLayoutManager fm = new GridLayoutManager(getContext(), 2);
        fm.setOrientation(GridLayoutManager.HORIZONTAL);
        recyGrideView.setLayoutManager(fm);
        // Called from dealJson after industries has been filled. A new adapter is attached on each
        // load.
        IndustryAdapter industryAdapter = new IndustryAdapter(industries);
        recyGrideView.setAdapter(industryAdapter);
        industryAdapter.setOnItemClickListener(new IndustryAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                toIndustyStoreListActivity(position);
            }
        });
    }

    /**
     * 加载数据
     */
    private void loadData() {
        // When offline, no request is sent. The refresh indicator is closed here because
        // onFinished will never run.
        if (!NetworkUtils.isConnected()) {
            ToastUtils.showShortSafe("请检查网络链接！");
            refrensh.finishRefresh();
            return;
        }
        RequestParams requestParams = new RequestParams("http://www.shop-app.example/index.php/Api/User2/near_shop");
        requestParams.addParameter("city", currentCity);
        x.http().post(requestParams, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                // The reply can arrive after the view is destroyed, and then the bound views must
                // not be touched.
                if (getView() == null) return;
                try {
                    // A status of 1 means success. Any other status shows the server's msg text
                    // instead.
                    if (result.getInt("status") == 1) {
                        dealJson(result);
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
                // onFinished runs after success, error or cancellation, so the refresh indicator
                // is closed in every case.
                if (getView() != null) refrensh.finishRefresh();
            }
        });
    }

    /**
     * 处理数据
     *
     * @param result 解析json
     * @throws JSONException
     */
    private void dealJson(JSONObject result) throws JSONException {
        // getJSONArray throws when a key is missing, and that stops the rest of this method. The
        // exception is caught in loadData. For example, a missing "industry" array leaves the
        // banner updated but the industries and store slots unchanged.
        JSONArray adArr = result.getJSONArray("ad");
        for (int i = 0; i < adArr.length(); i++) {
            String adUrl = "http://www.shop-app.example/" + adArr.getJSONObject(i).getString("ad_code");
            bannerData.add(adUrl);
        }
        // The banner is started only after all image URLs have been added.
        banner.setImages(bannerData);
        banner.start();
        JSONArray industryArr = result.getJSONArray("industry");
        for (int i = 0; i < industryArr.length(); i++) {
            Industry industry = new Industry(industryArr.getJSONObject(i));
            industries.add(industry);
        }
        initRecyView();
        // Appending user1 and then user2 to one list makes the slot indexes run across both. For
        // example, 4 entries in user1 and 3 in user2 fill slots 1 to 4 from user1 and slots 5 and
        // 6 from user2, and the last user2 entry gets no slot.
        JSONArray user1 = result.getJSONArray("user1");
        for (int i = 0; i < user1.length(); i++) {
            StoreData storeData = new StoreData(user1.getJSONObject(i));
            storeDatas.add(storeData);
        }
        JSONArray user2 = result.getJSONArray("user2");
        for (int i = 0; i < user2.length(); i++) {
            StoreData storeData = new StoreData(user2.getJSONObject(i));
            storeDatas.add(storeData);
        }
        // Only the first six stores get an image slot; slots beyond the list size are cleared.
        if (storeDatas.size() > 0)
            XUtilsImageUtils.display(ivStore1, storeDatas.get(0).getMen_img());
        else
            ivStore1.setImageDrawable(null);
        if (storeDatas.size() > 1)
            XUtilsImageUtils.display(ivStore2, storeDatas.get(1).getMen_img());
        else
            ivStore2.setImageDrawable(null);
        if (storeDatas.size() > 2)
            XUtilsImageUtils.display(ivStore3, storeDatas.get(2).getMen_img());
        else
            ivStore3.setImageDrawable(null);
        if (storeDatas.size() > 3)
            XUtilsImageUtils.display(ivStore4, storeDatas.get(3).getMen_img());
        else
            ivStore4.setImageDrawable(null);
        if (storeDatas.size() > 4)
            XUtilsImageUtils.display(ivStore5, storeDatas.get(4).getMen_img());
        else
            ivStore5.setImageDrawable(null);
        if (storeDatas.size() > 5)
            XUtilsImageUtils.display(ivStore6, storeDatas.get(5).getMen_img());
        else
            ivStore6.setImageDrawable(null);

    }

    /**
     * 加载附近更多
     *
     * @param page page
     */
    private void loadNearStore(int page) {
        // When offline, the load-more indicator is closed here, because no callback will arrive to
        // close it.
        if (!NetworkUtils.isConnected()) {
            ToastUtils.showShortSafe("请检查网络链接！");
            refrensh.finishLoadmore();
            return;
        }
        // The location button is set to the city these results are fetched for.
        btnDingwei.setText(currentCity);
        RequestParams requestParams = new RequestParams("http://www.shop-app.example/index.php/Api/User2/get_more");
        requestParams.addParameter("page", page);
        requestParams.addParameter("city", currentCity);
        // The coordinates sent are read from Constant each time a request is built.
        requestParams.addParameter("log", Constant.LONGGITUDE);
        requestParams.addParameter("lat", Constant.LATITUDE);
        x.http().post(requestParams, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    if (result.getInt("status") == 1) {
                        // The page number comes from the reply, so the server decides what the
                        // next load-more asks for.
                        currentPage = result.getInt("page");
                        JSONArray data = result.getJSONArray("data");
                        // New entries are appended after earlier pages rather than replacing them.
                        for (int i = 0; i < data.length(); i++) {
                            StoreData storeData = new StoreData(data.getJSONObject(i));
                            nearStoreDatas.add(storeData);
                        }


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
                // The adapter is notified whatever the outcome, so rows added in onSuccess appear.
                nearStoreListAdapter.notifyDataSetChanged();
                if (getView() != null) refrensh.finishLoadmore();
            }
        });
    }

    /**
     * 设置所在城市
     */
    private void setContentCity() {
        // The chosen city comes back through onActivityResult with REQ_CHOOSED_CITY.
        Intent intent = new Intent(getActivity(), ChooseCityActivity.class);
        startActivityForResult(intent, REQ_CHOOSED_CITY);
    }

    @Override
    public void OnBannerClick(int position) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The city is read from the choose_city_name extra only when ChooseCityActivity returns
        // its RESULT_CITY code.
        if (requestCode == REQ_CHOOSED_CITY && resultCode == ChooseCityActivity.RESULT_CITY) {
            String cityName = data.getStringExtra("choose_city_name");
            currentCity = cityName;
            // autoRefresh starts the same onRefresh path as a pull gesture, so both requests
            // reload with the new city.
            refrensh.autoRefresh();
        }
        if (REQ_CHOOSED_PERMISS == requestCode) {
            if (0 == resultCode) {
                refrensh.autoRefresh();
            }
        }
    }

    @OnClick({R.id.btn_search, R.id.btn_dingwei, R.id.btn_more_kuaibao, R.id.iv_store_1
            , R.id.iv_store_2, R.id.iv_store_3, R.id.iv_store_4, R.id.iv_store_5, R.id.iv_store_6, R.id.ibtn_move_top})
    public void onViewClicked(View view) {
        // Each featured image slot passes its zero-based index into storeDatas. ibtn_move_top
        // scrolls the whole page back to the top.
        switch (view.getId()) {
            case R.id.ibtn_move_top:
                scrollView.fullScroll(View.FOCUS_UP);
                break;
            case R.id.btn_search:
                searchStrore();
                break;
            case R.id.btn_dingwei:
                setContentCity();
                break;
            case R.id.btn_more_kuaibao:
                Tools.toActivity(getActivity(), MessageActivity.class);
                break;
            case R.id.iv_store_1:
                toStoreInfoActivity(0);
                break;
            case R.id.iv_store_2:
                toStoreInfoActivity(1);
                break;
            case R.id.iv_store_3:
                toStoreInfoActivity(2);
                break;
            case R.id.iv_store_4:
                toStoreInfoActivity(3);
                break;
            case R.id.iv_store_5:
                toStoreInfoActivity(4);
                break;
            case R.id.iv_store_6:
                toStoreInfoActivity(5);
                break;
        }
    }

    /**
     * Loads the headline ticker. It only sets items and starts scrolling when status is 1; any
     * other status is ignored without a message.
     */
    private void jrkb() {
        RequestParams requestParams = new RequestParams("http://www.shop-app.example/index.php/Api/User2/jrkb");
        x.http().post(requestParams, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                if (getView() == null) return;
                try {
                    if (result.getInt("status") == 1) {
                        JSONArray data = result.getJSONArray("result");
                        // The title array is sized to the reply, so title i and kbData entry i
                        // describe the same article, because initData creates kbData fresh before
                        // this runs.
                        String[] da = new String[data.length()];
                        for (int i = 0; i < data.length(); i++) {
                            MessageData messageData = new MessageData(data.getJSONObject(i));
                            kbData.add(messageData);
                            da[i] = messageData.getTitle();
                        }

                        tvKuaibao.setItems(da);
                        tvKuaibao.startScroll();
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

            }
        });
    }

    /**
     * 搜索商家
     */
    private void searchStrore() {
        // An empty search field does nothing. Otherwise the entered text is passed under the
        // content_type key.
        if (!TextUtils.isEmpty(etSearch.getText())) {
            Intent intent = new Intent(getActivity(), StoreListByNameActivity.class);
            intent.putExtra("content_type", etSearch.getText().toString());
            startActivity(intent);
        }
    }

    /**
     * 根据位置跳转到行业列表界面
     *
     * @param position
     */
    private void toIndustyStoreListActivity(int position) {
        // Protects against clicks that arrive before any industries have loaded.
        if (industries.size() != 0) {
            Industry industry = industries.get(position);
            String industyID = industry.getId();
            String industyName = industry.getName();
            Intent intent = new Intent(getActivity(), StoreListActivity.class);
            // Passes the industry id and its name under the content_id and content_type keys.
            intent.putExtra("content_id", industyID);
            intent.putExtra("content_type", industyName);
            startActivity(intent);
        }
    }

    /**
     * 跳转到商家界面
     *
     * @param position 位置下标
     */
    private void toStoreInfoActivity(int position) {
        // Taps on slots with no store behind them are ignored. For example, with 3 stores, tapping
        // slot 5 (index 4) does nothing.
        if (storeDatas.size() != 0 && position < storeDatas.size()) {
            StoreData storeData = storeDatas.get(position);
            String shopID = storeData.getId();
            Intent intent = new Intent(getActivity(), StoreInfoActivity.class);
            intent.putExtra("shop_id", shopID);
            startActivity(intent);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), StoreInfoActivity.class);
        // List rows map one-to-one onto nearStoreDatas, so the clicked position is used directly
        // as the index.
        intent.putExtra("shop_id", nearStoreDatas.get(position).getId());
        startActivity(intent);
    }

    private class InnerBannerImageLoader extends ImageLoader {
        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            // Glide loads the banner URL, center-crops it, cross-fades it in and keeps it in the
            // disk cache.
            Glide.with(context).load(path).centerCrop().crossFade().diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);
        }
    }

    /**
     * 附近商家的适配器
     */
    private class NearStoreListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // The row count follows nearStoreDatas, so the list changes size only after
            // notifyDataSetChanged.
            return nearStoreDatas.size();
        }

        @Override
        public Object getItem(int i) {
            // Rows are looked up by position in onItemClick, so getItem and getItemId are not used
            // for lookups.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A recycled row view is reused, and only a missing one is inflated.
            if (null == view) {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_list_near_store, viewGroup, false);
            }
            TextView tvAddress = ViewHolder.get(view, R.id.tv_address);
            TextView tvStoreName = ViewHolder.get(view, R.id.tv_store_name);
            TextView tvJu = ViewHolder.get(view, R.id.tv_ju);
            ImageView ivPic = ViewHolder.get(view, R.id.iv_pic);
            StoreData storeData = nearStoreDatas.get(i);
            tvAddress.setText(storeData.getAddress1());
            tvStoreName.setText(storeData.getShop_name());
            // The distance value is shown after a fixed "距离：" label.
            tvJu.setText("距离：" + storeData.getJu());
            XUtilsImageUtils.displayInList(ivPic, storeData.getMen_img());
            return view;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the ButterKnife bindings made in onCreateView once the view is destroyed.
        unbinder.unbind();
    }
}
