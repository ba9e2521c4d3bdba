/*
 * Lets the user search for places in a chosen city with Baidu PoiSearch, shows the hits in a
 * pageable list, and returns the tapped PoiInfo to the caller. One PoiCitySearchOption is reused
 * by every trigger. The first search, a city change and the search button each reset currentPage
 * to 0 and set the city and keyword. Pull-up load-more only increments the page. Every result
 * arrives in onGetPoiResult, which appends to poiInfos, the list the adapter renders, so a new
 * search must clear that list first.
 */
package com.melvotia.sftx.activity2.myshop;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.melvotia.sftx.R;
import com.melvotia.sftx.activity.near.ChooseCityActivity;
import com.melvotia.sftx.activity2.myshop.adapter.SearchAddressAdapter;
import com.melvotia.sftx.constant.Constant;
import com.melvotia.sftx.customeviews.DHButton;
import com.melvotia.sftx.customeviews.TitleView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;

import java.util.ArrayList;

public class SearchAddresActivity extends AppCompatActivity implements OnGetPoiSearchResultListener {

    @BindView(R.id.titleView)
    TitleView titleView;
    @BindView(R.id.btn_sel_city)
    DHButton btnSelCity;
    @BindView(R.id.et_address)
    EditText etAddress;
    @BindView(R.id.btn_search)
    Button btnSearch;
    @BindView(R.id.list_content)
    ListView listContent;
    @BindView(R.id.refrensh)
    SmartRefreshLayout refrensh;

    /**
     * Serves as the search city and also as the keyword for the first search and after a city
     * change.
     */
    private String currentCity = Constant.CITY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_addres);
        ButterKnife.bind(this);
        // init() uses listContent, so it must run after ButterKnife.bind; initViews then shows
        // currentCity on the city button.
        init();
        initViews();
        setListener();
    }

    private PoiSearch poiSearch = null;
    /**
     * Shares the poiInfos list by reference, so clearing or appending to poiInfos and then calling
     * notifyDataSetChanged is how the list is refreshed.
     */
    private SearchAddressAdapter adapter = null;
    private ArrayList<PoiInfo> poiInfos = null;
    /**
     * One option object is mutated and resent for every search; the page size of 15 set here
     * carries over to all later requests.
     */
    private PoiCitySearchOption poiCitySearchOption =null;
    private int currentPage = 0;
    private int maxNum = 15;
    private void init() {
        poiSearch = PoiSearch.newInstance();
        poiSearch.setOnGetPoiSearchResultListener(this);
        this.poiInfos = new ArrayList<>();
        this.adapter =new SearchAddressAdapter(poiInfos);
        listContent.setAdapter(adapter);

        poiCitySearchOption = new PoiCitySearchOption();
        poiCitySearchOption.pageCapacity(maxNum);
        poiCitySearchOption.city(currentCity);
        // The assignment resets the page counter and passes the new value, 0, in one step.
        poiCitySearchOption.pageNum(currentPage=0);
        // The city name is used as the keyword so the list has content before anything is typed.
        poiCitySearchOption.keyword(currentCity);
        poiSearch.searchInCity(poiCitySearchOption);
    }

    private void initViews() {
        titleView.setTitleText("选择地址");
        btnSelCity.setText(currentCity);
    }

    private void setListener() {
        listContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // Position indexes poiInfos directly, which works because the adapter draws from
                // the same list. The caller gets result code 291 with the PoiInfo under "poiInfo".
                intent.putExtra("poiInfo",poiInfos.get(position));
                setResult(291,intent);
                finish();
            }
        });
        refrensh.setEnableRefresh(false);
        refrensh.setEnableLoadmore(true);
        refrensh.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // With an empty field, load-more only stops the spinner. The rows found by the
                // city-name search therefore never page past the first 15.
                if(TextUtils.isEmpty(etAddress.getText())){
                    refrensh.finishLoadmore();
                }else{
                    poiCitySearchOption.city(currentCity);
                    // The pre-increment asks for the next page. For example, after a search sent
                    // page 0, the first pull-up sends 1 and the second sends 2.
                    poiCitySearchOption.pageNum(++currentPage);
                    // The keyword is read from the field again on every load-more, not taken from
                    // the last search.
                    poiCitySearchOption.keyword(etAddress.getText().toString());
                    poiSearch.searchInCity(poiCitySearchOption);
                }
            }
        });
    }

    @OnClick({R.id.btn_sel_city, R.id.btn_search})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_sel_city:
                setContentCity();
                break;
            case R.id.btn_search:
                // An empty field leaves the current list and page untouched.
                if(!TextUtils.isEmpty(etAddress.getText())){
                    // Cleared before searching because onGetPoiResult appends rather than
                    // replaces.
                    poiInfos.clear();
                    adapter.notifyDataSetChanged();
                    poiCitySearchOption.city(currentCity);
                    poiCitySearchOption.pageNum(currentPage=0);
                    poiCitySearchOption.keyword(etAddress.getText().toString());
                    poiSearch.searchInCity(poiCitySearchOption);
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 291 is the request code sent in setContentCity and the result code expected from
        // ChooseCityActivity.
        if (requestCode==291&&resultCode== 291) {
            String cityName = data.getStringExtra("choose_city_name");
            currentCity =cityName;
            btnSelCity.setText(currentCity);
            poiInfos.clear();
            adapter.notifyDataSetChanged();
            poiCitySearchOption.city(currentCity);
            poiCitySearchOption.pageNum(currentPage=0);
            // As in init, the keyword becomes the new city name and any typed text is ignored.
            poiCitySearchOption.keyword(currentCity);
            poiSearch.searchInCity(poiCitySearchOption);
        }
    }

    private static final int REQ_CHOOSED_PERMISS = 0x1002;

    private void setContentCity() {
        Intent intent = new Intent(SearchAddresActivity.this, ChooseCityActivity.class);
        startActivityForResult(intent, 291);
    }

    @Override
    public void onGetPoiResult(PoiResult poiResult) {
        // getAllPoi() gives null when there are no hits. Both branches finish load-more, so the
        // spinner always stops.
        if(poiResult.getAllPoi() != null){
            for(PoiInfo p :poiResult.getAllPoi()){
                // Appending is what lets load-more pages build on earlier pages instead of
                // replacing them.
                poiInfos.add(p);
            }
            adapter.notifyDataSetChanged();
            refrensh.finishLoadmore();
        } else {
            refrensh.finishLoadmore();
        }
    }

    @Override
    public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {

    }

    @Override
    public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {

    }
}
