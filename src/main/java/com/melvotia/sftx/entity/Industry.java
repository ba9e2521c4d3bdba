package com.melvotia.sftx.entity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 行业分类
 */
public class Industry implements Serializable {

    private String id = "";
    private String name = "";

    public Industry(JSONObject json) {
        id = json.optString("id");
        name = json.optString("name");
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
