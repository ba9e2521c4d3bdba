// Stand-in for the Baidu map SDK (com.baidu.mapapi), not the real one.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.baidu.mapapi.model.LatLng;

/**
 * A plain map: no tiles, a grid on a background, the markers of its BaiduMap at their points
 * (a simple equirectangular projection around the centre). A drag moves the map, a tap reports
 * the point under the finger to the map's OnMapClickListener.
 */
public class MapView extends View {

    private final BaiduMap baiduMap;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int touchSlop;
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    private boolean dragging;
    private boolean destroyed;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        baiduMap = new BaiduMap(this);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setClickable(true);
    }

    public final BaiduMap getMap() {
        return baiduMap;
    }

    public void onResume() {
        destroyed = false;
        invalidate();
    }

    /**
     * Does nothing here, while the Baidu SDK's MapView pauses its map rendering in onPause.
     */
    public void onPause() {
    }

    public void onDestroy() {
        destroyed = true;
        baiduMap.getOverlays().clear();
    }

    /** Pixels per degree at the map's zoom level. */
    private double scale() {
        // Positions use a flat degrees-to-pixels scale, while the Baidu SDK uses a Mercator
        // projection, so points away from the centre sit elsewhere.
        return 256.0 * Math.pow(2, baiduMap.getZoom()) / 360.0;
    }

    private float toX(LatLng p) {
        return (float) ((p.longitude - baiduMap.getCenter().longitude) * scale() + getWidth() / 2.0);
    }

    private float toY(LatLng p) {
        return (float) ((baiduMap.getCenter().latitude - p.latitude) * scale() + getHeight() / 2.0);
    }

    LatLng fromScreen(float x, float y) {
        LatLng c = baiduMap.getCenter();
        double lng = c.longitude + (x - getWidth() / 2.0) / scale();
        double lat = c.latitude - (y - getHeight() / 2.0) / scale();
        return new LatLng(Math.max(-85, Math.min(85, lat)), ((lng + 540) % 360) - 180);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (destroyed) {
            return;
        }
        // Draws only a background and a grid, with no map tiles or labels, unlike the Baidu SDK,
        // which renders the real map.
        canvas.drawColor(Color.rgb(242, 239, 233));
        paint.setColor(Color.rgb(220, 215, 205));
        paint.setStrokeWidth(1);
        float step = 64 * getResources().getDisplayMetrics().density;
        float ox = toX(new LatLng(0, 0)) % step;
        float oy = toY(new LatLng(0, 0)) % step;
        for (float x = ox; x < getWidth(); x += step) {
            canvas.drawLine(x, 0, x, getHeight(), paint);
        }
        for (float y = oy; y < getHeight(); y += step) {
            canvas.drawLine(0, y, getWidth(), y, paint);
        }
        for (Overlay overlay : baiduMap.getOverlays()) {
            if (!(overlay instanceof Marker)) {
                continue;
            }
            Marker marker = (Marker) overlay;
            float x = toX(marker.getPosition());
            float y = toY(marker.getPosition());
            Bitmap icon = marker.getIcon() != null ? marker.getIcon().getBitmap(getContext()) : null;
            if (icon != null) {
                canvas.drawBitmap(icon, x - icon.getWidth() / 2f, y - icon.getHeight(), null);
            } else {
                paint.setColor(Color.RED);
                canvas.drawCircle(x, y, 8 * getResources().getDisplayMetrics().density, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only one-finger drags and taps are handled, while the Baidu SDK also zooms on pinch and
        // double tap.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && (Math.abs(event.getX() - downX) > touchSlop
                        || Math.abs(event.getY() - downY) > touchSlop)) {
                    dragging = true;
                }
                if (dragging) {
                    LatLng c = baiduMap.getCenter();
                    double lng = c.longitude - (event.getX() - lastX) / scale();
                    double lat = c.latitude + (event.getY() - lastY) / scale();
                    baiduMap.setCenter(new LatLng(Math.max(-85, Math.min(85, lat)), lng));
                }
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    BaiduMap.OnMapClickListener listener = baiduMap.getOnMapClickListener();
                    if (listener != null) {
                        // Every tap goes to onMapClick and onMapPoiClick is never called, whereas
                        // the Baidu SDK reports taps on map places through it.
                        listener.onMapClick(fromScreen(event.getX(), event.getY()));
                    }
                    performClick();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
