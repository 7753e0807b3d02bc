// Stand-in for the animation engine's image asset (behind com.lorradex.pp): one entry of a
// composition's "assets" list that names an image (id, size, folder "u", file "p"). The engine's
// members are called by short names: d() is the id, sz() the folder, oa() the file name and q()
// the image reference, here the file name as written.
package com.lorradex.pp;

import org.json.JSONObject;

public class LottieImageAsset {
    public final String id;
    public final int width;
    public final int height;
    public final String dirName;
    public final String fileName;

    public LottieImageAsset(String id, int width, int height, String dirName, String fileName) {
        this.id = id;
        this.width = width;
        this.height = height;
        this.dirName = dirName;
        this.fileName = fileName;
    }

    /** The asset for an "assets" entry, or null when the entry is no image (a precomposition). */
    static LottieImageAsset fromJson(JSONObject json) {
        if (json == null || !json.has("p") || json.has("layers")) {
            return null;
        }
        return new LottieImageAsset(json.optString("id"), json.optInt("w"), json.optInt("h"),
                json.optString("u"), json.optString("p"));
    }

    public String d() {
        return id;
    }

    public String sz() {
        return dirName;
    }

    public String oa() {
        return fileName;
    }

    public String q() {
        return fileName;
    }
}
