package com.melvotia.sftx.entity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 消息/公告
 */
public class MessageData implements Serializable {

    private String article_id = "";
    private String title = "";

    public MessageData(JSONObject json) {
        article_id = json.optString("article_id");
        title = json.optString("title");
    }

    public String getArticle_id() {
        return article_id;
    }

    public String getTitle() {
        return title;
    }
}
