// Stand-in for the Baidu map SDK's search (com.baidu.mapapi.search), not the real one.
package com.baidu.mapapi.search.poi;

/**
 * Indoor places; the stand-in's search never asks for them.
 */
public class PoiIndoorResult {
}
