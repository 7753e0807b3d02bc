// Stand-in for the animation engine's composition (behind com.lorradex.pp): an animation read from
// its JSON, keeping its size ("w", "h") and its image assets in order. It renders no layers: the
// view shows the assets' bitmaps.
package com.lorradex.pp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class LottieComposition {
    public final int width;
    public final int height;
    public final Map<String, LottieImageAsset> images;

    public LottieComposition(int width, int height, Map<String, LottieImageAsset> images) {
        this.width = width;
        this.height = height;
        this.images = Collections.unmodifiableMap(images);
    }

    /** The composition of an animation's JSON, or null when json is null. */
    public static LottieComposition fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        Map<String, LottieImageAsset> images = new LinkedHashMap<>();
        JSONArray assets = json.optJSONArray("assets");
        if (assets != null) {
            for (int i = 0; i < assets.length(); i++) {
                LottieImageAsset asset = LottieImageAsset.fromJson(assets.optJSONObject(i));
                if (asset != null) {
                    images.put(asset.id, asset);
                }
            }
        }
        return new LottieComposition(json.optInt("w"), json.optInt("h"), images);
    }

    /** The composition of an animation's JSON text, or null when the text is no JSON object. */
    public static LottieComposition fromJsonString(String text) {
        try {
            return text != null ? fromJson(new JSONObject(text)) : null;
        } catch (JSONException e) {
            return null;
        }
    }

    public Map<String, LottieImageAsset> getImages() {
        return images;
    }
}
