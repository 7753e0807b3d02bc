/*
 * Mutable holder of request settings: the constructor sets app identity, and public fields hold
 * display, media, creative, category, region and listener data. Because fields are public, callers
 * may assign them directly or through setters, and several setters return this so calls can chain.
 * Lombok @Getter generates getters for annotated fields, but where a hand-written getter of the
 * same name exists, Lombok keeps that one.
 */
package com.lorradex.config2;

import com.lorradex.bridge.HandleBridge;
import com.lorradex.format.Format;
import com.lorradex.meta.ClassMeta;

import lombok.Getter;

@ClassMeta(value = {0, 1, 121, 21})
public class RequestConfig {
  // Starts false; set only through setPreloaded or direct assignment.
  public boolean preloaded = false;

  // Starts true, unlike most flags here, which default to false.
  public boolean visible = true;

  public String userAgent = null;

  public boolean closable = true;

  public String url = null;

  public HandleBridge getListener() {
    return listener;
  }

  public void setListener(HandleBridge listener) {
    this.listener = listener;
  }

  @Getter
  public String appId;
  @Getter
  public String appKey;
  @Getter
  public String pkgName;
  public String version;

  public String getVersion() {
    return version;
  }

  @Getter
  public String label;
  @Getter
  public int retryCount = 0;
  @Getter
  public Token token;
  // Only appId and appKey are set; every other field keeps its Java default or the initializers
  // above until assigned.
  public RequestConfig(String appId,String appKey){
    this.appId = appId;
    this.appKey = appKey;
  }

  // Stores the count as given, with no range check, and returns this for chaining.
  public RequestConfig setRetryCount(int retryCount) {
    this.retryCount = retryCount;
    return this;
  }

  @Getter
  public int width;
  @Getter
  public int height;
  @Getter
  public int duration;
  public boolean rewarded;
  @Getter
  public String campaignId;
  @Getter
  public String bidId;
  @Getter
  public String sourceUrl;
  @Getter
  public String signature;
  @Getter
  public String extra;
  public Format format;

  // Replaces any earlier format with the enum Format.fromValue returns for the raw int; returns
  // this for chaining.
  public RequestConfig setFormat(int format) {
    this.format = Format.fromValue(format);
    return this;
  }

  @Getter
  public String tag;

  public String getSubtitle() {
    return subtitle;
  }

  @Getter
  public String subtitle;
  @Getter
  public String iconUrl;
  @Getter
  public String imageUrl;
  @Getter
  public String deepLink;
  // Starts false; its setter returns void, so it cannot be chained.
  public boolean muted = false;

  public void setMuted(boolean muted) {
    this.muted = muted;
  }
  public boolean autoPlay;
  public String getCategory() {
    return category;
  }
  public RequestConfig setAutoPlay(boolean autoPlay) {
    this.autoPlay = autoPlay;
    return this;
  }
  @Getter
  public String category;

  public boolean getAutoPlay() {
    return autoPlay;
  }

  public RequestConfig setRewarded(boolean rewarded) {
    this.rewarded = rewarded;
    return this;
  }

  public boolean getRewarded() {
    return rewarded;
  }

  public String getRegion() {
    return region;
  }

  @Getter
  public String region;
  // Defaults to false and has no setter, so only direct assignment changes it.
  public boolean enabled;

  public boolean getEnabled(){
    return enabled;
  }

  public Format getFormat() {
    return format;
  }

  public boolean getPreloaded() {
    return preloaded;
  }

  public void setPreloaded(boolean preloaded) {
    this.preloaded = preloaded;
  }

  public boolean getVisible() {
    return visible;
  }

  public void setVisible(boolean visible) {
    this.visible = visible;
  }

  public boolean getClosable() {
    return closable;
  }

  public void setClosable(boolean closable) {
    this.closable = closable;
  }

  public String getUrl() {
    return url;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public String getUserAgent() {
    return userAgent;
  }

  public void setUserAgent(String userAgent) {
    this.userAgent = userAgent;
  }

  @Getter
  public HandleBridge listener;
  // Writes the field directly and returns nothing, unlike the chaining setters.
  public void setDeepLink(String dl){
    deepLink = dl;
  }
}
