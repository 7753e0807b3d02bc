package com.lorradex.dg;

import com.lorradex.meta.ClassMeta;

@ClassMeta(value = {0, 1, 1140, 8})
public final class FileTypeChecker {
    // Returns 1 when the path (query string ignored) ends in ".json", else 0.
    public static int isJsonFile(String str) {
        if (str == null) {
            return 0;
        }
        int indexOf = str.indexOf(63);
        if (indexOf >= 0) {
            str = str.substring(0, indexOf);
        }
        return str.toLowerCase().endsWith(".json") ? 1 : 0;
    }
}
