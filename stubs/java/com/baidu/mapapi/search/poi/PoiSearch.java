// Stand-in for the Baidu map SDK's search (com.baidu.mapapi.search), not the real one.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches the stand-in's own small table of places: those of the option's city whose name,
 * address or city holds the keyword, one page at a time. The answer goes to the listener on the
 * main thread.
 */
public class PoiSearch {

    /** city, name, address, latitude, longitude */
    private static final Object[][] PLACES = {
            {"北京市", "天安门", "北京市东城区东长安街", 39.908823, 116.397470},
            {"北京市", "北京站", "北京市东城区毛家湾胡同甲13号", 39.902780, 116.427150},
            {"北京市", "王府井步行街", "北京市东城区王府井大街", 39.914630, 116.410280},
            {"北京市", "中关村广场", "北京市海淀区中关村大街", 39.983900, 116.316300},
            {"北京市", "北京南站", "北京市丰台区永外大街车站路12号", 39.865000, 116.378900},
            {"上海市", "人民广场", "上海市黄浦区人民大道", 31.232400, 121.475900},
            {"上海市", "南京东路步行街", "上海市黄浦区南京东路", 31.238000, 121.482000},
            {"上海市", "上海虹桥站", "上海市闵行区申贵路1500号", 31.194300, 121.320400},
            {"上海市", "陆家嘴", "上海市浦东新区陆家嘴环路", 31.239700, 121.499900},
            {"广州市", "广州塔", "广州市海珠区阅江西路222号", 23.106400, 113.324500},
            {"广州市", "广州南站", "广州市番禺区石壁街道", 22.988000, 113.269000},
            {"广州市", "北京路步行街", "广州市越秀区北京路", 23.125600, 113.269600},
            {"深圳市", "深圳北站", "深圳市龙华区致远中路28号", 22.609600, 114.029500},
            {"深圳市", "华强北", "深圳市福田区华强北路", 22.546600, 114.085200},
            {"深圳市", "世界之窗", "深圳市南山区深南大道9037号", 22.535700, 113.973800},
            {"杭州市", "西湖", "杭州市西湖区龙井路1号", 30.242900, 120.148200},
            {"杭州市", "杭州东站", "杭州市上城区天城路1号", 30.290600, 120.212600},
            {"杭州市", "武林广场", "杭州市拱墅区武林广场", 30.271300, 120.163800},
            {"济南市", "泉城广场", "济南市历下区泺源大街", 36.661600, 117.019800},
            {"济南市", "济南西站", "济南市槐荫区齐州路", 36.669500, 116.890700},
            {"济南市", "大明湖", "济南市历下区大明湖路271号", 36.675300, 117.022000},
            {"济宁市", "济宁站", "济宁市任城区火车站路", 35.399100, 116.575500},
            {"济宁市", "太白楼", "济宁市任城区太白楼中路", 35.410100, 116.590200},
            {"济宁市", "济宁市人民政府", "济宁市任城区洸河路3号", 35.414900, 116.587200},
            {"济宁市", "曲阜三孔", "济宁市曲阜市南马道街", 35.596300, 116.991100},
    };

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetPoiSearchResultListener listener;
    private boolean destroyed;

    private PoiSearch() {
    }

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    /**
     * Matches against the fixed PLACES table without any network request, unlike the Baidu SDK,
     * which asks Baidu's online search service.
     */
    public boolean searchInCity(PoiCitySearchOption option) {
        if (destroyed || option == null || option.mCity == null || option.mKeyword == null) {
            return false;
        }
        String city = bareCity(option.mCity);
        String keyword = option.mKeyword.trim();
        List<PoiInfo> found = new ArrayList<>();
        for (Object[] place : PLACES) {
            String placeCity = (String) place[0];
            String name = (String) place[1];
            String address = (String) place[2];
            if (!bareCity(placeCity).equals(city)) {
                continue;
            }
            if (name.contains(keyword) || address.contains(keyword)
                    || bareCity(placeCity).contains(bareCity(keyword))) {
                PoiInfo info = new PoiInfo();
                info.name = name;
                info.address = address;
                info.city = placeCity;
                // The uid is a hash of city and name, not an identifier from Baidu's service, so
                // the SDK's detail lookups cannot resolve it.
                info.uid = "standin-" + Math.abs((placeCity + name).hashCode());
                info.location = new LatLng((Double) place[3], (Double) place[4]);
                found.add(info);
            }
        }
        int capacity = option.mPageCapacity > 0 ? option.mPageCapacity : 10;
        int from = Math.max(0, option.mPageNum) * capacity;
        List<PoiInfo> page = null;
        if (from < found.size()) {
            page = new ArrayList<>(found.subList(from, Math.min(found.size(), from + capacity)));
        }
        // The result carries no error code, unlike the Baidu SDK, where PoiResult inherits an
        // error field; an empty page shows up here only as a null list.
        final PoiResult result = new PoiResult(page);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onGetPoiResult(result);
                }
            }
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }

    private static String bareCity(String city) {
        String c = city.trim();
        return c.endsWith("市") ? c.substring(0, c.length() - 1) : c;
    }
}
