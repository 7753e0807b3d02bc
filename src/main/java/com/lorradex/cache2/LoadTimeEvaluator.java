/*
 * Classifies an ad type's load time as slow or fast and checks whether show order follows
 * price-ordered send order. A remote threshold gates the work, and JSON features come from
 * FeatureStore. Result starts at 0/0 and is filled step by step; helper methods check sequence
 * length, equality and correlation.
 */
package com.lorradex.cache2;

import android.text.TextUtils;

import com.lorradex.adconfig.RemoteConfig;
import com.lorradex.featurebucket.FeatureStore;
import com.lorradex.meta.ClassMeta;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 加载时长判定器。
 * <p>
 * 从 {@link RemoteConfig} 读取“发送->展示”判定条件，
 * 并按 type 从 {@link FeatureStore} 读取对应时长/时序特征，输出判定结果。
 * </p>
 */
@ClassMeta(value = {0, 1, 1081, 101})
public final class LoadTimeEvaluator {

    /**
     * 判定结果。
     * <p>
     * loadStatus：0=关闭/数据不足；1=慢；2=快。<br>
     * seqStatus：0=关闭/条件不足或顺序一致；1=展示顺序与按价发送顺序正相关；2=非正相关。
     * </p>
     */
    @ClassMeta(value = {0, 1, 1081, 142})
    public static final class Result {
        public int loadStatus = 0;
        public int seqStatus = 0;
    }

    // Returns a Result that stays 0/0 if type is empty. It is also returned early, still 0/0, if
    // the load-time threshold is not positive.
    public static Result evaluate(String type) {
        Result result = new Result();
        if (TextUtils.isEmpty(type)) {
            return result;
        }
        try {
            int threshold = RemoteConfig.getLoadTimeThreshold();
            if (threshold <= 0) {
                return result;
            }

            Object loadObj = FeatureStore.getInstance().getFeature(
                    "cache_fea_load_send_time", "show_load_time", type);
            if (loadObj instanceof JSONObject) {
                JSONObject loadJson = (JSONObject) loadObj;
                double timeAvg = loadJson.optDouble("time_avg", -1D);
                int showCnt = loadJson.optInt("show_cnt", 0);
                int maxShowCnt = RemoteConfig.getMinShowCount();
                // A non-positive configured count disables the sample-size check. Otherwise, for
                // example, with a configured count of 20, a feature with show_cnt 15 leaves both
                // statuses at 0.
                boolean countOk = maxShowCnt <= 0 || showCnt >= maxShowCnt;

                if (countOk && timeAvg >= 0D) {
                    // A missing time_avg defaults to -1 and is skipped. With a threshold of 3000,
                    // an average of 3500 gives 1 (slow). An average of 2000 gives 2, and exactly
                    // 3000 also gives 2.
                    result.loadStatus = timeAvg > threshold ? 1 : 2;
                }

                int seqTrigger = RemoteConfig.getSeqCheckThreshold();
                // The sequence check runs only when it is enabled and the average load time
                // exceeds its own trigger. A trigger of 0 or less turns it off.
                if (countOk && seqTrigger > 0 && timeAvg > seqTrigger) {
                    JSONArray sendSeq = null;
                    JSONArray sendPriceSeq = null;
                    JSONArray showSeq = null;

                    Object sendSeqObj = FeatureStore.getInstance().getFeature(
                            "cache_fea_send_seq", "send_show_seq", type);
                    if (sendSeqObj instanceof JSONObject) {
                        sendSeq = ((JSONObject) sendSeqObj).optJSONArray("send_seq");
                    }

                    Object sendPriceObj = FeatureStore.getInstance().getFeature(
                            "cache_fea_send_price_seq", "send_show_seq", type);
                    if (sendPriceObj instanceof JSONObject) {
                        sendPriceSeq = ((JSONObject) sendPriceObj).optJSONArray("send_price_seq");
                    }

                    Object showSeqObj = FeatureStore.getInstance().getFeature(
                            "cache_fea_show_seq", "send_show_seq", type);
                    if (showSeqObj instanceof JSONObject) {
                        showSeq = ((JSONObject) showSeqObj).optJSONArray("show_seq");
                    }

                    boolean hasSeq = hasEnoughSeq(sendSeq)
                            && hasEnoughSeq(sendPriceSeq)
                            && hasEnoughSeq(showSeq);
                    if (hasSeq) {
                        boolean sendSeqEqual = sameSequence(sendSeq, sendPriceSeq);
                        Double corr = correlation(showSeq, sendPriceSeq);
                        boolean hasCorr = corr != null;
                        // If the plain send order already equals the price-ordered send order,
                        // seqStatus stays 0. Otherwise a positive correlation gives 1, and a zero
                        // or negative one gives 2.
                        if (!sendSeqEqual && hasCorr) {
                            result.seqStatus = corr.doubleValue() > 0D ? 1 : 2;
                        }
                    }
                }
            }
        } catch (Throwable ignore) {
            // 出错时返回已得到的结果
        }
        // Because the catch swallows any Throwable, a failure during the sequence step still
        // returns the loadStatus already set.
        return result;
    }

    private static boolean hasEnoughSeq(JSONArray arr) {
        return arr != null && arr.length() >= 2;
    }

    // Elements are compared by their string form. A null element matches only another null.
    private static boolean sameSequence(JSONArray a, JSONArray b) {
        if (a == null || b == null) {
            return false;
        }
        if (a.length() != b.length()) {
            return false;
        }
        for (int i = 0; i < a.length(); i++) {
            String va = a.optString(i, null);
            String vb = b.optString(i, null);
            if (va == null ? vb != null : !va.equals(vb)) {
                return false;
            }
        }
        return true;
    }

    // Computes Pearson correlation between each code's position in showSeq and its first position
    // in sendSeq. For example, send [a,b,c] with show [a,b,c] gives 1.0, and show [c,b,a] gives
    // -1.0.
    private static Double correlation(JSONArray showSeq, JSONArray sendSeq) {
        if (showSeq == null || sendSeq == null) {
            return null;
        }
        Map<String, Integer> indexMap = new HashMap<String, Integer>();
        for (int i = 0; i < sendSeq.length(); i++) {
            String codeId = sendSeq.optString(i, null);
            if (TextUtils.isEmpty(codeId)) {
                continue;
            }
            // For a duplicated code, the first send index is kept.
            if (!indexMap.containsKey(codeId)) {
                indexMap.put(codeId, i);
            }
        }

        List<Integer> xs = new ArrayList<Integer>();
        List<Integer> ys = new ArrayList<Integer>();
        for (int i = 0; i < showSeq.length(); i++) {
            String codeId = showSeq.optString(i, null);
            if (TextUtils.isEmpty(codeId)) {
                continue;
            }
            Integer idx = indexMap.get(codeId);
            if (idx == null) {
                continue;
            }
            xs.add(Integer.valueOf(i));
            ys.add(idx);
        }

        int n = xs.size();
        if (n < 2) {
            return null;
        }

        double meanX = 0D;
        double meanY = 0D;
        for (int i = 0; i < n; i++) {
            meanX += xs.get(i).intValue();
            meanY += ys.get(i).intValue();
        }
        meanX /= n;
        meanY /= n;

        double cov = 0D;
        double varX = 0D;
        double varY = 0D;
        for (int i = 0; i < n; i++) {
            double dx = xs.get(i).intValue() - meanX;
            double dy = ys.get(i).intValue() - meanY;
            cov += dx * dy;
            varX += dx * dx;
            varY += dy * dy;
        }

        // Returns null when all matched positions are identical on either axis, since the
        // correlation is then undefined.
        if (varX <= 0D || varY <= 0D) {
            return null;
        }
        return cov / Math.sqrt(varX * varY);
    }
}
