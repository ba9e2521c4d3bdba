/*
 * Parses a JSON array string into a typed list with Gson, converting one element at a time.
 */
package com.melvotia.sftx.utils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;

/**
 * Gson 解析工具类
 */
public class GsonUtil {

    private GsonUtil() {
    }

    /**
     * 把 JSON 数组字符串解析成对象列表，空字符串得到空列表
     */
    public static <T> List<T> parseJsonArrayWithGson(String jsonData, Class<T> type) {
        List<T> result = new ArrayList<>();
        // Null or empty input returns an empty list.
        if (EmptyUtils.isEmpty(jsonData)) {
            return result;
        }
        Gson gson = new Gson();
        JsonArray array = gson.fromJson(jsonData, JsonArray.class);
        // fromJson gives null for blank input such as "  ", which also ends in an empty list;
        // malformed JSON throws from fromJson.
        if (array == null) {
            return result;
        }
        for (JsonElement element : array) {
            result.add(gson.fromJson(element, type));
        }
        return result;
    }
}
