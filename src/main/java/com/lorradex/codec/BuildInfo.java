package com.lorradex.codec;

import android.text.TextUtils;

import com.lorradex.net.Response;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;

/**
 * Reads a settings body that comes as bytes. The settings server sends the document either as an
 * octet-stream of its own bytes (gzip-compressed, as the SDK's stats uploads are), or as a JSON
 * cypher envelope that SettingsResponseCallback opens with the encrypt service.
 */
public final class BuildInfo {

    // True when the body is an octet-stream with bytes to decode.
    public static boolean isEncrypted(Response response) {
        if (response == null) {
            return false;
        }
        byte[] bytes = response.getBytes();
        String type = response.getHeader("Content-Type");
        return bytes != null && bytes.length > 0
                && !TextUtils.isEmpty(type) && type.startsWith("application/octet-stream");
    }

    // Gzip bytes are inflated first; the text is UTF-8. A broken gzip stream throws.
    public static String decodeBytes(byte[] bytes) throws IOException {
        if (bytes == null) {
            return null;
        }
        byte[] raw = bytes;
        if (bytes.length >= 2 && (bytes[0] & 0xff) == 0x1f && (bytes[1] & 0xff) == 0x8b) {
            GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(bytes));
            ByteArrayOutputStream out = new ByteArrayOutputStream(bytes.length * 4);
            try {
                byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
            } finally {
                in.close();
            }
            raw = out.toByteArray();
        }
        return new String(raw, StandardCharsets.UTF_8);
    }
}
