/*
 * Buffers timestamped samples in four in-memory queues (plain values, bare timestamps, quantile
 * values and labelled sequence entries) and folds them into per-bucket rows that FeatureCacheDb
 * persists. A sample's bucket key is its millisecond timestamp divided by 1000 and then by
 * bucketSeconds. getOrCreateRecord reuses the row already held in records for a key, or creates
 * one stamped with this instance's rule, group, name and function. advance flushes only the queued
 * samples of the incoming timestamp's own bucket. evictOldSamples trims samples older than
 * windowSeconds of wall-clock time, then drainSamples flushes everything left, one head-of-queue
 * bucket at a time; each aggregate method merges into the row's existing cnt, value or resultValue
 * only when the row's function names its kind.
 */
package com.lorradex.featurebucket;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.lorradex.meta.ClassMeta;

/**
 * Aggregates raw feature samples into time buckets and persists them via FeatureCacheDb.
 */
@ClassMeta(data = {0, 1, 898, 19})
public class FeatureAggregator {
    // Copied into each new bucket row; FeatureCacheDb.saveRecord ignores rows whose ruleId is
    // empty.
    public String ruleId;

    // Copied into each new bucket row as its group key.
    public String groupKey;

    // Copied into each new bucket row; saveRecord also ignores rows whose asName is empty.
    public String asName;

    // Copied into each new row, where the aggregate methods compare it against "min", "max",
    // "sum", "avg", "count", "quantile" and "sequence"; any other value leaves the rows'
    // aggregates unchanged.
    public String function;

    public Object attachment;

    public Object payload;

    public StringBuilder buffer = new StringBuilder();

    public Boolean dirty;

    public boolean active = true;

    // Gates the flush in advance and the pruning in evictExpiredRecords; when false, advance still
    // records lastTimestamp and evictOldSamples still trims and drains.
    public boolean enabled;

    //Recent original samples retained for the configured function window.
    public List<TimedValue> valueSamples = new CopyOnWriteArrayList<>();

    // Highest bucket key flushed so far. advance flushes only when the incoming timestamp's bucket
    // is above it, and drainSamples raises it to each key it writes.
    public long lastBucket = 0;

    // Bucket width in seconds and the divisor in every bucket-key computation, so it must be
    // nonzero or the long division throws ArithmeticException; with 60, a timestamp of 125000 ms
    // maps to 125000/1000/60 = 2.
    public long bucketSeconds;

    // Retention span in seconds: evictOldSamples drops samples older than now minus
    // windowSeconds*1000 ms, and evictExpiredRecords drops rows at or below (now/1000 -
    // windowSeconds)/bucketSeconds.
    public long windowSeconds;

    // Millisecond event times queued for "count" rows; only how many fall in each bucket is kept.
    public List<Long> timestamps = new CopyOnWriteArrayList<>();

    // Values queued for "quantile" rows, whose resultValue keeps every value as a JSON array.
    public List<TimedValue> quantileSamples = new CopyOnWriteArrayList<>();

    public double threshold;

    // Labelled entries queued for "sequence" rows, stored in resultValue as JSON triples of
    // timestamp, label and value.
    public List<TimedObject> sequenceSamples = new CopyOnWriteArrayList<>();


    public Map<String, JSONObject> jsonByKey = new ConcurrentHashMap<>();

    // In-memory bucket rows, found by bucketKey with a linear scan; rows stay here after saving so
    // later samples for the same bucket merge into them instead of starting from zero.
    public List<FeatureCacheDb.BucketRow> records = new CopyOnWriteArrayList<>();

    // Set on every advance call whatever enabled is; because the assignment comes after the flush,
    // rows created during advance carry the previous call's timestamp.
    public long lastTimestamp;

    //last data timestamp
    public long getLastTimestamp() {
        return lastTimestamp;
    }

    // Non-final advance: it only updates lastTimestamp, since the flush branch requires
    // finalAdvance.
    public void advanceNow(long dataTimestamp) {
        advance(dataTimestamp, false);
    }

    //advance timestamp to persist . data older than now-window will be evicted
    public void advance(long timestamp, boolean finalAdvance) {
        // Only with enabled and finalAdvance set, and the timestamp's bucket past lastBucket, does
        // each queue give up its samples in exactly that bucket, merged and saved one row per
        // kind; other buckets stay queued for drainSamples. Example: bucketSeconds 60, lastBucket
        // 2, timestamp 190000 ms gives bucket 3, so only bucket-3 samples flush and lastBucket
        // becomes 3.
        if (enabled) {
            if (finalAdvance && lastBucket < (timestamp / 1000 / bucketSeconds)) {
                // Pruning records first means a row at or below the window start is never reused
                // by the lookups below; a missing row is recreated with a fresh id.
                evictExpiredRecords();

                List<TimedValue> sameBucket = takeValueSamplesAt(timestamp / 1000 / bucketSeconds);
                if (sameBucket != null && !sameBucket.isEmpty()) {
                    // All four blocks resolve the same key, so whichever block runs first creates
                    // the row and the rest find it in records.
                    FeatureCacheDb.BucketRow record = getOrCreateRecord((timestamp / 1000) / bucketSeconds, this.lastTimestamp);
                    aggregateValues(sameBucket, record);
                    FeatureCacheDb.saveRecord(record);
                }

                List<Long> sameTimestampBucket = takeTimestampsAt(timestamp / 1000 / bucketSeconds);
                if (sameTimestampBucket != null && !sameTimestampBucket.isEmpty()) {
                    FeatureCacheDb.BucketRow record = getOrCreateRecord((timestamp / 1000) / bucketSeconds, this.lastTimestamp);
                    countTimestamps(sameTimestampBucket, record);
                    FeatureCacheDb.saveRecord(record);
                }

                List<TimedValue> sameQuantileBucket = takeQuantileSamplesAt(timestamp / 1000 / bucketSeconds);
                if (sameQuantileBucket != null && !sameQuantileBucket.isEmpty()) {
                    FeatureCacheDb.BucketRow record = getOrCreateRecord((timestamp / 1000) / bucketSeconds, this.lastTimestamp);
                    aggregateQuantile(sameQuantileBucket, record);
                    FeatureCacheDb.saveRecord(record);
                }

                List<TimedObject> sameSequenceBucket = takeSequencesAt(timestamp / 1000 / bucketSeconds);
                if (sameSequenceBucket != null && !sameSequenceBucket.isEmpty()) {
                    FeatureCacheDb.BucketRow record = getOrCreateRecord((timestamp / 1000) / bucketSeconds, this.lastTimestamp);
                    aggregateSequence(sameSequenceBucket, record);
                    FeatureCacheDb.saveRecord(record);
                }

                // Set only after the flush, so a later call in the same bucket fails the
                // comparison above and leaves newly queued samples for drainSamples.
                this.lastBucket = timestamp / 1000 / bucketSeconds;
            }
        }

        // Recorded even when disabled or not final, so it reflects the most recent call.
        this.lastTimestamp = timestamp;
    }

    // Returns the first row in records with this bucketKey; otherwise builds one with a random
    // UUID id, ruleVersion 0, value and cnt at zero, the given timestamp and this instance's rule,
    // group, name, function and bucket width, then appends it. Because the id is set here,
    // saveRecord never falls back to BucketRow.buildId for these rows.
    private FeatureCacheDb.BucketRow getOrCreateRecord(long bucketKey, long dataTimestamp) {
        for (FeatureCacheDb.BucketRow item : records) {
            if (item.bucketKey == bucketKey) {
                return item;
            }
        }
        FeatureCacheDb.BucketRow record = new FeatureCacheDb.BucketRow();
        record.id = UUID.randomUUID().toString();
        record.ruleId = ruleId;
        record.ruleVersion = 0;
        record.groupKey = groupKey;
        record.bucketKey = bucketKey;
        record.bucketSize = bucketSeconds;
        record.asName = asName;
        record.function = this.function;
        record.timestamp = dataTimestamp;
        records.add(record);
        return record;
    }

    // Drops in-memory rows whose bucketKey is at or below the window-start bucket from wall-clock
    // time; stored rows are untouched. Example: now 1000000 s, windowSeconds 3600, bucketSeconds
    // 60 gives 996400/60 = 16606, so key 16606 and below go. Removing inside the for-each works
    // because copy-on-write iterators walk a snapshot.
    public void evictExpiredRecords() {
        if (!enabled) {
            return;
        }
        long windowStartBucket = ((System.currentTimeMillis() / 1000 - windowSeconds) / bucketSeconds);
        for (FeatureCacheDb.BucketRow bucketRow : records) {
            if (bucketRow.bucketKey <= windowStartBucket) {
                records.remove(bucketRow);
            }
        }
    }

    public void evict() {
        evictExpiredRecords();
    }

    //drops samples older than the window, then flushes the rest into bucket records
    public void evictOldSamples() {
        // Each queue is filtered against now minus windowSeconds*1000 ms before draining, so only
        // samples inside the window reach a bucket row.
        if (valueSamples != null && !valueSamples.isEmpty()) {
            long earliest = System.currentTimeMillis() - this.windowSeconds * 1000;
            for (TimedValue timedValue : valueSamples) {
                if (timedValue != null && timedValue.timestamp < earliest) {
                    valueSamples.remove(timedValue);
                }
            }
        }

        if (this.timestamps != null && !this.timestamps.isEmpty()) {
            long earliest = System.currentTimeMillis() - this.windowSeconds * 1000;
            for (Long timedValue : this.timestamps) {
                if (timedValue != null && timedValue < earliest) {
                    this.timestamps.remove(timedValue);
                }
            }
        }
        if (quantileSamples != null && !quantileSamples.isEmpty()) {
            long earliest = System.currentTimeMillis() - this.windowSeconds * 1000;
            for (TimedValue timedValue : quantileSamples) {
                if (timedValue != null && timedValue.timestamp < earliest) {
                    quantileSamples.remove(timedValue);
                }
            }
        }
        if (sequenceSamples != null && !sequenceSamples.isEmpty()) {
            long earliest = System.currentTimeMillis() - this.windowSeconds * 1000;
            for (TimedObject timedValue : sequenceSamples) {
                if (timedValue != null && timedValue.timestamp < earliest) {
                    sequenceSamples.remove(timedValue);
                }
            }
        }

        // Everything still queued is flushed next, including samples of the current bucket that
        // advance has not taken.
        drainSamples();
    }

    // Empties the four queues in turn: each pass takes every sample sharing the bucket of the
    // queue's head, merges them into that bucket's row, saves it and raises lastBucket if the key
    // is larger. Rows first created here are stamped with the current wall-clock time instead of
    // lastTimestamp.
    private void drainSamples() {
        ///bucket samples queue by timestamp / bucketSeconds
        while (true) {
            if (valueSamples.isEmpty()) {
                break;
            }
            List<TimedValue> sameBucket = takeFirstBucketSamples();
            if (sameBucket == null || sameBucket.isEmpty()) {
                continue;
            }
            // The first sample's key stands for the whole batch, since the take method returns
            // only samples with that key.
            long bucketKey = sameBucket.get(0).timestamp / 1000 / bucketSeconds;
            FeatureCacheDb.BucketRow record = getOrCreateRecord(bucketKey, System.currentTimeMillis());
            aggregateValues(sameBucket, record);
            FeatureCacheDb.saveRecord(record);
            if (bucketKey > this.lastBucket) lastBucket = bucketKey;
        }

        while (true) {
            if (this.timestamps == null || this.timestamps.isEmpty()) {
                break;
            }
            List<Long> sameBucket = takeOldestTimestamps();
            if (sameBucket == null || sameBucket.isEmpty()) {
                continue;
            }
            long bucketKey = sameBucket.get(0) / 1000 / bucketSeconds;
            FeatureCacheDb.BucketRow record = getOrCreateRecord(bucketKey, System.currentTimeMillis());
            countTimestamps(sameBucket, record);
            FeatureCacheDb.saveRecord(record);
            if (bucketKey > this.lastBucket) lastBucket = bucketKey;
        }

        while (true) {
            if (quantileSamples == null || quantileSamples.isEmpty()) {
                break;
            }
            List<TimedValue> sameBucket = takeOldestQuantileSamples();
            if (sameBucket == null || sameBucket.isEmpty()) {
                continue;
            }
            long bucketKey = sameBucket.get(0).timestamp / 1000 / bucketSeconds;
            FeatureCacheDb.BucketRow record = getOrCreateRecord(bucketKey, System.currentTimeMillis());
            aggregateQuantile(sameBucket, record);
            FeatureCacheDb.saveRecord(record);
            if (bucketKey > this.lastBucket) lastBucket = bucketKey;
        }

        while (true) {
            if (sequenceSamples == null || sequenceSamples.isEmpty()) {
                break;
            }
            List<TimedObject> sameBucket = takeOldestSequences();
            if (sameBucket == null || sameBucket.isEmpty()) {
                continue;
            }
            long bucketKey = sameBucket.get(0).timestamp / 1000 / bucketSeconds;
            FeatureCacheDb.BucketRow record = getOrCreateRecord(bucketKey, System.currentTimeMillis());
            aggregateSequence(sameBucket, record);
            FeatureCacheDb.saveRecord(record);
            if (bucketKey > this.lastBucket) this.lastBucket = bucketKey;
        }
    }

    // Removes and returns every non-null sample whose bucket matches the head sample's, in queue
    // order, and returns null for an empty queue. With bucketSeconds 60, queued times 61000,
    // 200000 and 119000 give head key 1, so 61000 and 119000 are taken and 200000 stays.
    private List<TimedValue> takeFirstBucketSamples() {
        if (valueSamples.isEmpty()) {
            return null;
        }
        List<TimedValue> result = new ArrayList<>();
        long bucketKey = valueSamples.get(0).timestamp / 1000 / bucketSeconds;
        for (TimedValue item : valueSamples) {
            if (item != null && item.timestamp / 1000 / bucketSeconds == bucketKey) {
                result.add(item);
                valueSamples.remove(item);
            }
        }
        return result;
    }

    // Takes the samples of a caller-given bucket; null for an empty queue and an empty list when
    // nothing matches, both of which advance skips.
    private List<TimedValue> takeValueSamplesAt(long bucketKey) {
        if (valueSamples.isEmpty()) {
            return null;
        }
        List<TimedValue> result = new CopyOnWriteArrayList<>();
        for (TimedValue item : valueSamples) {
            if (item.timestamp / 1000 / bucketSeconds == bucketKey) {
                result.add(item);
                valueSamples.remove(item);
            }
        }
        return result;
    }

    // Removes and returns the queued timestamps in the given bucket, or null when the queue is
    // empty.
    private List<Long> takeTimestampsAt(long bucketKey) {
        if (this.timestamps == null || this.timestamps.isEmpty()) {
            return null;
        }
        List<Long> result = new CopyOnWriteArrayList<>();
        for (Long item : this.timestamps) {
            if (item != null && item / 1000 / bucketSeconds == bucketKey) {
                result.add(item);
                this.timestamps.remove(item);
            }
        }
        return result;
    }

    // Takes the head timestamp's bucket; a null head yields an empty list and removes nothing.
    private List<Long> takeOldestTimestamps() {
        if (this.timestamps == null || this.timestamps.isEmpty()) {
            return null;
        }
        List<Long> result = new ArrayList<>();
        Long first = this.timestamps.get(0);
        if (first == null) {
            return result;
        }
        long bucketKey = first / 1000 / bucketSeconds;
        for (Long item : this.timestamps) {
            if (item != null && item / 1000 / bucketSeconds == bucketKey) {
                result.add(item);
                this.timestamps.remove(item);
            }
        }
        return result;
    }

    // Adds the number of non-null timestamps to cnt and moves the row's timestamp up to the latest
    // one; rows whose function isn't "count" are left as they are, and value is never touched.
    private void countTimestamps(List<Long> values, FeatureCacheDb.BucketRow record) {
        if (values == null || values.isEmpty() || record == null) {
            return;
        }
        if (!"count".equals(record.function)) {
            return;
        }
        long count = 0;
        long latestTimestamp = record.timestamp;
        for (Long item : values) {
            if (item == null) {
                continue;
            }
            count++;
            if (item > latestTimestamp) {
                latestTimestamp = item;
            }
        }
        record.cnt = record.cnt + count;
        record.timestamp = latestTimestamp;
    }

    // Merges the batch into value according to the row's function, adds non-null samples to cnt
    // and keeps the latest sample time; an unknown function returns before the timestamp changes.
    private void aggregateValues(List<TimedValue> values, FeatureCacheDb.BucketRow record) {
        if (values == null || values.isEmpty() || record == null) {
            return;
        }

        if (record.function == null) {
            return;
        }

        long sampleCount = 0;
        double sum = 0;
        long latestTimestamp = record.timestamp;

        long existSum = record.cnt;
        double existValue = record.value;


        switch (record.function) {
            case "min":
                // A row with cnt 0 has no prior value, so the fold starts from positive infinity
                // rather than the stored 0, which would otherwise beat every positive sample.
                double min = existSum > 0 ? existValue : Double.POSITIVE_INFINITY;
                for (TimedValue item : values) {
                    if (item != null) {
                        if (item.value < min) {
                            min = item.value;
                        }
                        sampleCount++;
                        if (item.timestamp > latestTimestamp) {
                            latestTimestamp = item.timestamp;
                        }
                    }
                }

                record.value = min;
                record.cnt = existSum + sampleCount;
                break;

            case "max":
                // Same reasoning, with negative infinity for a row that has no samples yet.
                double max = existSum > 0 ? existValue : Double.NEGATIVE_INFINITY;
                for (TimedValue item : values) {
                    if (item != null) {
                        if (item.value > max) {
                            max = item.value;
                        }
                        sampleCount++;
                        if (item.timestamp > latestTimestamp) {
                            latestTimestamp = item.timestamp;
                        }
                    }
                }

                record.value = max;
                record.cnt = existSum + sampleCount;
                break;
            case "sum":
                for (TimedValue item : values) {
                    if (item == null) {
                        continue;
                    }
                    sum += item.value;
                    sampleCount++;
                    if (item.timestamp > latestTimestamp) {
                        latestTimestamp = item.timestamp;
                    }
                }

                record.value = existValue + sum;
                record.cnt = existSum + sampleCount;
                break;
            case "avg":
                for (TimedValue item : values) {
                    if (item == null) {
                        continue;
                    }
                    sum += item.value;
                    sampleCount++;
                    if (item.timestamp > latestTimestamp) {
                        latestTimestamp = item.timestamp;
                    }
                }
                long totalCount = sampleCount + existSum;
                if (totalCount > 0) {
                    // The stored average is weighted by its old count before merging. Example:
                    // stored 4 over cnt 2, new samples 10 and 16 give (4*2 + 26) / 4 = 8.5 with
                    // cnt 4.
                    record.value = (existValue * (existSum * 1.0d) + sum) / totalCount;
                }
                record.cnt = totalCount;
                break;
            default:
                return;
        }
        record.timestamp = latestTimestamp;
    }

    //a timestamped numeric sample
    @ClassMeta(data = {0, 1, 898, 220})
    public static class TimedValue {
        // Milliseconds, as every bucket-key computation divides it by 1000 before dividing by
        // bucketSeconds.
        public final long timestamp;
        public final double value;

        public TimedValue(long timestamp, double value) {
            this.timestamp = timestamp;
            this.value = value;
        }
    }

    //a timestamped sequence sample with its label
    @ClassMeta(data = {0, 1, 898, 226})
    public static class TimedObject {
        public final long timestamp;
        // Written as the middle element of each JSON triple and read back with opt, so it keeps
        // the JSON type it was stored as.
        public final Object label;
        public final double value;

        public TimedObject(long timestamp, Object label, double value) {
            this.timestamp = timestamp;
            this.label = label;
            this.value = value;
        }
    }


    // Removes and returns the quantile samples in the given bucket, or null when the queue is
    // empty.
    private List<TimedValue> takeQuantileSamplesAt(long bucketKey) {
        if (quantileSamples == null || quantileSamples.isEmpty()) {
            return null;
        }
        List<TimedValue> result = new CopyOnWriteArrayList<>();
        for (TimedValue item : quantileSamples) {
            if (item != null && item.timestamp / 1000 / bucketSeconds == bucketKey) {
                result.add(item);
                quantileSamples.remove(item);
            }
        }
        return result;
    }

    private List<TimedValue> takeOldestQuantileSamples() {
        if (quantileSamples == null || quantileSamples.isEmpty()) {
            return null;
        }
        List<TimedValue> result = new ArrayList<>();
        TimedValue first = quantileSamples.get(0);
        if (first == null) {
            return result;
        }
        long bucketKey = first.timestamp / 1000 / bucketSeconds;
        for (TimedValue item : quantileSamples) {
            if (item != null && item.timestamp / 1000 / bucketSeconds == bucketKey) {
                result.add(item);
                quantileSamples.remove(item);
            }
        }
        return result;
    }

    // Keeps every raw value instead of a summary: the resultValue array is parsed, the batch's
    // non-null values are appended, and the array is written back, with cnt raised by the number
    // appended. Example: [1.0,2.0] plus samples 3 and 5 becomes [1.0,2.0,3.0,5.0].
    private void aggregateQuantile(List<TimedValue> values, FeatureCacheDb.BucketRow record) {
        if (values == null || values.isEmpty() || record == null) {
            return;
        }
        if (!"quantile".equals(record.function)) {
            return;
        }
        List<Double> samples = parseDoubleArray(record.resultValue);
        long latestTimestamp = record.timestamp;
        long sampleCount = 0;
        for (TimedValue item : values) {
            if (item != null) {
                samples.add(item.value);
                sampleCount++;
                if (item.timestamp > latestTimestamp) {
                    latestTimestamp = item.timestamp;
                }
            }
        }
        record.resultValue = toDoubleJson(samples);
        record.cnt = record.cnt + sampleCount;
        record.timestamp = latestTimestamp;
    }

    private List<TimedObject> takeSequencesAt(long bucketKey) {
        if (sequenceSamples == null || sequenceSamples.isEmpty()) {
            return null;
        }
        List<TimedObject> result = new CopyOnWriteArrayList<>();
        for (TimedObject item : sequenceSamples) {
            if (item != null && item.timestamp / 1000 / bucketSeconds == bucketKey) {
                result.add(item);
                sequenceSamples.remove(item);
            }
        }
        return result;
    }

    private List<TimedObject> takeOldestSequences() {
        if (sequenceSamples == null || sequenceSamples.isEmpty()) {
            return null;
        }
        List<TimedObject> result = new ArrayList<>();
        TimedObject first = sequenceSamples.get(0);
        if (first == null) {
            return result;
        }
        long bucketKey = first.timestamp / 1000 / bucketSeconds;
        for (TimedObject item : sequenceSamples) {
            if (item != null && item.timestamp / 1000 / bucketSeconds == bucketKey) {
                result.add(item);
                sequenceSamples.remove(item);
            }
        }
        return result;
    }

    // Appends the batch to the triples already in resultValue and sets cnt to the full list
    // length, so cnt is the number of stored entries instead of being incremented like the other
    // aggregates.
    private void aggregateSequence(List<TimedObject> values, FeatureCacheDb.BucketRow record) {
        if (values == null || values.isEmpty() || record == null) {
            return;
        }
        if (!"sequence".equals(record.function)) {
            return;
        }
        List<TimedObject> samples = parseSequenceJson(record.resultValue);
        long latestTimestamp = record.timestamp;
        for (TimedObject item : values) {
            if (item != null) {
                samples.add(item);
                if (item.timestamp > latestTimestamp) {
                    latestTimestamp = item.timestamp;
                }
            }
        }
        record.resultValue = toSequenceJson(samples);
        record.cnt = samples.size();
        record.timestamp = latestTimestamp;
    }

    // Null or empty input gives an empty mutable list, and so does a string the JSON parser
    // rejects, which restarts the quantile list; non-numeric elements become 0.
    public static List<Double> parseDoubleArray(String jsonArray) {
        List<Double> result = new ArrayList<>();
        if (jsonArray == null || jsonArray.length() == 0) {
            return result;
        }
        try {
            JSONArray array = new JSONArray(jsonArray);
            for (int i = 0; i < array.length(); i++) {
                result.add(array.optDouble(i, 0));
            }
        } catch (Throwable ignored) {
        }
        return result;
    }

    // Null entries are skipped, and a value that JSONArray refuses, such as NaN or an infinity, is
    // dropped by the guarded put.
    public static String toDoubleJson(List<Double> values) {
        JSONArray array = new JSONArray();
        if (values != null) {
            for (Double item : values) {
                if (item == null) {
                    continue;
                }
                try {
                    array.put(item.doubleValue());
                } catch (Throwable ignored) {
                }
            }
        }
        return array.toString();
    }

    // Reads each element as a [timestamp, label, value] array; non-array or shorter elements are
    // skipped, and a missing timestamp or non-numeric value becomes 0.
    public static List<TimedObject> parseSequenceJson(String jsonArray) {
        List<TimedObject> result = new ArrayList<>();
        if (jsonArray == null || jsonArray.length() == 0) {
            return result;
        }
        try {
            JSONArray array = new JSONArray(jsonArray);
            for (int i = 0; i < array.length(); i++) {
                JSONArray item = array.optJSONArray(i);
                if (item == null || item.length() < 3) {
                    continue;
                }
                long timestamp = item.optLong(0, 0);
                Object label = item.opt(1);
                double value = item.optDouble(2, 0);
                result.add(new TimedObject(timestamp, label, value));
            }
        } catch (Throwable ignored) {
        }
        return result;
    }

    // Writes each entry as [timestamp, label, value]; if putting the value throws, the continue
    // drops the whole partly built element.
    public static String toSequenceJson(List<TimedObject> values) {
        JSONArray array = new JSONArray();
        if (values != null) {
            for (TimedObject item : values) {
                if (item == null) {
                    continue;
                }

                JSONArray element = new JSONArray();
                element.put(item.timestamp);
                element.put(item.label);
                try {
                    element.put(item.value);
                } catch (Throwable ignored) {
                    continue;
                }
                array.put(element);
            }
        }
        return array.toString();
    }

}
