/*
 * Turns raw show fields into a normalized ShowKey whose key is an MD5 digest of the four parts
 * joined with underscores. The component id and page name are trimmed, with blank values becoming
 * a single space. The numeric show id becomes its decimal string. The template name is trimmed,
 * and a trailing "Tab-<digits>" is cut down to that suffix.
 */
package com.lorradex.tracking;

import android.text.TextUtils;

import com.lorradex.meta.ClassMeta;
import com.lorradex.hls.HexDigest;

@ClassMeta(meta = {0, 1, 339, 144})
public final class ShowRecords {
    public static ShowKey create(String loadComponentId, int showId, String sPageName, String sTName) {
        return new ShowKey(nonBlank(loadComponentId), String.valueOf(showId), nonBlank(sPageName), stripTrailingMarker(sTName));
    }

    // Null, empty and whitespace-only input all map to " ", so no part of the joined key is ever
    // empty.
    private static String nonBlank(String value) {
        if (TextUtils.isEmpty(value)) {
            return " ";
        }
        String trimmed = value.trim();
        return TextUtils.isEmpty(trimmed) ? " " : trimmed;
    }

    // A name ending in "Tab-<digits>" is reduced to that suffix; anything else is returned trimmed.
    private static String stripTrailingMarker(String value) {
        if (TextUtils.isEmpty(value)) {
            return " ";
        }
        String trimmed = value.trim();
        if (TextUtils.isEmpty(trimmed)) {
            return " ";
        }
        int end = trimmed.length();
        int i = end - 1;
        while (i >= 0) {
            char ch = trimmed.charAt(i);
            // 48 to 57 are the character codes of '0' to '9'; the loop walks back over trailing
            // digits.
            if (ch < 48 || ch > 57) {
                break;
            }
            i--;
        }
        int digitStart = i + 1;
        // No trailing digits means the name is kept trimmed, e.g. "HomeTab" stays unchanged.
        if (digitStart == end) {
            return trimmed;
        }
        // Fewer than four characters before the digits leaves no room for "Tab-".
        if (digitStart < 4) {
            return trimmed;
        }
        if (trimmed.charAt(digitStart - 1) != '-') {
            return trimmed;
        }
        if (trimmed.charAt(digitStart - 2) != 'b') {
            return trimmed;
        }
        if (trimmed.charAt(digitStart - 3) != 'a') {
            return trimmed;
        }
        if (trimmed.charAt(digitStart - 4) != 'T') {
            return trimmed;
        }
        // "mainTab-12" has its digits starting at index 8, indices 4 to 7 read "Tab-", and the
        // result is "Tab-12".
        return trimmed.substring(digitStart - 4);
    }

    @ClassMeta(meta = {0, 1, 339, 160})
    public static final class ShowKey {
        public final String loadComponentId;
        public final String showId;
        public final String pageName;
        public final String templateName;
        public final String key;

        public ShowKey(String loadComponentId, String showId, String pageName, String templateName) {
            this.loadComponentId = loadComponentId;
            this.showId = showId;
            this.pageName = pageName;
            this.templateName = templateName;
            // The key is computed once here from the normalized parts, so equal inputs after
            // normalization always produce the same key.
            this.key = HexDigest.md5(loadComponentId + "_" + showId + "_" + pageName + "_" + templateName);
        }

        public String getKey() {
            return key;
        }
    }
}
