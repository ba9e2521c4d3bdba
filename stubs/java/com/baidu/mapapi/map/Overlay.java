// Stand-in for the Baidu map SDK (com.baidu.mapapi), not the real one.
package com.baidu.mapapi.map;

/**
 * Something drawn on a map; remove() takes it off again.
 */
public abstract class Overlay {

    final BaiduMap map;

    Overlay(BaiduMap map) {
        this.map = map;
    }

    public void remove() {
        map.removeOverlay(this);
    }
}
