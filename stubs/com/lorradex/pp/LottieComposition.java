// Stand-in for the animation engine's composition (behind com.lorradex.pp): an animation read from
// its JSON, keeping its size ("w", "h"), frame rate and span ("fr", "ip", "op") and its image assets
// in order. It renders no layers: the view shows the assets' bitmaps.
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
    public final float frameRate;
    public final float startFrame;
    public final float endFrame;
    public final Map<String, LottieImageAsset> images;

    public LottieComposition(int width, int height, float frameRate, float startFrame, float endFrame,
                             Map<String, LottieImageAsset> images) {
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;
        this.startFrame = startFrame;
        this.endFrame = endFrame;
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
        return new LottieComposition(json.optInt("w"), json.optInt("h"), (float) json.optDouble("fr", 0),
                (float) json.optDouble("ip", 0), (float) json.optDouble("op", 0), images);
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

    /** Length in ms; 0 without a frame rate. */
    public long getDuration() {
        return frameRate > 0 ? (long) ((endFrame - startFrame) / frameRate * 1000) : 0;
    }
}
