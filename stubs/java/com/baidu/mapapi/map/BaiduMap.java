// Stand-in for the Baidu map SDK (com.baidu.mapapi), not the real one.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * The state of one MapView: centre, zoom level, map type, overlays and the tap listener. Every
 * change redraws the view.
 */
public class BaiduMap {

    public static final int MAP_TYPE_NORMAL = 1;

    static final float MIN_ZOOM = 3f;
    static final float MAX_ZOOM = 21f;

    private final MapView mapView;
    private LatLng center = new LatLng(39.914935, 116.403119);
    private float zoom = 12f;
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;
    private final List<Overlay> overlays = new ArrayList<>();
    private OnMapClickListener onMapClickListener;

    BaiduMap(MapView mapView) {
        this.mapView = mapView;
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);

        boolean onMapPoiClick(MapPoi mapPoi);
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        this.onMapClickListener = listener;
    }

    OnMapClickListener getOnMapClickListener() {
        return onMapClickListener;
    }

    /** Kept only: the stand-in draws every type the same plain way. */
    public void setMapType(int type) {
        this.mapType = type;
    }

    public void setMyLocationEnabled(boolean enabled) {
        this.myLocationEnabled = enabled;
    }

    public final Overlay addOverlay(OverlayOptions options) {
        if (options == null) {
            return null;
        }
        Overlay overlay = options.createOverlay(this);
        overlays.add(overlay);
        mapView.invalidate();
        return overlay;
    }

    void removeOverlay(Overlay overlay) {
        if (overlays.remove(overlay)) {
            mapView.invalidate();
        }
    }

    List<Overlay> getOverlays() {
        return overlays;
    }

    /**
     * Applies the change at once (the stand-in does not animate).
     */
    public final void animateMapStatus(MapStatusUpdate update) {
        if (update == null) {
            return;
        }
        if (update.target != null) {
            center = update.target;
        }
        if (update.zoom != null) {
            zoom = update.zoom;
        }
        zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom + update.zoomBy));
        mapView.invalidate();
    }

    LatLng getCenter() {
        return center;
    }

    void setCenter(LatLng center) {
        this.center = center;
        mapView.invalidate();
    }

    float getZoom() {
        return zoom;
    }
}
