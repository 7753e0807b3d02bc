/*
 * Converts between raw bytes and gzip data in memory: compress gzips any byte array, and
 * decompress gunzips one and decodes the result as UTF-8 text. Both return null on failure,
 * compress silently and decompress after logging the message.
 */
package com.lorradex.cache5;

import com.lorradex.meta.ClassMeta;
import com.lorradex.hls.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

@ClassMeta(ids = {
        0x00,
        0x01,
        0x5B,
        0x05
})
public class GzipUtils {

    public static byte[] compress(byte[] content) {
        byte[] result = null;
        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(content);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            GZIPOutputStream gzip = new GZIPOutputStream(baos);
            byte[] tmp = new byte[1024 * 4];
            int r;
            // A null content throws in the ByteArrayInputStream constructor and is caught, so
            // compress returns null; empty content still yields a valid gzip header and trailer.
            while ((r = bais.read(tmp, 0, tmp.length)) > 0) {
                gzip.write(tmp, 0, r);
            }
            // Closing gzip finishes deflation and writes the trailer, so it must happen before
            // toByteArray or the output would be truncated.
            gzip.close();
            bais.close();
            result = baos.toByteArray();
            baos.close();
        } catch (Exception e) {
        }
        return result;
    }

    public static String decompress(byte[] gzipBytes) {
        if (gzipBytes == null || gzipBytes.length == 0) {
            return null;
        }

        String data = null;

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ByteArrayInputStream in = new ByteArrayInputStream(gzipBytes);
        GZIPInputStream gz = null;
        try {
            gz = new GZIPInputStream(in);

            byte[] bs = new byte[1024 * 4];
            int len;
            while ((len = gz.read(bs)) >= 0) {
                baos.write(bs, 0, len);
            }

            // The whole output is decoded once, so multibyte characters split across 4 KiB reads
            // stay intact.
            data = new String(baos.toByteArray(), StandardCharsets.UTF_8);
        } catch (Throwable e) {
            // Non-gzip or corrupt input fails here, leaving data null.
            Logger.error("gzip compress error.", e.getMessage());
        } finally {
            try {
                in.close();
                baos.close();
                if (gz != null) {
                    gz.close();
                }
            } catch (Throwable e) {
            }
        }
        return data;
    }
}
