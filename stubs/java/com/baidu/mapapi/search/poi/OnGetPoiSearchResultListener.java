// Stand-in for the Baidu map SDK's search (com.baidu.mapapi.search), not the real one.
package com.baidu.mapapi.search.poi;

public interface OnGetPoiSearchResultListener {
    void onGetPoiResult(PoiResult poiResult);

    void onGetPoiDetailResult(PoiDetailResult poiDetailResult);

    void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult);
}
