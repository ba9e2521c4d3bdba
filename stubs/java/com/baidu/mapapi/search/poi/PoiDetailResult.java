// Stand-in for the Baidu map SDK's search (com.baidu.mapapi.search), not the real one.
package com.baidu.mapapi.search.poi;

/**
 * Details of one place; the stand-in's search never asks for them.
 */
public class PoiDetailResult {
}
