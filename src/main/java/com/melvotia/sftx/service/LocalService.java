/*
 * Background service that turns the device position into Constant.LATITUDE, Constant.LONGGITUDE
 * and Constant.CITY. onCreate loads a JSON array of city centres from assets and gets the
 * LocationManager. Each start command calls locate, which picks the newest last-known fix across
 * enabled providers, registers for updates once, and then applies that fix or falls back to the
 * first city in the table. Later fixes arrive through the listener on the main looper and follow
 * the same setLocation path. onDestroy unregisters the listener when the listening flag is set.
 */
package com.melvotia.sftx.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;

import com.melvotia.sftx.constant.Constant;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本地定位服务：从系统定位（LocationManager）取得当前位置，写入 Constant 的经纬度，
 * 并按 assets/city_centres.json 中最近的城市中心得到当前城市。
 * 没有定位结果时使用表中第一个城市（默认城市）。
 */
public class LocalService extends Service {

    private static final String CITY_FILE = "city_centres.json";
    /**
     * Minimum interval (60000 ms) and minimum distance (100 m) passed to requestLocationUpdates.
     */
    private static final long MIN_TIME = 60 * 1000;
    private static final float MIN_DISTANCE = 100;

    /**
     * Starts as an empty array, so lookups still run and simply find no city when the asset fails
     * to load.
     */
    private JSONArray cities = new JSONArray();
    private LocationManager locationManager;
    /**
     * Stops later start commands from registering the listener again.
     */
    private boolean listening = false;

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            setLocation(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            cities = new JSONArray(readAsset(CITY_FILE));
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        locate();
        // If the system kills the service, it is not recreated until something starts it again.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        if (locationManager != null && listening) {
            locationManager.removeUpdates(locationListener);
            listening = false;
        }
        super.onDestroy();
    }

    /**
     * 取最近一次定位结果，并监听之后的位置变化
     */
    private void locate() {
        Location best = null;
        if (locationManager != null) {
            // getProviders(true) lists only enabled providers.
            List<String> providers = locationManager.getProviders(true);
            for (String provider : providers) {
                try {
                    Location location = locationManager.getLastKnownLocation(provider);
                    // Keeps the fix with the latest timestamp, whatever its accuracy.
                    if (location != null && (best == null || location.getTime() > best.getTime())) {
                        best = location;
                    }
                    // Registers for updates only on providers other than the passive one; the
                    // passive provider still supplies its last-known fix above.
                    if (!listening && !LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                        // Callbacks are delivered on the main looper, so setLocation writes
                        // Constant from the main thread.
                        locationManager.requestLocationUpdates(provider, MIN_TIME, MIN_DISTANCE,
                                locationListener, Looper.getMainLooper());
                    }
                } catch (SecurityException e) {
                    // Without location permission this provider is skipped, but the loop goes on
                    // to the rest.
                    e.printStackTrace();
                }
            }
            // Set after the loop, so registration is attempted at most once per service instance
            // even when some requests failed.
            listening = true;
        }
        if (best != null) {
            setLocation(best);
        } else {
            setDefault();
        }
    }

    private void setLocation(Location location) {
        Constant.LATITUDE = location.getLatitude();
        Constant.LONGGITUDE = location.getLongitude();
        // Latitude and longitude are updated even when no city can be matched.
        JSONObject city = nearestCity(location.getLatitude(), location.getLongitude());
        if (city != null) {
            Constant.CITY = city.optString("city");
        }
    }

    private void setDefault() {
        // The first entry of the asset array serves as the default city.
        JSONObject city = cities.optJSONObject(0);
        if (city != null) {
            Constant.CITY = city.optString("city");
            // optDouble returns NaN for a missing key.
            Constant.LATITUDE = city.optDouble("lat");
            Constant.LONGGITUDE = city.optDouble("lng");
        }
    }

    /**
     * 离给定坐标最近的城市中心
     */
    private JSONObject nearestCity(double lat, double lng) {
        JSONObject nearest = null;
        double min = Double.MAX_VALUE;
        for (int i = 0; i < cities.length(); i++) {
            JSONObject city = cities.optJSONObject(i);
            double dLat = city.optDouble("lat") - lat;
            // Approximates squared distance on a flat projection, scaling the longitude difference
            // by cos(latitude). For example, at latitude 60 the factor is 0.5, so a city 2° east
            // scores 1.0, the same as a city 1° north.
            double dLng = (city.optDouble("lng") - lng) * Math.cos(Math.toRadians(lat));
            double d = dLat * dLat + dLng * dLng;
            // Strict < keeps the earlier city on a tie; a city with missing coordinates gives NaN,
            // which never compares as less.
            if (d < min) {
                min = d;
                nearest = city;
            }
        }
        return nearest;
    }

    private String readAsset(String fileName) throws IOException {
        // Reads the whole asset into memory and decodes it as UTF-8; the stream is closed in
        // finally even if reading fails.
        InputStream in = getAssets().open(fileName);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
