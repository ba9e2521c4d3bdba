// Stand-in for the Baidu map SDK's search (com.baidu.mapapi.search), not the real one.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;

import java.util.List;

/**
 * One page of a POI search.
 */
public class PoiResult {

    private final List<PoiInfo> pois;

    PoiResult(List<PoiInfo> pois) {
        this.pois = pois;
    }

    /**
     * The places of this page, or null when the page holds none (as the SDK answers "not found").
     */
    public List<PoiInfo> getAllPoi() {
        return pois;
    }
}
