package com.lorradex.config;

/**
 * The window of a feature rule: its length (time) and bucket width (bucketSize), both in seconds,
 * and how often it is refreshed (updateTime).
 */
public class FeatureRule {
    public String type;
    public long time;
    public long bucketSize;
    public long updateTime;

    public void setType(String type) {
        this.type = type;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getBucketSize() {
        return bucketSize;
    }

    public void setBucketSize(long bucketSize) {
        this.bucketSize = bucketSize;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}
