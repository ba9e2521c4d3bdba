/*
 * Wraps a private SharedPreferences file for string and boolean values; every write goes through
 * apply.
 */
package com.melvotia.sftx.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 工具类，默认文件为 "sanfentianxia"
 */
public class SPUtils {

    private static final String SP_NAME = "sanfentianxia";

    private SharedPreferences sp;

    /**
     * 默认文件的实例
     */
    public static SPUtils share() {
        // Returns a new wrapper on each call; the platform caches the underlying preferences
        // object per file name.
        return new SPUtils(SP_NAME);
    }

    public SPUtils(String spName) {
        sp = Utils.getContext().getSharedPreferences(spName, Context.MODE_PRIVATE);
    }

    public void put(String key, String value) {
        // apply updates memory at once and writes to disk in the background, so a read right after
        // this sees the new value.
        sp.edit().putString(key, value).apply();
    }

    public void put(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    /**
     * 读取字符串，没有时返回 ""
     */
    public String getString(String key) {
        return getString(key, "");
    }

    public String getString(String key, String defaultValue) {
        return sp.getString(key, defaultValue);
    }

    /**
     * 读取布尔值，没有时返回 false
     */
    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return sp.getBoolean(key, defaultValue);
    }

    /**
     * 清除所有数据
     */
    public void clear() {
        // Removes every key in this file, including keys not written through this class.
        sp.edit().clear().apply();
    }
}
