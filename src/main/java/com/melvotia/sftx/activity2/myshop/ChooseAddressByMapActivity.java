/*
 * Lets the user pick a point on a Baidu map together with an address, then returns both to the
 * caller. A point can come from a map tap, from a row in the in-city keyword search list, or from
 * SearchAddresActivity; each path goes through markInMap, which records selLatLng and keeps a
 * single marker. Keyword searches are paged: typing restarts at page 0, and the load-more gesture
 * asks for the next page, with results collected in poiInfos behind the list adapter. setListener
 * must run before init, because init registers the result listener that setListener creates.
 * Tapping tv_lt validates the point and address and finishes with RET_CODE.
 */
package com.melvotia.sftx.activity2.myshop;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapFragment;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.melvotia.sftx.R;
import com.melvotia.sftx.activity2.myshop.adapter.SearchAddressAdapter;
import com.melvotia.sftx.constant.Constant;
import com.melvotia.sftx.customeviews.TitleView;
import com.melvotia.sftx.utils.ToastUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;

import java.util.ArrayList;

/**
 * 自定义地址搜索界面
 */
public class ChooseAddressByMapActivity extends AppCompatActivity {
    /**
     * Result code sent back with the "address" and "latLng" extras when a point is confirmed.
     */
    public static final int RET_CODE = 2305;

    @BindView(R.id.titleView)
    TitleView titleView;
    @BindView(R.id.et_address)
    EditText etAddress;
    @BindView(R.id.tv_lt)
    TextView tvLt;
    @BindView(R.id.et_keyword)
    EditText etKeyword;
    @BindView(R.id.list_content)
    ListView listContent;
    @BindView(R.id.refrensh)
    SmartRefreshLayout refrensh;

    //声明当前Activity中的MapView
    MapView mMapView = null;
    BaiduMap mBaiduMap = null;

    private Marker marker;

    //根据搜索文字获取POI查询信息
    private OnGetPoiSearchResultListener onGetPoiSearchResultListener = null;
    private PoiSearch poiSearch = null;
    private SearchAddressAdapter adapter = null;
    private ArrayList<PoiInfo> poiInfos = null;
    /**
     * One option object is reused for every search, and each search sets city, page and keyword
     * again before calling searchInCity.
     */
    private PoiCitySearchOption poiCitySearchOption = null;

    //当前页数
    private int currentPage = 0;

    //最大显示条数
    private  int maxNum = 15;

    //当前城市
    private String currentCity = "";

    //当前选择的位置及地址
    private LatLng selLatLng = null;
    private String selAddress = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_address_by_map);
        ButterKnife.bind(this);
        currentCity = Constant.CITY;
        // setListener runs before init because it creates onGetPoiSearchResultListener, which init
        // hands to poiSearch; in the other order init would register null.
        setListener();
        //获取MapView
        init();
        titleView.setTitleText("设置地址");
        titleView.setBtnOnClickListener("搜索", new TitleView.OnBtnClickListener() {
            @Override
            public void onClick() {
                startActivityForResult(new Intent(ChooseAddressByMapActivity.this, SearchAddresActivity.class), 291);
            }
        });
    }

    private void init() {
        // The map comes from the MapFragment declared in the layout, so setContentView must run
        // before this.
        mMapView = ((MapFragment) getFragmentManager().findFragmentById(R.id.fragment)).getMapView();
        mBaiduMap = mMapView.getMap();

        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);

        //初始化poi查询相关内容
        poiSearch = PoiSearch.newInstance();
        poiSearch.setOnGetPoiSearchResultListener(onGetPoiSearchResultListener);
        poiInfos = new ArrayList<>();
        poiCitySearchOption = new PoiCitySearchOption();
        // Each page holds up to maxNum (15) results, and page numbers start at 0.
        poiCitySearchOption.pageCapacity(maxNum);
        poiCitySearchOption.city(currentCity);
        poiCitySearchOption.pageNum(currentPage = 0);
        // The keyword is preset to the city name, but no search is sent here; the first request
        // comes from the keyword watcher.
        poiCitySearchOption.keyword(currentCity);

        adapter = new SearchAddressAdapter(poiInfos);
        listContent.setAdapter(adapter);
        // Pull-down refresh is off; only load-more at the bottom is used, to fetch further pages.
        refrensh.setEnableRefresh(false);

        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                markInMap(latLng);
            }

            @Override
            public boolean onMapPoiClick(MapPoi mapPoi) {
                markInMap(mapPoi.getPosition());
                return false;
            }
        });
    }

    private void setListener() {
        etKeyword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Clearing the field sends no request and keeps the old rows. Any non-empty change
                // resets to page 0, empties the list at once and searches again with the new text;
                // for example, typing "ab" after "a" fires a second search for "ab".
                if (!editable.toString().isEmpty()) {
                    poiInfos.clear();
                    adapter.notifyDataSetChanged();
                    poiCitySearchOption.city(currentCity);
                    poiCitySearchOption.pageNum(currentPage = 0);
                    poiCitySearchOption.keyword(etKeyword.getText().toString());
                    poiSearch.searchInCity(poiCitySearchOption);
                }

            }
        });

        onGetPoiSearchResultListener = new OnGetPoiSearchResultListener() {
            @Override
            public void onGetPoiResult(PoiResult poiResult) {
                // A reply with no POIs still ends the load-more spinner so the list can be pulled
                // again, and the rows already shown stay.
                if (poiResult.getAllPoi() == null) {
                    refrensh.finishLoadmore();
                } else {
                    // a first page replaces the list, so a reply for an older keyword is not mixed in
                    if (currentPage == 0) poiInfos.clear();
                    // Later pages are appended after the earlier ones; for example, the second
                    // load-more (page 2) adds up to 15 rows below the first 30.
                    for (PoiInfo poiInfo : poiResult.getAllPoi()) {
                        poiInfos.add(poiInfo);
                    }

                    // The list is hidden once a row is chosen, so new results make it visible
                    // again.
                    refrensh.setVisibility(View.VISIBLE);
                    adapter.notifyDataSetChanged();
                    refrensh.finishLoadmore();
                }
            }

            @Override
            public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {

            }

            @Override
            public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {

            }
        };

        refrensh.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // With no keyword there is nothing to page through, so the spinner is just
                // stopped.
                if (TextUtils.isEmpty(etKeyword.getText())) {
                    refrensh.finishLoadmore();
                } else {
                    poiCitySearchOption.city(currentCity);
                    // currentPage is raised before the request, so onGetPoiResult sees a non-zero
                    // page and appends instead of clearing.
                    poiCitySearchOption.pageNum(currentPage += 1);
                    poiCitySearchOption.keyword(etKeyword.getText().toString());
                    poiSearch.searchInCity(poiCitySearchOption);
                }
            }
        });

        listContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Choosing a row hides the results so the map can be seen, then zooms to level 19
                // on the POI and marks it.
                refrensh.setVisibility(View.GONE);
                LatLng point = poiInfos.get(position).location;
                MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLngZoom(point,19);
                mBaiduMap.animateMapStatus(mapStatusUpdate);
                markInMap(point);

                //显示搜索结果的地址
                etAddress.setText(poiInfos.get(position).address);
                mMapView.setFocusable(true);

                //收键盘
                hide_keyboard_from(ChooseAddressByMapActivity.this, etKeyword);
            }
        });
    }

    //收起软键盘
    public void hide_keyboard_from(Context context, View view) {
        // Uses the window token of the passed view, so any view on this screen can be given.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private void markInMap(LatLng latLng) {
        // The label shows longitude first, then latitude, for example "(116.4,39.9)"; tapping it
        // confirms the choice.
        tvLt.setText("(" + latLng.longitude + "," + latLng.latitude + ")");
        selLatLng = latLng;
        //构建Marker图标
        BitmapDescriptor bitmap = BitmapDescriptorFactory
                .fromResource(R.drawable.weizhimap);
        //构建MarkerOption，用于在地图上添加Marker
        OverlayOptions option = new MarkerOptions().position(latLng).icon(bitmap);

        // The previous marker is removed first, so at most one marker is on the map, and it always
        // matches selLatLng.
        if (marker != null) {
            marker.remove();
        }

        marker = (Marker) mBaiduMap.addOverlay(option);
    }

    @OnClick(R.id.tv_lt)
    public void onViewClicked() {
        // A point is required, and so is a non-empty address; the address is whatever text is in
        // etAddress, typed by hand or filled in from a search.
        if (selLatLng == null) {
            ToastUtils.showShortSafe("请选择坐标");

            return;
        }

        if (TextUtils.isEmpty(etAddress.getText())) {
            ToastUtils.showShortSafe("请输入地址");

            return;
        }

        Intent intent = new Intent();
        intent.putExtra("address", etAddress.getText().toString());
        intent.putExtra("latLng", selLatLng);
        setResult(RET_CODE, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request and result code are both 291 for SearchAddresActivity, and data is null when
        // that screen is left without a result, so all three are checked before the poiInfo extra
        // is read.
        if (requestCode == 291 && resultCode == 291 && data != null) {
            PoiInfo poiInfo = data.getParcelableExtra("poiInfo");
            // The chosen POI is handled like a list row: the map zooms to level 19, the point is
            // marked and its address is copied into etAddress.
            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(poiInfo.location, 19));
            markInMap(poiInfo.location);
            etAddress.setText(poiInfo.address);
        }
    }
}
