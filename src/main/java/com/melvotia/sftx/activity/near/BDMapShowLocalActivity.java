/*
 * Shows one position on a Baidu map with a marker. The latitude and longitude come from the
 * starting Intent under the keys held in LATITUDE and LONGITUDE, falling back to the defaults in
 * Constant. onCreate binds the views before init1 runs, because init1 reads mapview. init1 centres
 * the map on the point, zooms in, and adds the marker at the same point.
 */
package com.melvotia.sftx.activity.near;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.melvotia.sftx.R;
import com.melvotia.sftx.constant.Constant;
import com.melvotia.sftx.customeviews.TitleView;

public class BDMapShowLocalActivity extends AppCompatActivity {

    /**
     * Intent extra keys that callers use to pass the position as doubles.
     */
    public static String LONGITUDE = "longitude";
    public static String LATITUDE = "latitude";
    @BindView(R.id.mapview)
    MapView mapview;
    @BindView(R.id.titleView)
    TitleView titleView;

    private BaiduMap baiduMap = null;

    private double latitude = Constant.LATITUDE;
    private double longitude = Constant.LONGGITUDE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bdmap_show_local);
        ButterKnife.bind(this);
        init1();
        initView();
    }

    private void init1(){

        // getDoubleExtra returns the field's current value when the extra is missing, so the
        // Constant default is kept.
        latitude = getIntent().getDoubleExtra(LATITUDE,latitude);
        longitude = getIntent().getDoubleExtra(LONGITUDE,longitude);
        baiduMap = mapview.getMap();
        LatLng ll = new LatLng(latitude, longitude); // 经纬度
        MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
        baiduMap.animateMapStatus(u);
        // zoomBy is relative, so the current zoom level rises by 5 after centring.
        u = MapStatusUpdateFactory.zoomBy(5.0F);
        baiduMap.animateMapStatus(u);
        LatLng point = new LatLng(latitude, longitude);
        BitmapDescriptor bitmap = BitmapDescriptorFactory
                .fromResource(R.drawable.weizhimap);
        // 构建MarkerOption，用于在地图上添加Marker
        OverlayOptions option = new MarkerOptions().position(point).icon(bitmap);
        baiduMap.addOverlay(option);
    }

    private void initView() {
        titleView.setTitleText("位置");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapview.onDestroy();
        // baiduMap was set in init1, so after onCreate it is non-null here. The location layer is
        // switched off after the map view is destroyed.
        baiduMap.setMyLocationEnabled(false);
    }
}
