// Stand-in for the Baidu map SDK (com.baidu.mapapi), not the real one.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * A change of the map's centre and/or zoom level.
 */
public final class MapStatusUpdate {

    final LatLng target;
    final Float zoom;
    final float zoomBy;

    MapStatusUpdate(LatLng target, Float zoom, float zoomBy) {
        this.target = target;
        this.zoom = zoom;
        this.zoomBy = zoomBy;
    }
}
