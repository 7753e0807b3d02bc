/*
 * Contract for reporting errors, result details with price, and JSON payloads, each JSON call
 * carrying a force flag.
 */
package com.lorradex.config2;

import org.json.JSONObject;

public interface ReportCallback {
  void reportError(String adId, String threadName, String errorMsg);
  void reportResult(boolean ret, String adId, String cacheId, String platId, String adspotId, String unit, String price);
  void reportJson(boolean force, JSONObject jo);
  void reportJsonError(boolean force, JSONObject jo);
}
