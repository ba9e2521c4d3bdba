package com.melvotia.sftx.entity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 开店图片
 */
public class OpenShopImageData implements Serializable {

    private String id = "";
    private String image_url = "";

    public OpenShopImageData() {
    }

    public OpenShopImageData(JSONObject json) {
        id = json.optString("id");
        image_url = json.optString("image_url");
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }
}
