package com.lorradex.cache;

import android.text.TextUtils;
import android.util.Base64;

import com.lorradex.ad.AdServerClient;
import com.lorradex.settings.SettingsConfig;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Posts a batch of material to the CDN URL of the settings and reports, by file path, which the
 * CDN stored, which it refused and which it already held (with how often it has now had them).
 *
 * The request is {"items":[{"sha1","spra_id","channel_id","data" (Base64)}]}; the answer is
 * {"stored":[sha1...],"rejected":[sha1...],"duplicates":{sha1:count}}.
 */
public class UploadSender {

    private static final int TIMEOUT_MS = 10 * 1000;

    public interface Callback {
        void onResult(Set<String> successful, Set<String> failed, Map<String, Integer> counts);
    }

    public final CacheDatabase database = new CacheDatabase();

    // Runs on the caller's thread. The records are marked uploading first; a file that is gone
    // counts as failed, and a failed request reports nothing, so its records stay uploading.
    public void upload(SettingsConfig.ImageConfig config, List<CacheDatabase.MaterialRecord> records,
            Callback callback) {
        Set<String> successful = new HashSet<String>();
        Set<String> failed = new HashSet<String>();
        Map<String, Integer> counts = new HashMap<String, Integer>();
        database.markUploading(records, System.currentTimeMillis());
        Map<String, String> pathsBySha1 = new HashMap<String, String>();
        JSONArray items = new JSONArray();
        try {
            for (CacheDatabase.MaterialRecord record : records) {
                byte[] data = read(new File(record.path));
                if (data == null || TextUtils.isEmpty(record.sha1)) {
                    failed.add(record.path);
                    continue;
                }
                pathsBySha1.put(record.sha1, record.path);
                JSONObject item = new JSONObject();
                item.put("sha1", record.sha1);
                item.put("spra_id", record.spraId);
                item.put("channel_id", record.channelId);
                item.put("data", Base64.encodeToString(data, Base64.NO_WRAP));
                items.put(item);
            }
            if (items.length() > 0) {
                JSONObject answer = AdServerClient.postJson(config.cdnUrl, new JSONObject().put("items", items), null, TIMEOUT_MS);
                collect(answer.optJSONArray("stored"), pathsBySha1, successful);
                collect(answer.optJSONArray("rejected"), pathsBySha1, failed);
                JSONObject duplicates = answer.optJSONObject("duplicates");
                if (duplicates != null) {
                    for (Map.Entry<String, String> entry : pathsBySha1.entrySet()) {
                        if (duplicates.has(entry.getKey())) {
                            counts.put(entry.getValue(), duplicates.optInt(entry.getKey()));
                        }
                    }
                }
            }
        } catch (Exception ignored) {
            // What was collected before the failure is still reported.
        }
        callback.onResult(successful, failed, counts);
    }

    private static void collect(JSONArray sha1s, Map<String, String> pathsBySha1, Set<String> into) {
        if (sha1s == null) {
            return;
        }
        for (int i = 0; i < sha1s.length(); i++) {
            String path = pathsBySha1.get(sha1s.optString(i));
            if (path != null) {
                into.add(path);
            }
        }
    }

    private static byte[] read(File file) {
        if (!file.isFile()) {
            return null;
        }
        try {
            return readAll(new FileInputStream(file));
        } catch (IOException e) {
            return null;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
