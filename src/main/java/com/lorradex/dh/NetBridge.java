/*
 * Routes network requests through a bridge fetched from BridgeRegistry. Call id 1 rewrites URLs
 * and adds headers, and ids 2 and 3 pass encoded event bodies. With no bridge, the input URL is
 * returned unchanged or the event is dropped.
 */
package com.lorradex.dh;

import android.text.TextUtils;

import com.lorradex.crypto.BodyEncoder;
import com.lorradex.meta.ClassMeta;
import com.lorradex.lpr.BridgeRegistry;
import com.lorradex.net.RequestBuilder;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

@ClassMeta(value = {0, 1, 1502, 8})
public final class NetBridge extends BaseBridge {
    public static Bridge host = null;

    @Override
    public String getName() {
        return "net";
    }

    public static String resolveUrl(RequestBuilder requestBuilder, String str) {
        Map map;
        Bridge bridge = BridgeRegistry.getBridge("");
        // The bridge result is expected to be a Map. An empty or absent "url" keeps the original,
        // and each entry of a "header" map is added to the builder through appendField.
        if (bridge == null || (map = (Map) bridge.call(1, str)) == null) {
            return str;
        }
        String str2 = (String) map.get("url");
        if (!TextUtils.isEmpty(str2)) {
            str = str2;
        }
        Map map2 = (Map) map.get("header");
        if (map2 != null) {
            // Header values are cast to String, so a non-string value throws ClassCastException
            // out of resolveUrl, which has no catch.
            for (String str3 : (Set<String>) map2.keySet()) {
                requestBuilder.appendField(str3, (String) map2.get(str3));
            }
        }
        return str;
    }

    public static void logEvent(JSONObject jSONObject, int i) {
        try {
            Bridge bridge = BridgeRegistry.getBridge("");
            if (bridge != null) {
                // The body sent is BodyEncoder's encoding of the JSON text, paired with the
                // caller's type code. A null event throws inside the try and is dropped silently.
                String obj = BodyEncoder.encode(jSONObject.toString()).toString();
                HashMap hashMap = new HashMap();
                hashMap.put("body", obj);
                hashMap.put("type", i);
                bridge.call(2, hashMap);
            }
        } catch (Throwable unused) {
        }
    }

    // Same payload shape as logEvent, but sent with call id 3, and a null event is skipped before
    // encoding.
    public static void reportEvent(JSONObject jSONObject, int i) {
        try {
            Bridge bridge = BridgeRegistry.getBridge("");
            if (bridge != null && jSONObject != null) {
                String obj = BodyEncoder.encode(jSONObject.toString()).toString();
                HashMap hashMap = new HashMap();
                hashMap.put("body", obj);
                hashMap.put("type", i);
                bridge.call(3, hashMap);
            }
        } catch (Throwable unused) {
        }
    }
}
