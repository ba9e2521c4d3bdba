// Stand-in for the Baidu map SDK (com.baidu.mapapi), not the real one.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatusUpdateFactory {

    private MapStatusUpdateFactory() {
    }

    public static MapStatusUpdate newLatLng(LatLng latLng) {
        return new MapStatusUpdate(latLng, null, 0f);
    }

    public static MapStatusUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new MapStatusUpdate(latLng, zoom, 0f);
    }

    public static MapStatusUpdate zoomBy(float amount) {
        return new MapStatusUpdate(null, null, amount);
    }
}
