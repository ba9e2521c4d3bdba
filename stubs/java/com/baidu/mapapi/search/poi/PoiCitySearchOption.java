// Stand-in for the Baidu map SDK's search (com.baidu.mapapi.search), not the real one.
package com.baidu.mapapi.search.poi;

/**
 * What to search for: a keyword in a city, one page (numbered from 0) of a given size.
 */
public class PoiCitySearchOption {

    String mCity;
    String mKeyword;
    int mPageNum = 0;
    int mPageCapacity = 10;

    public PoiCitySearchOption city(String city) {
        this.mCity = city;
        return this;
    }

    public PoiCitySearchOption keyword(String keyword) {
        this.mKeyword = keyword;
        return this;
    }

    public PoiCitySearchOption pageNum(int pageNum) {
        this.mPageNum = pageNum;
        return this;
    }

    public PoiCitySearchOption pageCapacity(int pageCapacity) {
        this.mPageCapacity = pageCapacity;
        return this;
    }
}
