// Stand-in for the Baidu map SDK (com.baidu.mapapi), not the real one.
package com.baidu.mapapi.map;

/**
 * Describes an overlay before it is added to a map.
 */
public abstract class OverlayOptions {

    abstract Overlay createOverlay(BaiduMap map);
}
