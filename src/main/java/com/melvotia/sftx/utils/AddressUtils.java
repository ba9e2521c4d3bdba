/*
 * Loads the province, city and district tree from an asset once per instance and returns name
 * lists for cascading pickers. Lookups walk the JSON arrays by exact name: getCities finds the
 * province, and getDistricts finds the province and then the city inside it. Unknown names or a
 * failed load give empty lists rather than null.
 */
package com.melvotia.sftx.utils;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * 省市区数据，读自 assets/address.json：
 * [{"name":省,"code":..,"city":[{"name":市,"code":..,"area":[{"name":区,"code":..}...]}...]}...]
 */
public class AddressUtils {

    private static final String ADDRESS_FILE = "address.json";

    /**
     * Never null after construction; a failed load leaves an empty array.
     */
    private JSONArray provinces;

    public AddressUtils(Context context) {
        try {
            provinces = new JSONArray(readAsset(context, ADDRESS_FILE));
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            // This fallback keeps every query working, each returning an empty list.
            provinces = new JSONArray();
        }
    }

    /**
     * 所有省份
     */
    public ArrayList<String> getProvinces() {
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < provinces.length(); i++) {
            // Missing names become empty strings, and the list keeps the file's order.
            list.add(provinces.optJSONObject(i).optString("name"));
        }
        return list;
    }

    /**
     * 某省的所有城市
     */
    public ArrayList<String> getCities(String province) {
        ArrayList<String> list = new ArrayList<>();
        JSONArray cities = citiesOf(province);
        for (int i = 0; i < cities.length(); i++) {
            list.add(cities.optJSONObject(i).optString("name"));
        }
        return list;
    }

    /**
     * 某省某市的所有区县
     */
    public ArrayList<String> getDistricts(String province, String city) {
        ArrayList<String> list = new ArrayList<>();
        JSONArray cities = citiesOf(province);
        for (int i = 0; i < cities.length(); i++) {
            JSONObject c = cities.optJSONObject(i);
            // Exact, case-sensitive match; the first city with that name wins and the loop stops.
            if (c.optString("name").equals(city)) {
                JSONArray areas = c.optJSONArray("area");
                // A city with no area array gives an empty list.
                if (areas != null) {
                    for (int j = 0; j < areas.length(); j++) {
                        list.add(areas.optJSONObject(j).optString("name"));
                    }
                }
                break;
            }
        }
        return list;
    }

    /**
     * Returns the province's city array, or a new empty array when the province is unknown or has
     * no city key, so callers can loop without null checks.
     */
    private JSONArray citiesOf(String province) {
        for (int i = 0; i < provinces.length(); i++) {
            JSONObject p = provinces.optJSONObject(i);
            if (p.optString("name").equals(province)) {
                JSONArray cities = p.optJSONArray("city");
                return cities == null ? new JSONArray() : cities;
            }
        }
        return new JSONArray();
    }

    private static String readAsset(Context context, String fileName) throws IOException {
        // Reads the whole asset as UTF-8; the stream is closed even when reading throws.
        InputStream in = context.getAssets().open(fileName);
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
