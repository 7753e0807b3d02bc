package com.lorradex.model;

/**
 * The app a download or deep-link ad is about, as parser.AppModelParser reads it from the ad's
 * "app" object. The id and url may be set afterwards (a download conversion sets them from its
 * DSL node).
 */
public class AppModel {
    public String id;
    public String url;
    public String appName;
    public String packageName;
    public String downloadUrl;
    public String iconUrl;
    public double score;
    public int commentNum;
    public long appSize;

    public void setId(String id) {
        this.id = id;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
