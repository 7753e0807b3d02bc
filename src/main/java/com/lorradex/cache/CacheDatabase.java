package com.lorradex.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lorradex.callback2.SdkContext;
import com.lorradex.db.Database;
import com.lorradex.settings.SettingsConfig;
import com.lorradex.storage.DirectoryUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The saved material: image files under files/material_cache, named by their SHA-1, and one
 * record per file in the SDK database. A record is pending until UploadSender hands it to the
 * CDN, and uploading from then until the result removes it.
 */
public class CacheDatabase {

    public static final String TABLE = "material_cache";
    public static final String DIR_NAME = "material_cache";
    public static final int STATE_PENDING = 0;
    public static final int STATE_UPLOADING = 1;

    private static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE
            + " (path TEXT PRIMARY KEY, sha1 TEXT, spra_id TEXT, channel_id INTEGER,"
            + " size INTEGER, created_at INTEGER, state INTEGER, sent_at INTEGER)";

    /**
     * A saved file before its record is inserted.
     */
    public static class Record {
        public final String path;
        public final String sha1;
        public final String spraId;
        public final long channelId;
        public final long size;
        public final long createdAt;

        public Record(String path, String sha1, String spraId, long channelId, long size, long createdAt) {
            this.path = path;
            this.sha1 = sha1;
            this.spraId = spraId;
            this.channelId = channelId;
            this.size = size;
            this.createdAt = createdAt;
        }
    }

    /**
     * A record as read back, with its upload state.
     */
    public static class MaterialRecord extends Record {
        public final int state;

        public MaterialRecord(String path, String sha1, String spraId, long channelId, long size,
                long createdAt, int state) {
            super(path, sha1, spraId, channelId, size, createdAt);
            this.state = state;
        }
    }

    /**
     * One batch: the records to upload and a header that sums up the whole store.
     */
    public static class QueryResult {
        public final JSONObject header;
        public final List<MaterialRecord> items;

        public QueryResult(JSONObject header, List<MaterialRecord> items) {
            this.header = header;
            this.items = items;
        }
    }

    /**
     * A record removed because the CDN already held its file, with how often it had it.
     */
    public static class RemovalEntry {
        public final MaterialRecord record;
        public final int count;

        public RemovalEntry(MaterialRecord record, int count) {
            this.record = record;
            this.count = count;
        }
    }

    private Context context() {
        return SdkContext.getContext();
    }

    // Ready once the SDK has a context and the table exists.
    public boolean isReady() {
        Context context = context();
        if (context == null) {
            return false;
        }
        Database.execSql(context, CREATE_SQL, TABLE);
        return true;
    }

    public File directory() {
        Context context = context();
        return context == null ? null : new File(DirectoryUtils.getDirectory(context), DIR_NAME);
    }

    // Writes the file; null without a context or a SHA-1, for a picture over maxPictureBytes,
    // when the folder would pass cacheSizeBytes, or on a write error.
    public Record save(byte[] data, String sha1, String spraId, long channelId) {
        File dir = directory();
        if (dir == null || data == null || data.length == 0 || sha1 == null || sha1.length() == 0) {
            return null;
        }
        SettingsConfig.ImageConfig config = SettingsConfig.getConfig();
        if (data.length > config.maxPictureBytes) {
            return null;
        }
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        File file = new File(dir, sha1);
        if (sizeOf(dir) - (file.isFile() ? file.length() : 0) + data.length > config.cacheSizeBytes) {
            return null;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(data);
        } catch (IOException e) {
            file.delete();
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
        return new Record(file.getAbsolutePath(), sha1, spraId, channelId, data.length, System.currentTimeMillis());
    }

    // False when the record's path is already recorded or the database fails.
    public boolean insertRecord(Record record) {
        if (record == null || !isReady()) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put("path", record.path);
        values.put("sha1", record.sha1);
        values.put("spra_id", record.spraId);
        values.put("channel_id", record.channelId);
        values.put("size", record.size);
        values.put("created_at", record.createdAt);
        values.put("state", STATE_PENDING);
        values.put("sent_at", 0L);
        return Database.insert(context(), TABLE, values) >= 0;
    }

    // The oldest records, at most maxConcurrent: pending ones only, or uploading ones too. The
    // header counts the whole store at time now.
    public QueryResult query(long now, boolean includeUploading) {
        List<MaterialRecord> items = new ArrayList<MaterialRecord>();
        JSONObject header = new JSONObject();
        if (!isReady()) {
            return new QueryResult(header, items);
        }
        int pending = 0;
        int uploading = 0;
        long bytes = 0;
        long oldest = now;
        int limit = SettingsConfig.getConfig().maxConcurrent;
        Cursor cursor = Database.query(context(), TABLE, null, null, null, null, null, "created_at ASC");
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    MaterialRecord record = read(cursor);
                    if (record.state == STATE_UPLOADING) {
                        uploading++;
                    } else {
                        pending++;
                    }
                    bytes += record.size;
                    oldest = Math.min(oldest, record.createdAt);
                    if (items.size() < limit && (includeUploading || record.state == STATE_PENDING)) {
                        items.add(record);
                    }
                }
            } finally {
                cursor.close();
            }
        }
        try {
            header.put("pending", pending);
            header.put("uploading", uploading);
            header.put("total_bytes", bytes);
            header.put("oldest_age_ms", now - oldest);
            header.put("batch", items.size());
            header.put("include_uploading", includeUploading);
        } catch (JSONException ignored) {
        }
        return new QueryResult(header, items);
    }

    public void markUploading(List<? extends Record> records, long now) {
        if (!isReady()) {
            return;
        }
        for (Record record : records) {
            ContentValues values = new ContentValues();
            values.put("state", STATE_UPLOADING);
            values.put("sent_at", now);
            Database.update(context(), TABLE, values, "path = ?", new String[]{record.path});
        }
    }

    // Removes the record and its file; true when the record was there.
    public boolean delete(String path) {
        if (path == null || !isReady()) {
            return false;
        }
        new File(path).delete();
        return Database.delete(context(), TABLE, "path = ?", new String[]{path}) > 0;
    }

    // True when at least one record went.
    public boolean removeFiles(Set<String> paths) {
        boolean removed = false;
        for (String path : paths) {
            removed = delete(path) || removed;
        }
        return removed;
    }

    private static MaterialRecord read(Cursor cursor) {
        return new MaterialRecord(
                cursor.getString(cursor.getColumnIndexOrThrow("path")),
                cursor.getString(cursor.getColumnIndexOrThrow("sha1")),
                cursor.getString(cursor.getColumnIndexOrThrow("spra_id")),
                cursor.getLong(cursor.getColumnIndexOrThrow("channel_id")),
                cursor.getLong(cursor.getColumnIndexOrThrow("size")),
                cursor.getLong(cursor.getColumnIndexOrThrow("created_at")),
                cursor.getInt(cursor.getColumnIndexOrThrow("state")));
    }

    private static long sizeOf(File dir) {
        long size = 0;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                size += file.length();
            }
        }
        return size;
    }
}
