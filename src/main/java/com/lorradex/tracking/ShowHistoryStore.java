/*
 * Stores per-day show counts in the SQLite table hty_show and reads them back, split into today
 * and earlier days. recordShow writes one row per day, component, page and template, updating it
 * if present and inserting it otherwise. load picks the past days from ShowHistoryCache, or from
 * the table when the cache yields none, then queries today plus those days. It sums counts per
 * component and show id. trimHistory deletes rows from days outside the most recent ones. Each
 * public method calls ensureTable first, so any of them may be the first to touch the table.
 */
package com.lorradex.tracking;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.lorradex.callback2.SdkContext;
import com.lorradex.db.Database;
import com.lorradex.tracking.ShowHistoryCache.ShowEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;

@com.lorradex.meta.ClassMeta(meta = {0, 1, 339, 193})
public final class ShowHistoryStore {
    // The stored show_count is replaced by count, not added to it, so callers pass the running
    // total for that day and key.
    public static void recordShow(long day, ShowEntry entry, int count) {
        if (entry == null) {
            return;
        }
        // Zero or negative counts are never written, which matches queryHistory skipping such
        // rows.
        if (count <= 0) {
            return;
        }

        String loadComponentId = entry.loadComponentId;
        String showId = entry.showId;

        if (TextUtils.isEmpty(loadComponentId) || TextUtils.isEmpty(showId)) {
            return;
        }

        ensureTable();

        // Null page or template names become "" so the stored key columns and the where arguments
        // below compare equal on later calls.
        String pageName = entry.pageName != null ? entry.pageName : "";
        String templateName = entry.templateName != null ? entry.templateName : "";

        ContentValues values = new ContentValues();
        values.put("day", day);
        values.put("load_component_id", loadComponentId);
        values.put("s_page_name", pageName);
        values.put("s_t_name", templateName);
        values.put("show_id", showId);
        values.put("show_count", count);
        values.put("update_time", System.currentTimeMillis());

        String[] whereArgs = new String[]{String.valueOf(day), loadComponentId, pageName, templateName};
        // The update matches the table's composite primary key; zero affected rows means no row
        // exists for the key yet, so an insert follows. An existing row also takes the new
        // show_id.
        int updated = Database.update(SdkContext.getContext(), "hty_show", values,
                "day=? AND load_component_id=? AND s_page_name=? AND s_t_name=?", whereArgs);
        if (updated <= 0) {
            Database.insert(SdkContext.getContext(), "hty_show", values);
        }
    }

    // Keeps at most `days` of the largest values that lie before todayDay.
    private static long[] selectLatestDays(long[] dayDescArr, int days, long todayDay) {
        if (dayDescArr == null || dayDescArr.length == 0 || days <= 0) {
            return new long[0];
        }

        // The result holds at most min(input length, days) values; minIdx always points at the
        // smallest kept value, so each new candidate needs one comparison.
        long[] target = new long[Math.min(dayDescArr.length, days)];
        int len = 0;
        int minIdx = 0;

        for (long d : dayDescArr) {
            // Today and any later day are excluded, so today is never counted as a past day.
            if (d >= todayDay) {
                continue;
            }

            if (len < target.length) {
                target[len] = d;
                // On the first fill target[minIdx] equals d, so minIdx stays 0 until a smaller
                // value arrives.
                if (d < target[minIdx]) {
                    minIdx = len;
                }
                len++;
                continue;
            }

            // Replace phase: a larger day evicts the current minimum, then the loop rescans for
            // the new one. With input [5,3,9,1], days 2 and today 10, the fill gives [5,3], 9
            // evicts 3 giving [5,9], and 1 is skipped. The result is not sorted.
            if (d <= target[minIdx]) {
                continue;
            }

            target[minIdx] = d;
            minIdx = 0;
            for (int i = 1; i < target.length; i++) {
                if (target[i] < target[minIdx]) {
                    minIdx = i;
                }
            }
        }

        // When fewer days qualified than there are slots, only the filled prefix is returned.
        if (len == target.length) {
            return target;
        }

        long[] r = new long[len];
        System.arraycopy(target, 0, r, 0, len);
        return r;
    }

    @com.lorradex.meta.ClassMeta(meta = {0, 1, 339, 855})
    public static final class ShowHistorySnapshot {
        // Both maps are keyed by load component id; each list holds one summed entry per show id.
        public final Map<String, ArrayList<ShowEntry>> todayShows;
        public final Map<String, ArrayList<ShowEntry>> pastShows;

        public ShowHistorySnapshot(Map<String, ArrayList<ShowEntry>> todayShows,
                                   Map<String, ArrayList<ShowEntry>> pastShows) {
            this.todayShows = todayShows;
            this.pastShows = pastShows;
        }
    }

    public static ShowHistorySnapshot load(int days, long todayDay) {
        ensureTable();
        long[] pastDays;
        if (days <= 0) {
            pastDays = new long[0];
        } else {
            // The table is queried only when no cached day qualifies; a cache with fewer than days
            // entries is used as it is. Days read from the table are written back to the cache.
            long[] cached = ShowHistoryCache.getCachedDays();
            pastDays = selectLatestDays(cached, days, todayDay);
            if (pastDays.length == 0) {
                long[] fromDb = queryRecentDays(days, todayDay);
                pastDays = fromDb != null ? fromDb : new long[0];
                if (pastDays.length > 0) {
                    ArrayList<Long> tmp = new ArrayList<Long>(pastDays.length);
                    for (long d : pastDays) {
                        tmp.add(Long.valueOf(d));
                    }
                    ShowHistoryCache.cacheDays(tmp, days);
                }
            }
        }

        // Today always takes index 0, so its rows are read even when no past day exists. Past days
        // [5,9] and today 10 give "day IN (?,?,?)" with arguments "10","5","9".
        long[] queryDays = new long[pastDays.length + 1];
        queryDays[0] = todayDay;
        System.arraycopy(pastDays, 0, queryDays, 1, pastDays.length);
        String selection = buildDayInClause(queryDays);

        return queryHistory(selection, toStringArray(queryDays), todayDay);
    }

    private static ShowHistorySnapshot queryHistory(String selection, String[] selectionArgs, long todayDay) {
        Map<String, Map<String, ShowEntry>> todayMap = new HashMap<String, Map<String, ShowEntry>>();
        Map<String, Map<String, ShowEntry>> pastMap = new HashMap<String, Map<String, ShowEntry>>();

        Cursor cursor = null;
        try {
            cursor = Database.query(SdkContext.getContext(), "hty_show",
                    null,
                    selection,
                    selectionArgs,
                    null, null, null);

            if (cursor == null) {
                // A null cursor here becomes an exception, whereas queryRecentDays returns null
                // for the same case.
                throw new IllegalStateException("history_show query failed");
            }

            // getColumnIndex returns -1 for an absent column; the defaults below then apply, and a
            // missing component id or show id causes every row to be skipped.
            int idxDay = cursor.getColumnIndex("day");
            int idxLoad = cursor.getColumnIndex("load_component_id");
            int idxPage = cursor.getColumnIndex("s_page_name");
            int idxName = cursor.getColumnIndex("s_t_name");
            int idxShowId = cursor.getColumnIndex("show_id");
            int idxCount = cursor.getColumnIndex("show_count");

            while (cursor.moveToNext()) {
                long day = idxDay >= 0 ? cursor.getLong(idxDay) : -1L;
                String loadComponentId = idxLoad >= 0 ? cursor.getString(idxLoad) : null;
                String pageName = idxPage >= 0 ? cursor.getString(idxPage) : "";
                String templateName = idxName >= 0 ? cursor.getString(idxName) : "";
                String showId = idxShowId >= 0 ? cursor.getString(idxShowId) : null;
                int count = idxCount >= 0 ? cursor.getInt(idxCount) : 0;
                ShowHistoryLog.debug("queryByWhereSplit,row=(" + day + "," + loadComponentId + "," + pageName + "," + templateName + "," + showId + "," + count + ")");

                if (TextUtils.isEmpty(loadComponentId) || TextUtils.isEmpty(showId)) {
                    continue;
                }
                if (count <= 0) {
                    continue;
                }

                // Rows go to the today map only when day equals todayDay exactly; every other
                // selected day goes to the past map.
                Map<String, Map<String, ShowEntry>> target = day == todayDay ? todayMap : pastMap;
                Map<String, ShowEntry> componentMap = target.get(loadComponentId);
                if (componentMap == null) {
                    componentMap = new HashMap<String, ShowEntry>();
                    target.put(loadComponentId, componentMap);
                }

                ShowEntry existEntry = componentMap.get(showId);
                // Rows sharing a component and show id are summed across days and pages, e.g.
                // counts 2 on day 5 and 3 on day 9 give 5. The page and template of the last row
                // read are kept.
                int totalCount = existEntry == null ? count : (existEntry.count + count);
                componentMap.put(showId, new ShowEntry(loadComponentId, showId, pageName, templateName, totalCount));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        Map<String, ArrayList<ShowEntry>> todayResult = toListMap(todayMap);
        Map<String, ArrayList<ShowEntry>> pastResult = toListMap(pastMap);
        return new ShowHistorySnapshot(todayResult, pastResult);
    }

    private static Map<String, ArrayList<ShowEntry>> toListMap(Map<String, Map<String, ShowEntry>> source) {
        Map<String, ArrayList<ShowEntry>> result = new HashMap<String, ArrayList<ShowEntry>>();
        for (Map.Entry<String, Map<String, ShowEntry>> entry : source.entrySet()) {
            // Each inner map's values become a new list; order within the list follows HashMap
            // iteration, not the database.
            result.put(entry.getKey(), new ArrayList<ShowEntry>(entry.getValue().values()));
        }
        return result;
    }

    public static void trimHistory(int retainDays) {
        ensureTable();

        // A non-positive retention deletes every row.
        if (retainDays <= 0) {
            Database.delete(SdkContext.getContext(), "hty_show", null, null);
            return;
        }

        // Long.MAX_VALUE as the exclusion bound lets the "day<?" filter pass ordinary days, so
        // today counts toward retainDays.
        long[] keepDays = queryRecentDays(retainDays, Long.MAX_VALUE);
        // With no days found, nothing is deleted.
        if (keepDays == null || keepDays.length == 0) {
            return;
        }

        // Keeping days [12,11,10] gives "day NOT IN (?,?,?)", removing every other day.
        String where = "day NOT IN " + placeholders(keepDays.length);
        Database.delete(SdkContext.getContext(), "hty_show", where, toStringArray(keepDays));
    }

    private static long[] queryRecentDays(int limit, long excludeDay) {
        Cursor cursor = null;
        try {
            // Grouping by day returns each day once, newest first, so the first limit rows are the
            // most recent days strictly below excludeDay.
            cursor = Database.query(SdkContext.getContext(), "hty_show",
                    new String[]{"day"},
                    "day<?",
                    new String[]{String.valueOf(excludeDay)},
                    "day", null,
                    "day DESC");
            if (cursor == null) {
                return null;
            }

            // LinkedHashSet keeps the descending order from the query; the capacity is at least 8.
            LinkedHashSet<Long> dayLinkedHashSet = new LinkedHashSet<Long>(Math.max(limit * 2, 8));
            while (cursor.moveToNext()) {
                long day = cursor.getLong(0);
                boolean addResult = dayLinkedHashSet.add(day);
                if (!addResult) {
                    continue;
                }
                // Reading stops as soon as limit distinct days are collected.
                if (dayLinkedHashSet.size() >= limit) {
                    break;
                }
            }

            long[] days = new long[dayLinkedHashSet.size()];
            int pos = 0;
            for (Long day : dayLinkedHashSet) {
                days[pos++] = day;
            }
            return days;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private static String buildDayInClause(long[] days) {
        // The placeholder count must equal the length of the argument array built by toStringArray
        // from the same days.
        return "day IN " + placeholders(days.length);
    }

    private static String placeholders(int count) {
        // Produces "(?,?,?)" for 3; a count of 0 gives "()".
        StringBuilder sb = new StringBuilder(2 + count * 2);
        sb.append('(');
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append('?');
        }
        sb.append(')');
        return sb.toString();
    }

    private static String[] toStringArray(long[] values) {
        String[] r = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            r[i] = String.valueOf(values[i]);
        }
        return r;
    }

    private static void ensureTable() {
        // The composite primary key is the same tuple that recordShow's update matches on, so each
        // day, component, page and template has at most one row.
        String createSql = "CREATE TABLE IF NOT EXISTS hty_show (" +
                "day INTEGER," +
                "load_component_id TEXT," +
                "s_page_name TEXT," +
                "s_t_name TEXT," +
                "show_id TEXT," +
                "show_count INTEGER," +
                "update_time INTEGER," +
                "PRIMARY KEY(day,load_component_id,s_page_name,s_t_name)" +
                ")";
        Database.execSql(SdkContext.getContext(), createSql, "hty_show");

        Cursor cursor = null;
        try {
            // The "1=0" condition returns no rows; the cursor is only opened and closed.
            cursor = Database.query(SdkContext.getContext(), "hty_show", new String[]{"day"}, "1=0", null, null, null, null);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
