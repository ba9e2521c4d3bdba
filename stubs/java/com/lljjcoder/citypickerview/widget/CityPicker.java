// Stand-in for crazyandcoder's citypickerview (com.lljjcoder.citypickerview), not the real library.
package com.lljjcoder.citypickerview.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Picks a province, city and district from the app's asset address.json
 * ([{"name","code","city":[{"name","code","area":[{"name","code"}]}]}]) in a dialog with three
 * lists side by side. Confirm reports province, city, district and the district's code (the
 * city's when only province and city are shown); cancel reports onCancel.
 */
public class CityPicker {

    private static final String ADDRESS_FILE = "address.json";

    private final Context context;
    private final Builder config;
    private OnCityItemClickListener listener;
    private JSONArray provinces = new JSONArray();
    private int provinceIndex;
    private int cityIndex;
    private int districtIndex;

    public interface OnCityItemClickListener {
        void onSelected(String... citySelected);

        void onCancel();
    }

    private CityPicker(Builder builder) {
        this.context = builder.context;
        this.config = builder;
        try {
            provinces = new JSONArray(readAsset(context));
        } catch (IOException | JSONException e) {
            provinces = new JSONArray();
        }
        provinceIndex = Math.max(0, indexOf(provinces, builder.province));
        cityIndex = Math.max(0, indexOf(cities(), builder.city));
        districtIndex = 0;
    }

    public void setOnCityItemClickListener(OnCityItemClickListener listener) {
        this.listener = listener;
    }

    public void show() {
        // The library slides three wheels up in a popup at the bottom of the screen; this stub
        // shows an AlertDialog with three plain ListViews instead. An item counts as chosen only
        // when it is tapped, not when it is scrolled to.
        LinearLayout lists = new LinearLayout(context);
        lists.setOrientation(LinearLayout.HORIZONTAL);
        final ListView provinceList = newList(lists);
        final ListView cityList = newList(lists);
        final ListView districtList = newList(lists);
        if (config.onlyShowProvinceAndCity) {
            districtList.setVisibility(View.GONE);
        }
        final NamesAdapter provinceAdapter = new NamesAdapter(0);
        final NamesAdapter cityAdapter = new NamesAdapter(1);
        final NamesAdapter districtAdapter = new NamesAdapter(2);
        provinceList.setAdapter(provinceAdapter);
        cityList.setAdapter(cityAdapter);
        districtList.setAdapter(districtAdapter);
        provinceList.setSelection(provinceIndex);
        cityList.setSelection(cityIndex);
        districtList.setSelection(districtIndex);
        provinceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                provinceIndex = position;
                cityIndex = 0;
                districtIndex = 0;
                provinceAdapter.notifyDataSetChanged();
                cityAdapter.notifyDataSetChanged();
                districtAdapter.notifyDataSetChanged();
            }
        });
        cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                cityIndex = position;
                districtIndex = 0;
                cityAdapter.notifyDataSetChanged();
                districtAdapter.notifyDataSetChanged();
            }
        });
        districtList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                districtIndex = position;
                districtAdapter.notifyDataSetChanged();
            }
        });

        TextView title = new TextView(context);
        title.setText(config.title);
        title.setGravity(Gravity.CENTER);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        title.setPadding(0, dp(12), 0, dp(12));
        title.setTextColor(parseColor(config.titleTextColor, Color.BLACK));
        title.setBackgroundColor(parseColor(config.titleBackgroundColor, Color.WHITE));

        AlertDialog dialog = new AlertDialog.Builder(context)
                .setCustomTitle(title)
                .setView(lists)
                .setCancelable(false)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (listener != null) {
                            listener.onCancel();
                        }
                    }
                })
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        report();
                    }
                })
                .create();
        dialog.show();
        TextView cancel = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        TextView confirm = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if (cancel != null) {
            cancel.setTextColor(parseColor(config.cancelTextColor, Color.BLACK));
        }
        if (confirm != null) {
            confirm.setTextColor(parseColor(config.confirmTextColor, Color.BLACK));
        }
    }

    private void report() {
        if (listener == null) {
            return;
        }
        JSONObject province = provinces.optJSONObject(provinceIndex);
        JSONObject city = cities().optJSONObject(cityIndex);
        JSONObject district = config.onlyShowProvinceAndCity ? null : districts().optJSONObject(districtIndex);
        String code = district != null ? district.optString("code") : city != null ? city.optString("code") : "";
        listener.onSelected(name(province), name(city), name(district), code);
    }

    private JSONArray cities() {
        JSONObject province = provinces.optJSONObject(provinceIndex);
        JSONArray list = province == null ? null : province.optJSONArray("city");
        return list == null ? new JSONArray() : list;
    }

    private JSONArray districts() {
        JSONObject city = cities().optJSONObject(cityIndex);
        JSONArray list = city == null ? null : city.optJSONArray("area");
        return list == null ? new JSONArray() : list;
    }

    private JSONArray level(int level) {
        return level == 0 ? provinces : level == 1 ? cities() : districts();
    }

    private int selected(int level) {
        return level == 0 ? provinceIndex : level == 1 ? cityIndex : districtIndex;
    }

    private static String name(JSONObject item) {
        return item == null ? "" : item.optString("name");
    }

    private static int indexOf(JSONArray list, String name) {
        if (name == null) {
            return -1;
        }
        for (int i = 0; i < list.length(); i++) {
            if (name.equals(name(list.optJSONObject(i)))) {
                return i;
            }
        }
        return -1;
    }

    private ListView newList(LinearLayout parent) {
        ListView list = new ListView(context);
        // visibleItemsCount only sets each list's height here: half of 48dp per item, with at
        // least 3 items, so 5 gives 120dp. In the library it is the number of rows the wheel
        // shows.
        parent.addView(list, new LinearLayout.LayoutParams(0, dp(48) * Math.max(3, config.visibleItemsCount) / 2, 1f));
        return list;
    }

    private int dp(int value) {
        return (int) (value * context.getResources().getDisplayMetrics().density);
    }

    private static int parseColor(String color, int fallback) {
        try {
            return color == null ? fallback : Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }

    private static String readAsset(Context context) throws IOException {
        InputStream in = context.getAssets().open(ADDRESS_FILE);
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

    private class NamesAdapter extends BaseAdapter {
        private final int level;

        NamesAdapter(int level) {
            this.level = level;
        }

        @Override
        public int getCount() {
            return level(level).length();
        }

        @Override
        public Object getItem(int position) {
            return name(level(level).optJSONObject(position));
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
            tv.setText((String) getItem(position));
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, config.textSize);
            tv.setGravity(Gravity.CENTER);
            tv.setPadding(0, dp(config.itemPadding), 0, dp(config.itemPadding));
            boolean isSelected = position == selected(level);
            tv.setTextColor(isSelected ? config.textColor : Color.GRAY);
            tv.setBackgroundColor(isSelected ? 0x22000000 : Color.TRANSPARENT);
            return tv;
        }
    }

    public static class Builder {
        private final Context context;
        private int textSize = 18;
        private int textColor = Color.BLACK;
        private String title = "选择地区";
        private String titleBackgroundColor = "#E9E9E9";
        private String titleTextColor = "#585858";
        private String confirmTextColor = "#0000FF";
        private String cancelTextColor = "#000000";
        private String province;
        private String city;
        private int visibleItemsCount = 5;
        private int itemPadding = 5;
        private boolean onlyShowProvinceAndCity;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder textSize(int textSize) {
            this.textSize = textSize;
            return this;
        }

        public Builder textColor(int textColor) {
            this.textColor = textColor;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        /** The dimmed backdrop behind the picker; a plain dialog has its own. */
        public Builder backgroundPop(int color) {
            // The color is dropped; nothing here stores or uses it.
            return this;
        }

        public Builder titleBackgroundColor(String color) {
            this.titleBackgroundColor = color;
            return this;
        }

        public Builder titleTextColor(String color) {
            this.titleTextColor = color;
            return this;
        }

        public Builder confirTextColor(String color) {
            this.confirmTextColor = color;
            return this;
        }

        public Builder cancelTextColor(String color) {
            this.cancelTextColor = color;
            return this;
        }

        public Builder province(String province) {
            this.province = province;
            return this;
        }

        public Builder city(String city) {
            this.city = city;
            return this;
        }

        /** Wheels only: the lists neither loop nor need to. */
        public Builder provinceCyclic(boolean cyclic) {
            return this;
        }

        /**
         * cityCyclic and districtCyclic drop their argument too, while in the library each sets
         * whether that wheel wraps around.
         */
        public Builder cityCyclic(boolean cyclic) {
            return this;
        }

        public Builder districtCyclic(boolean cyclic) {
            return this;
        }

        public Builder visibleItemsCount(int count) {
            this.visibleItemsCount = count;
            return this;
        }

        public Builder itemPadding(int padding) {
            this.itemPadding = padding;
            return this;
        }

        public Builder onlyShowProvinceAndCity(boolean only) {
            this.onlyShowProvinceAndCity = only;
            return this;
        }

        public CityPicker build() {
            return new CityPicker(this);
        }
    }
}
