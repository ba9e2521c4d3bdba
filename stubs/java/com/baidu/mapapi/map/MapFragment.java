// Stand-in for the Baidu map SDK (com.baidu.mapapi), not the real one.
package com.baidu.mapapi.map;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A (framework) fragment whose view is a MapView.
 */
public class MapFragment extends Fragment {

    private MapView mapView;

    public MapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds a plain MapView with no options, whereas the Baidu SDK's fragment can take
        // BaiduMapOptions through newInstance.
        mapView = new MapView(getActivity());
        return mapView;
    }

    public MapView getMapView() {
        return mapView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mapView != null) {
            mapView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
        }
    }

    @Override
    public void onDestroy() {
        if (mapView != null) {
            mapView.onDestroy();
        }
        super.onDestroy();
    }
}
