package com.lorradex.featurebucket;

import android.text.TextUtils;

import com.lorradex.config.AggregateConfig;
import com.lorradex.config.FeatureConfig;
import com.lorradex.config.FeatureRule;
import com.lorradex.config.OutputConfig;
import com.lorradex.parser.RuleParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The feature rules of the settings document and the buckets they fill. An event recorded here
 * feeds every aggregate whose trigger names it, one FeatureAggregator per rule, alias and group;
 * the aggregators keep their buckets in FeatureCacheDb. getFeature reads a rule's buckets inside
 * its window back into one value per alias.
 */
public final class FeatureStore {
    // Used when a rule's window gives no bucket width.
    public static final long DEFAULT_BUCKET_SECONDS = 60;

    private static final FeatureStore INSTANCE = new FeatureStore();

    public static FeatureStore getInstance() {
        return INSTANCE;
    }

    public volatile List<FeatureConfig> rules = Collections.emptyList();

    // Keyed by rule id, alias and group.
    public final Map<String, FeatureAggregator> aggregators = new HashMap<>();

    private FeatureStore() {
    }

    // A null or empty array drops every rule; the buckets already stored stay in the table.
    public synchronized void applyRules(JSONArray rulesJson) {
        List<FeatureConfig> parsed = RuleParser.parseRules(rulesJson);
        rules = parsed != null ? parsed : Collections.<FeatureConfig>emptyList();
        aggregators.clear();
    }

    // Each matching aggregate takes its field from params: a number for min, max, sum, avg and
    // quantile (a missing number is skipped), the event time for count, and the field as the label
    // of a sequence, ordered by its orderValue field when one is named.
    public synchronized void record(String event, JSONObject params, long timestamp) {
        if (TextUtils.isEmpty(event)) {
            return;
        }
        JSONObject values = params != null ? params : new JSONObject();
        for (FeatureConfig rule : rules) {
            if (rule.getAggregates() == null) {
                continue;
            }
            String group = TextUtils.isEmpty(rule.getGroupBy()) ? "" : values.optString(rule.getGroupBy());
            for (AggregateConfig aggregate : rule.getAggregates()) {
                if (aggregate.getTrigger() == null || !event.equals(aggregate.getTrigger().getEvent())) {
                    continue;
                }
                FeatureAggregator aggregator = aggregatorFor(rule, aggregate, group);
                String function = aggregate.getFunction();
                if ("count".equals(function)) {
                    aggregator.timestamps.add(timestamp);
                } else if ("sequence".equals(function)) {
                    Object label = values.opt(aggregate.getField());
                    if (label == null) {
                        continue;
                    }
                    double order = TextUtils.isEmpty(aggregate.getOrderValue())
                            ? timestamp : values.optDouble(aggregate.getOrderValue(), 0d);
                    aggregator.sequenceSamples.add(new FeatureAggregator.TimedObject(timestamp, label, order));
                } else {
                    double value = values.optDouble(aggregate.getField(), Double.NaN);
                    if (Double.isNaN(value)) {
                        continue;
                    }
                    FeatureAggregator.TimedValue sample = new FeatureAggregator.TimedValue(timestamp, value);
                    if ("quantile".equals(function)) {
                        aggregator.quantileSamples.add(sample);
                    } else {
                        aggregator.valueSamples.add(sample);
                    }
                }
                aggregator.advance(timestamp, true);
            }
        }
    }

    // Returns the named output of a rule for one group, as a JSONObject of alias to value, or null
    // when the rule or the output is unknown or no bucket inside the window holds data. An output's
    // value lists the aliases it exposes, separated by commas; a rule without outputs exposes all
    // its aliases under any name.
    public synchronized Object getFeature(String name, String ruleId, String groupKey) {
        FeatureConfig rule = findRule(ruleId);
        if (rule == null || rule.getAggregates() == null) {
            return null;
        }
        List<String> exposed = null;
        if (rule.getOutputs() != null && !rule.getOutputs().isEmpty()) {
            for (OutputConfig output : rule.getOutputs()) {
                if (TextUtils.equals(name, output.getAlias())) {
                    exposed = splitAliases(output.getValue());
                    break;
                }
            }
            if (exposed == null) {
                return null;
            }
        }
        long bucketSeconds = bucketSeconds(rule.getWindow());
        long windowSeconds = windowSeconds(rule.getWindow(), bucketSeconds);
        // Buckets at or before the window start are out, as FeatureAggregator.evictExpiredRecords
        // has it; they leave the table here.
        long windowStartBucket = (System.currentTimeMillis() / 1000 - windowSeconds) / bucketSeconds;
        String group = groupKey != null ? groupKey : "";
        for (AggregateConfig aggregate : rule.getAggregates()) {
            FeatureAggregator aggregator = aggregators.get(key(ruleId, aggregate.getAlias(), group));
            if (aggregator != null) {
                aggregator.evictOldSamples();
                aggregator.evict();
            }
        }
        FeatureCacheDb.deleteExpired(ruleId, windowStartBucket);
        List<FeatureCacheDb.BucketRow> rows = FeatureCacheDb.query(ruleId, group, windowStartBucket + 1, -1);

        JSONObject result = new JSONObject();
        try {
            for (AggregateConfig aggregate : rule.getAggregates()) {
                String alias = aggregate.getAlias();
                if (TextUtils.isEmpty(alias) || (exposed != null && !exposed.contains(alias))) {
                    continue;
                }
                List<FeatureCacheDb.BucketRow> own = new ArrayList<>();
                for (FeatureCacheDb.BucketRow row : rows) {
                    if (alias.equals(row.asName) && TextUtils.equals(aggregate.getFunction(), row.function)) {
                        own.add(row);
                    }
                }
                Object value = combine(aggregate, own);
                if (value != null) {
                    result.put(alias, value);
                }
            }
        } catch (Throwable ignored) {
            return null;
        }
        return result.length() > 0 ? result : null;
    }

    // Folds the rows of one alias into its value: counts and sums add up, an average is weighted
    // by each row's count, a quantile is read from the pooled samples, and a sequence gives its
    // labels in order. Null when no row holds data.
    private static Object combine(AggregateConfig aggregate, List<FeatureCacheDb.BucketRow> rows) throws Exception {
        long cnt = 0;
        for (FeatureCacheDb.BucketRow row : rows) {
            cnt += row.cnt;
        }
        if (cnt <= 0) {
            return null;
        }
        String function = aggregate.getFunction();
        switch (function) {
            case "count":
                return cnt;
            case "sum": {
                double sum = 0;
                for (FeatureCacheDb.BucketRow row : rows) {
                    sum += row.value;
                }
                return sum;
            }
            case "avg": {
                double weighted = 0;
                for (FeatureCacheDb.BucketRow row : rows) {
                    weighted += row.value * row.cnt;
                }
                return weighted / cnt;
            }
            case "min":
            case "max": {
                Double best = null;
                for (FeatureCacheDb.BucketRow row : rows) {
                    if (row.cnt <= 0) {
                        continue;
                    }
                    if (best == null || ("min".equals(function) ? row.value < best : row.value > best)) {
                        best = row.value;
                    }
                }
                return best;
            }
            case "quantile": {
                List<Double> samples = new ArrayList<>();
                for (FeatureCacheDb.BucketRow row : rows) {
                    samples.addAll(FeatureAggregator.parseDoubleArray(row.resultValue));
                }
                if (samples.isEmpty()) {
                    return null;
                }
                Collections.sort(samples);
                // Nearest rank: quantile 0.5 of 1..4 gives 2, 0.9 gives 4.
                double q = Math.max(0d, Math.min(1d, aggregate.getQuantile()));
                int rank = (int) Math.ceil(q * samples.size());
                return samples.get(Math.max(0, rank - 1));
            }
            case "sequence": {
                List<FeatureAggregator.TimedObject> samples = new ArrayList<>();
                for (FeatureCacheDb.BucketRow row : rows) {
                    samples.addAll(FeatureAggregator.parseSequenceJson(row.resultValue));
                }
                final boolean asc = aggregate.isOrderAsc();
                // A stable sort, so samples of equal order keep the time order they were stored in.
                Collections.sort(samples, new Comparator<FeatureAggregator.TimedObject>() {
                    @Override
                    public int compare(FeatureAggregator.TimedObject a, FeatureAggregator.TimedObject b) {
                        return asc ? Double.compare(a.value, b.value) : Double.compare(b.value, a.value);
                    }
                });
                JSONArray labels = new JSONArray();
                for (FeatureAggregator.TimedObject sample : samples) {
                    labels.put(sample.label);
                }
                return labels;
            }
            default:
                return null;
        }
    }

    private FeatureAggregator aggregatorFor(FeatureConfig rule, AggregateConfig aggregate, String group) {
        String key = key(rule.getRuleId(), aggregate.getAlias(), group);
        FeatureAggregator aggregator = aggregators.get(key);
        if (aggregator == null) {
            aggregator = new FeatureAggregator();
            aggregator.ruleId = rule.getRuleId();
            aggregator.groupKey = group;
            aggregator.asName = aggregate.getAlias();
            aggregator.function = aggregate.getFunction();
            aggregator.bucketSeconds = bucketSeconds(rule.getWindow());
            aggregator.windowSeconds = windowSeconds(rule.getWindow(), aggregator.bucketSeconds);
            aggregator.enabled = true;
            aggregators.put(key, aggregator);
        }
        return aggregator;
    }

    private FeatureConfig findRule(String ruleId) {
        if (TextUtils.isEmpty(ruleId)) {
            return null;
        }
        for (FeatureConfig rule : rules) {
            if (ruleId.equals(rule.getRuleId())) {
                return rule;
            }
        }
        return null;
    }

    private static long bucketSeconds(FeatureRule window) {
        return window != null && window.getBucketSize() > 0 ? window.getBucketSize() : DEFAULT_BUCKET_SECONDS;
    }

    // A window without a length holds one bucket.
    private static long windowSeconds(FeatureRule window, long bucketSeconds) {
        return window != null && window.getTime() > 0 ? window.getTime() : bucketSeconds;
    }

    private static List<String> splitAliases(String value) {
        List<String> aliases = new ArrayList<>();
        if (value == null) {
            return aliases;
        }
        for (String part : value.split(",")) {
            if (!TextUtils.isEmpty(part.trim())) {
                aliases.add(part.trim());
            }
        }
        return aliases;
    }

    private static String key(String ruleId, String alias, String group) {
        return ruleId + "\u0001" + alias + "\u0001" + group;
    }
}
