/*
 * Persists aggregated bucket rows in the tt_feature_bucket table through the Database helper, one
 * row per id. saveRecord, query and deleteExpired each run ensureTable before touching the table.
 * saveRecord writes an update by id and inserts when no row matched; query and deleteExpired
 * select rows by rule id and inclusive bucket-key bounds. toContentValues and fromCursor map the
 * twelve BucketRow fields to and from columns of matching meaning.
 */
package com.lorradex.featurebucket;

import android.content.ContentValues;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.lorradex.callback2.SdkContext;
import com.lorradex.meta.ClassMeta;
import com.lorradex.hls.Logger;
import com.lorradex.db.Database;

import java.util.ArrayList;
import java.util.List;

/**
 * Feature bucket aggregation table.
 *
 * <p>Each row represents one feature-rule/asName/group/time bucket. Complex
 * aggregate states are serialized into {@code result_value}; simple numeric
 * aggregations keep using numeric fields.</p>
 */
@ClassMeta(data = {0, 1, 898, 8})
public class FeatureCacheDb {
    public FeatureCacheDb() {
    }

    // Rows without a ruleId or asName are ignored silently. An absent id is filled from
    // BucketRow.buildId, so saving the same rule, group, bucket and name twice hits one row; the
    // update-then-insert pair acts as an upsert keyed on id.
    public static void saveRecord(BucketRow record) {
        if (record == null || TextUtils.isEmpty(record.ruleId) || TextUtils.isEmpty(record.asName)) {
            return;
        }
        if (TextUtils.isEmpty(record.id)) {
            record.id = BucketRow.buildId(record.ruleId, record.groupKey, record.bucketKey, record.asName);
        }
        ensureTable();
        ContentValues values = toContentValues(record);
        int rows = Database.update(SdkContext.getContext(), "tt_feature_bucket", values, "id=?", new String[]{record.id});
        if (rows <= 0) {
            Database.insert(SdkContext.getContext(), "tt_feature_bucket", values);
        }
    }

    // A null groupKey matches every group and a negative bound leaves that side open, so query(r,
    // null, -1, -1) returns all rows of rule r in ascending bucket order. Failures are logged and
    // the rows read so far are returned; the cursor is closed in every case.
    public static List<BucketRow> query(String ruleId, String groupKey, long fromBucketKey, long toBucketKey) {
        List<BucketRow> result = new ArrayList<>();
        if (TextUtils.isEmpty(ruleId)) {
            return result;
        }

        StringBuilder selection = new StringBuilder("rule_id=?");
        ArrayList<String> args = new ArrayList<>();
        args.add(ruleId);
        if (groupKey != null) {
            selection.append(" AND group_key=?");
            args.add(groupKey);
        }
        if (fromBucketKey >= 0) {
            selection.append(" AND bucket_key>=?");
            args.add(String.valueOf(fromBucketKey));
        }
        if (toBucketKey >= 0) {
            selection.append(" AND bucket_key<=?");
            args.add(String.valueOf(toBucketKey));
        }

        ensureTable();
        Cursor cursor = null;
        try {
            cursor = Database.query(SdkContext.getContext(), "tt_feature_bucket", null,
                    selection.toString(), args.toArray(new String[0]), null, null, "bucket_key ASC");
            while (cursor != null && cursor.moveToNext()) {
                result.add(fromCursor(cursor));
            }
        } catch (Throwable t) {
            Logger.error("Demo_feature_center-FeaCacheDb", "query error", t);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    // Returns the helper's delete count, or 0 for an empty ruleId without touching the database.
    public static int deleteExpired(String ruleId, long expiredBucketKeyInclusive) {
        if (TextUtils.isEmpty(ruleId)) {
            return 0;
        }
        // Deletes this rule's rows whose bucket_key is at or below the given key.
        ensureTable();
        return Database.delete(SdkContext.getContext(), "tt_feature_bucket", "rule_id=? AND bucket_key<=?",
                new String[]{ruleId, String.valueOf(expiredBucketKeyInclusive)});
    }

    // Issued before every read or write; IF NOT EXISTS makes repeated calls harmless. The id
    // primary key is what saveRecord's update matches on.
    private static void ensureTable() {
        Database.execSql(SdkContext.getContext(), "CREATE TABLE IF NOT EXISTS tt_feature_bucket (" +
                "id TEXT PRIMARY KEY," +
                "rule_id TEXT," +
                "rule_version INTEGER," +
                "group_key TEXT," +
                "bucket_key INTEGER," +
                "bucket_size INTEGER," +
                "as_name TEXT," +
                "value REAL," +
                "function TEXT," +
                "cnt INTEGER," +
                "result_value TEXT," +
                "timestamp INTEGER" +
                ")", "tt_feature_bucket");
    }

    private static ContentValues toContentValues(BucketRow record) {
        ContentValues values = new ContentValues();
        values.put("id", record.id);
        values.put("rule_id", record.ruleId);
        values.put("rule_version", record.ruleVersion);
        values.put("group_key", record.groupKey);
        values.put("bucket_key", record.bucketKey);
        values.put("bucket_size", record.bucketSize);
        values.put("as_name", record.asName);
        values.put("value", record.value);
        values.put("function", record.function);
        values.put("cnt", record.cnt);
        values.put("result_value", record.resultValue);
        values.put("timestamp", record.timestamp);
        return values;
    }

    // Looks columns up by name, which works because query passes a null projection and so selects
    // every column.
    private static BucketRow fromCursor(Cursor cursor) {
        BucketRow record = new BucketRow();
        record.id = cursor.getString(cursor.getColumnIndex("id"));
        record.ruleId = cursor.getString(cursor.getColumnIndex("rule_id"));
        record.ruleVersion = cursor.getInt(cursor.getColumnIndex("rule_version"));
        record.groupKey = cursor.getString(cursor.getColumnIndex("group_key"));
        record.bucketKey = cursor.getLong(cursor.getColumnIndex("bucket_key"));
        record.bucketSize = cursor.getLong(cursor.getColumnIndex("bucket_size"));
        record.asName = cursor.getString(cursor.getColumnIndex("as_name"));
        record.value = cursor.getDouble(cursor.getColumnIndex("value"));
        record.function = cursor.getString(cursor.getColumnIndex("function"));
        record.cnt = cursor.getLong(cursor.getColumnIndex("cnt"));
        record.resultValue = cursor.getString(cursor.getColumnIndex("result_value"));
        record.timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
        return record;
    }

    @ClassMeta(data = {0, 1, 898, 546})
    public static class BucketRow {
        public String id;
        public String ruleId;
        public int ruleVersion;
        public String groupKey;
        public long bucketKey;
        public long bucketSize;
        public String asName;
        public double value;
        public String function;
        public long cnt;
        public String resultValue;
        public long timestamp;

        // Joins the parts with underscores: rule r1, group g, bucket 5 and name n give r1_g_5_n,
        // and a null groupKey appears as the text null.
        public static String buildId(String ruleId, String groupKey, long bucketKey, String asName) {
            return ruleId + "_" + groupKey + "_" + bucketKey + "_" + asName;
        }

        @NonNull
        @Override
        public String toString() {
            return "id :" + id +
                    " ruleId :" + ruleId +
                    " ruleVersion :" + ruleVersion +
                    " groupKey :" + groupKey +
                    " bucketKey :" + bucketKey +
                    " bucketSize :" + bucketSize +
                    " asName :" + asName +
                    " value :" + value +
                    " function :" + function +
                    " cnt :" + cnt +
                    " resultValue :" + resultValue +
                    " timestamp :" + timestamp;
        }
    }
}
