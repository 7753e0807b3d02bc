/*
 * Produces lowercase hex text: md5 hashes a string's UTF-8 bytes, then passes the digest to toHex,
 * which writes two characters per byte using HEX_DIGITS.
 */
package com.lorradex.hls;

import java.security.MessageDigest;

import com.lorradex.meta.ClassMeta;

@ClassMeta(value = {0x0, 0x1, 0x63e, 0x8})
public class HexDigest {
    public static final char[] HEX_DIGITS = new char[]{
            '0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
    };

    public static String md5(String text) {
        try {
            // Null or empty input returns null rather than the digest of zero bytes. Any failure
            // while hashing or encoding also returns null.
            if (text == null || text.length() == 0) {
                return null;
            }
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(text.getBytes("UTF-8"));
            return toHex(digest.digest());
        } catch (Throwable unused) {
            return null;
        }
    }

    public static String toHex(byte[] bytes) {
        if (bytes != null) {
            return toHex(bytes, 0, bytes.length);
        }
        throw new NullPointerException("bytes is null");
    }

    public static String toHex(byte[] bytes, int offset, int length) {
        if (bytes == null) {
            throw new NullPointerException("bytes is null");
        } else if (offset < 0 || offset + length > bytes.length) {
            throw new IndexOutOfBoundsException();
        } else {
            char[] chars = new char[(length * 2)];
            int i = 0;
            int pos = 0;
            while (i < length) {
                // Masking with 255 removes sign extension, so b is in 0..255 and b >> 4 stays in
                // 0..15.
                int b = bytes[i + offset] & 255;
                int next = pos + 1;
                // The high nibble comes first. For byte 0xA7 (-89), b is 167, 167 >> 4 is 10,
                // giving 'a', and 167 & 0xf is 7, giving '7'.
                chars[pos] = HEX_DIGITS[b >> 4];
                pos = next + 1;
                chars[next] = HEX_DIGITS[b & 0xf];
                i++;
            }
            return new String(chars, 0, length * 2);
        }
    }
}
