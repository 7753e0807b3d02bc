package com.lorradex.codec;

import android.text.TextUtils;

import com.lorradex.cache5.GzipUtils;
import com.lorradex.net.Response;

import java.nio.charset.StandardCharsets;

/**
 * Reads a settings body that comes as bytes. The settings server sends the document either as an
 * octet-stream of its own bytes (gzip-compressed, as the SDK's stats uploads are), or as a JSON
 * cypher envelope that SettingsResponseCallback opens with the encrypt service.
 */
public final class BuildInfo {

    // True when the body is an octet-stream with bytes to decode.
    public static boolean isEncrypted(Response response) {
        byte[] bytes = response.getBytes();
        String type = response.getHeader("Content-Type");
        return bytes != null && bytes.length > 0
                && !TextUtils.isEmpty(type) && type.startsWith("application/octet-stream");
    }

    // Gzip bytes are inflated first (null when the stream is broken); the text is UTF-8.
    public static String decodeBytes(byte[] bytes) {
        if (bytes.length >= 2 && (bytes[0] & 0xff) == 0x1f && (bytes[1] & 0xff) == 0x8b) {
            return GzipUtils.decompress(bytes);
        }
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
