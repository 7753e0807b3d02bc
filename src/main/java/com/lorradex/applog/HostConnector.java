/*
 * Decides when and how log uploads fall back to connecting straight to configured hosts, and
 * provides the payload, header and device helpers that upload path uses. recordFailure counts
 * network failures per key in static maps shared by every instance, and canConnect later allows a
 * direct attempt only once enough failures, logged events and clock ticks have passed since a
 * baseline. getHostEntries turns the host settings into a priority-sorted list of IPv4 entries,
 * and connectDirect sends the data to one entry through the locator's direct_connect service.
 * blockHost pauses a key for five minutes and resets its counters, and reportFailure sends a
 * summary of a failed upload to the logger's config.
 */
package com.lorradex.applog;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.lorradex.meta.ClassMeta;
import com.lorradex.bridge4.AppContext;
import com.lorradex.bridge4.BridgeService;
import com.lorradex.bridge4.CipherCodec;
import com.lorradex.bridge4.CsjSettings;
import com.lorradex.bridge4.ExtendedProfile;
import com.lorradex.bridge4.Preferences;
import com.lorradex.bridge4.ValueSource;
import com.lorradex.event.ConfigKeys;
import com.lorradex.core.TickClock;
import com.lorradex.net.DirectConnectService;
import com.lorradex.net.Outcome;
import com.lorradex.config.AppConfig;
import com.lorradex.event.AppLogEvent;
import com.lorradex.config.AppLogger;
import com.lorradex.config.ConfigSource;
import com.lorradex.net.NetworkResponse;
import com.lorradex.service.ServiceLocator;
import com.adsdk.strategy.StrategyResult;
import com.lorradex.hls.EventUtils;
import com.lorradex.hls.HexDigest;
import com.lorradex.hls.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

@ClassMeta(flags = {0, 1, 198, 19})
public class HostConnector {

    // Lazily filled by getDeviceHash; volatile so the unlocked first check sees a value published
    // by another thread.
    public static volatile String deviceHash;
    public static final byte[] EMPTY_BYTES = new byte[0];
    // These five maps are static, so every HostConnector shares one failure history per key,
    // usually the upload URL passed as dIp.
    public static final Map<String, AtomicInteger> failCounts = new ConcurrentHashMap<>();
    // Time of the latest recorded failure per key; recordFailure uses it to decide whether the
    // failure window has lapsed.
    public static final Map<String, Long> lastAttemptTimes = new ConcurrentHashMap<>();
    // Wall-clock millis before which canConnect refuses a key; isBlocked removes the entry once it
    // has passed.
    public static final Map<String, Long> blockedUntil = new ConcurrentHashMap<>();
    // Logger event index at the start of a failure run or block; isReadyToRetry needs at least
    // five more events since then.
    public static final Map<String, Integer> baselineEventIndex = new ConcurrentHashMap<>();
    // TickClock value saved with the event baseline; isReadyToRetry needs at least five ticks
    // since then.
    public static final Map<String, Integer> baselineTimes = new ConcurrentHashMap<>();
    public AppLogger appLogger;
    public ConfigSource connectSettings;
    public Preferences config;
    public CsjSettings hostSettings;
    public CipherCodec encryptService;
    public BridgeService embedLogger;
    public final String cypherHeader = "x-pglcypher";
    public ExtendedProfile userAgentProvider;
    public ValueSource mediationSettings;
    public AppContext contextProvider;

    public boolean enabled;

    // Stores the collaborators it is given and fetches the rest from ServiceLocator once, so later
    // calls see the services that existed at construction.
    public HostConnector(Preferences cfg, AppLogger appLogger, CsjSettings hostSettings, ExtendedProfile userAgentProvider, ConfigSource connectSettings) {
        this.config = cfg;
        this.appLogger = appLogger;
        this.hostSettings = hostSettings;
        this.connectSettings = connectSettings;
        this.userAgentProvider = userAgentProvider;
        this.enabled = EventUtils.isEnabled();
        mediationSettings = (ValueSource) ServiceLocator.get("mediation_settings", cfg);
        encryptService = (CipherCodec) ServiceLocator.get("encrypt_service");
        embedLogger = (BridgeService) ServiceLocator.get("embed_applog", config);
        contextProvider = (AppContext) ServiceLocator.get("system_context");
    }

    // True only when mediation settings exist and are inactive and the encrypt service exists and
    // is active; the encrypt service is fetched again here rather than taken from the field.
    public boolean isCompressEnabled() {
        CipherCodec encrypt = (CipherCodec) ServiceLocator.get("encrypt_service");
        return mediationSettings != null && !mediationSettings.isActive() && encrypt != null && encrypt.isActive();
    }

    // Meant to be paired with getEncodeType: level 4 gives the plain octet-stream type, and level
    // 3 gets the tt-data=a parameter appended.
    public String contentType(int cipherLevel) {
        return cipherLevel >= 4
                ? "application/octet-stream"
                : "application/octet-stream;tt-data=a";
    }

    // Returns 4 when the settings ask for the latest cipher, otherwise 3; the settings are fetched
    // fresh on each call.
    public int getEncodeType() {
        CsjSettings bm = (CsjSettings) ServiceLocator.get("csj_settings", config);
        if (bm.useLatestCipher()) {
            return 4;
        }
        return 3;
    }

    public static String densitySuffix(int densityDpi) {
        switch (densityDpi) {
            case 120: return "";
            case 160: return "";
            case 240: return "";
            case 320: return "";
            case 480: return "";
            case 640: return "";
            default: return "";
        }
    }

    // Double-checked locking: the lock is taken only while no hash is cached. If the device token
    // is empty, nothing is stored and the next call tries again.
    public static String getDeviceHash() {
        if (!TextUtils.isEmpty(deviceHash)) {
            return deviceHash;
        }

        synchronized (HostConnector.class) {
            if (TextUtils.isEmpty(deviceHash)) {
                ExtendedProfile deviceInfo = (ExtendedProfile) ServiceLocator.get("device_info_new");
                String rawToken = deviceInfo.formatBoxed(null);
                if (!TextUtils.isEmpty(rawToken)) {
                    deviceHash = HexDigest.md5(rawToken);
                }
            }
        }

        return deviceHash;
    }

    // Accepts either a numeric code of 20000 or a message equal to "success" (case-sensitive);
    // optInt yields 0 when the code key is absent.
    public boolean isSuccessResponse(JSONObject response) {
        try {
            if (response == null) return false;
            int code = response.optInt("code");
            if (code == 20000 || "success".equals(response.optString("message"))) {
                return true;
            }
        } catch (Throwable ignore) {
        }
        return false;
    }

    // Unlike isSuccessResponse, only the message counts and the comparison ignores case, so
    // "SUCCESS" also passes.
    public boolean isSuccessMessage(JSONObject response) {
        try {
            if (response == null) {
                return false;
            }
            String message = response.optString("message");
            return message.equalsIgnoreCase("success");
        } catch (Throwable ignore) {
        }

        return false;
    }

    public StrategyResult buildResult(List<AppLogEvent> events) {
        return null;
    }

    // The television check runs first, so a TV whose screen layout is large is not reported as a
    // pad; any failure falls back to "android".
    public String getDeviceType(Context context) {
        try {
            if (isTelevision(context)) {
                return "";
            }
            if (isPad(context)) {
                return "android_pad";
            }
        } catch (Throwable ignore) {
        }
        return "android";
    }

    // Masks out the size bits of screenLayout; large and xlarge screens both meet the >= LARGE
    // test.
    public static boolean isPad(Context context) {
        try {
            int screenLayout = context.getResources().getConfiguration().screenLayout;
            int screenSize = screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
            return screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        } catch (Throwable ignore) {
        }
        return false;
    }

    public static boolean isTelevision(Context context) {
        try {
            int mode = context.getResources().getConfiguration().uiMode
                    & Configuration.UI_MODE_TYPE_MASK;
            return (mode == Configuration.UI_MODE_TYPE_TELEVISION);
        } catch (Throwable ignore) {
            return false;
        }
    }

    // Builds a JSON object with message and cypher fields; empty content yields an empty object
    // with neither field. If encryption throws or returns nothing, the content is sent as it is.
    public static JSONObject buildEncryptedPayload(String content) {
        JSONObject root = new JSONObject();
        if (TextUtils.isEmpty(content)) {
            return root;
        }
        try {
            String encrypted = null;
            CipherCodec encrypt = (CipherCodec) ServiceLocator.get("encrypt_service");
            if (encrypt != null) {
                encrypted = encrypt.hashString(content);
            }
            // cypher 3 marks an encrypted message, 0 a plain one
            if (encrypted != null && !TextUtils.isEmpty(encrypted)) {
                root.put("message", encrypted);
                root.put("cypher", 3);
            } else {
                root.put("message", content);
                root.put("cypher", 0);
            }
        } catch (Throwable e) {
            try {
                root.put("message", content);
                root.put("cypher", 0);
            } catch (Throwable ex) {
                Logger.debug(ex.getMessage());
            }
        }
        return root;
    }

    // Returns null only for null input. Closing the gzip stream writes the trailer, so the bytes
    // are read after the finally block; if writing fails, whatever had been written is returned.
    public byte[] gzipJson(JSONObject content) {
        if (content == null) {
            return null;
        }
        GZIPOutputStream gzip = null;
        ByteArrayOutputStream bout = new ByteArrayOutputStream(8192);
        try {
            gzip = new GZIPOutputStream(bout);
            // String.getBytes() uses the platform default charset, which is UTF-8 on Android.
            gzip.write(content.toString().getBytes());
        } catch (Exception e) {
        } finally {
            if (gzip != null) {
                try {
                    gzip.close();
                } catch (IOException e) {
                }
            }
        }
        return bout.toByteArray();
    }

    // Cheap checks run first; only a failed response caused by a network error, for a key that is
    // not blocked, reaches the threshold checks in isReadyToRetry.
    public boolean canConnect(String directIp, NetworkResponse result) {
        if (TextUtils.isEmpty(directIp)) {
            return false;
        }
        if (result == null || result.success) {
            return false;
        }
        if (!isNetworkError(result)) {
            return false;
        }
        // isBlocked also removes a block that has expired, so this call can change shared state.
        if (isBlocked(directIp)) {
            return false;
        }
        return isReadyToRetry(directIp);
    }

    // Only unknown host, socket timeout and NullPointerException count as network errors; a failed
    // response with any other or no error is rejected.
    public boolean isNetworkError(NetworkResponse result) {
        if (result == null || result.success) {
            return false;
        }
        Throwable e = result.error;
        return (e instanceof UnknownHostException)
                || (e instanceof SocketTimeoutException)
                || (e instanceof NullPointerException);
    }

    private boolean isBlocked(String dIp) {
        Long untilTs = blockedUntil.get(dIp);
        if (untilTs == null) {
            return false;
        }
        long now = System.currentTimeMillis();
        if (now < untilTs) {
            return true;
        }
        blockedUntil.remove(dIp);
        return false;
    }

    // Blocks the key for 5 * 60 * 1000 = 300000 ms and starts a new baseline. The count is zeroed
    // and the last time removed, so after the block the threshold must be reached again from
    // scratch.
    public void blockHost(String dIp) {
        blockedUntil.put(dIp, System.currentTimeMillis() + 5 * 60 * 1000);
        recordBaseline(dIp);
        AtomicInteger count = failCounts.get(dIp);
        if (count != null) {
            count.set(0);
        }
        lastAttemptTimes.remove(dIp);
    }

    // putIfAbsent settles a race between threads creating the counter, so all of them increment
    // the same AtomicInteger.
    public void recordFailure(String dIp) {
        AtomicInteger count = failCounts.get(dIp);
        if (count == null) {
            count = new AtomicInteger(0);
            AtomicInteger prev = ((ConcurrentHashMap<String, AtomicInteger>) failCounts).putIfAbsent(dIp, count);
            if (prev != null) {
                count = prev;
            }
        }

        // the count starts over when the previous failure lies outside the window
        long now = System.currentTimeMillis();
        Long last = lastAttemptTimes.get(dIp);
        long timeWindow = getFailWindowMillis();
        // Example with the default 600000 ms window: a previous failure 11 minutes ago resets the
        // count to 0, so this failure becomes 1 and starts a new baseline.
        if (last != null && now - last > timeWindow) {
            count.set(0);
        }

        int newCount = count.incrementAndGet();
        lastAttemptTimes.put(dIp, now);
        // The baseline is taken at the first failure of each run, so the event and tick distances
        // in isReadyToRetry are measured from the start of the run.
        if (newCount == 1) {
            recordBaseline(dIp);
        }
    }

    private void recordBaseline(String dIp) {
        if (appLogger != null && appLogger.getConfig() != null) {
            baselineEventIndex.put(dIp, appLogger.getConfig().getEventIndex());
        }
        baselineTimes.put(dIp, TickClock.currentTick());
    }

    private int getFailCount(String dIp) {
        AtomicInteger count = failCounts.get(dIp);
        return count == null ? 0 : count.get();
    }

    // All of these must hold: the key has direct hosts, its failure count is at least the
    // threshold (default 10), logging is enabled, and the event index and the tick have each moved
    // at least 5 past their baselines. A missing baseline counts as 0.
    private boolean isReadyToRetry(String dIp) {
        if (!hasHosts(dIp)) {
            return false;
        }
        int threshold = getFailThreshold();
        if (getFailCount(dIp) < threshold) {
            return false;
        }
        if (appLogger == null || appLogger.getConfig() == null) {
            return false;
        }
        AppConfig logUtils = appLogger.getConfig();
        if (!logUtils.isEnabled()) {
            return false;
        }
        Integer baseIdx = baselineEventIndex.get(dIp);
        int base = baseIdx == null ? 0 : baseIdx;
        if (logUtils.getEventIndex() - base < 5) {
            return false;
        }
        Integer baseTime = baselineTimes.get(dIp);
        int base2 = baseTime == null ? 0 : baseTime;
        return (TickClock.currentTick() - base2 >= 5);
    }

    private boolean hasHosts(String dIp) {
        if (hostSettings == null || TextUtils.isEmpty(dIp)) {
            return false;
        }
        return !getHostEntries(dIp).isEmpty();
    }

    // A non-positive setting falls back to 10 failures.
    private int getFailThreshold() {
        if (hostSettings != null) {
            int threshold = hostSettings.getDirectConnectThreshold();
            if (threshold > 0) {
                return threshold;
            }
        }
        return 10;
    }

    // Items may be JSON objects or plain strings. Priority defaults to the 1-based position and
    // the family is guessed from the host. Example: a plain host without a colon at index 0
    // becomes priority 1, ipv4; one with a colon at index 1 becomes priority 2, ipv6, and the
    // final IPv4 filter then drops it.
    public List<HostEntry> getHostEntries(String dIp) {
        if (hostSettings == null || TextUtils.isEmpty(dIp)) {
            return Collections.emptyList();
        }

        JSONArray arr = hostSettings.getDirectHosts(dIp);
        if (arr == null || arr.length() == 0) {
            return Collections.emptyList();
        }

        List<HostEntry> entries = new ArrayList<>();
        for (int i = 0; i < arr.length(); i++) {
            Object item = arr.opt(i);
            if (item instanceof JSONObject) {
                JSONObject obj = (JSONObject) item;
                String host = obj.optString("");
                if (TextUtils.isEmpty(host)) {
                    continue;
                }
                String family = obj.optString("family", guessFamily(host));
                int priority = obj.optInt("priority", i + 1);
                entries.add(new HostEntry(host, family, priority));
            } else {
                String host = arr.optString(i);
                if (TextUtils.isEmpty(host)) {
                    continue;
                }
                entries.add(new HostEntry(host, guessFamily(host), i + 1));
            }
        }

        if (entries.isEmpty()) {
            return Collections.emptyList();
        }

        return filterAndSortIpv4(entries);
    }

    // Returns null for bad input or a missing service. The extracted endpoint is only used to
    // check that dIp parses to a URI with a host; the service still receives dIp itself.
    public ConnectResult connectDirect(String dIp,
                                       byte[] data,
                                       Map<String, String> baseHeaders,
                                       String contentType,
                                       HostEntry hostEntry) {
        if (TextUtils.isEmpty(dIp) || data == null) {
            return null;
        }
        if (hostEntry == null || TextUtils.isEmpty(hostEntry.host)) {
            return null;
        }
        String endpoint = extractHost(dIp);
        if (TextUtils.isEmpty(endpoint)) {
            return null;
        }
        DirectConnectService service = (DirectConnectService) ServiceLocator.get("direct_connect");
        if (service == null) {
            return null;
        }
        Outcome out = service.connect(dIp, data, copyHeaders(baseHeaders), contentType, hostEntry.host, 10000);
        if (out == null) {
            // A null outcome still produces a failed result with source "error", so callers can
            // tell a service failure apart from the null returned for bad input.
            return new ConnectResult(false, 0, null, false, null, "error", new IllegalStateException("direct_connect_service_null"), hostEntry);
        }
        return new ConnectResult(out, hostEntry);
    }

    // The fallback is used only when there is no throwable. Example: a SocketTimeoutException with
    // message "timeout" gives "SocketTimeoutException:timeout".
    public String describeError(Throwable e, String fallback) {
        if (e == null) {
            return fallback == null ? "" : fallback;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(e.getClass().getSimpleName());
        if (!TextUtils.isEmpty(e.getMessage())) {
            sb.append(":").append(e.getMessage());
        }
        return sb.toString();
    }

    // A non-positive setting falls back to 10 * 60 * 1000 = 600000 ms.
    public long getFailWindowMillis() {
        if (hostSettings != null) {
            long value = hostSettings.getFailWindowMillis();
            if (value > 0) {
                return value;
            }
        }
        return 10 * 60 * 1000L;
    }

    // Produces space-separated host, family, then url and method only when they are non-empty.
    public String formatHostLine(HostEntry entry, String url, String method) {
        StringBuilder sb = new StringBuilder();
        sb.append(entry.host).append(" ").append(entry.family);
        if (!TextUtils.isEmpty(url)) {
            sb.append(" ").append(url);
        }
        if (!TextUtils.isEmpty(method)) {
            sb.append(" ").append(method);
        }
        return sb.toString();
    }

    public String extractHost(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        try {
            // URI.create throws on malformed syntax, which yields ""; getHost can also return
            // null, for example for a URI with no authority part.
            return URI.create(url).getHost();
        } catch (Throwable ignore) {
            return "";
        }
    }

    // Keeps only ipv4 entries, and keeps none when the provider reports IPv4 disabled; a null
    // provider allows IPv4. Collections.sort is stable, so equal priorities keep their settings
    // order.
    private List<HostEntry> filterAndSortIpv4(List<HostEntry> input) {
        boolean allowIpv4 = userAgentProvider == null || userAgentProvider.isIpv4Enabled();
        List<HostEntry> filtered = new ArrayList<>();
        for (HostEntry entry : input) {
            if (entry == null || TextUtils.isEmpty(entry.host)) {
                continue;
            }
            if (TextUtils.equals("ipv4", entry.family) && allowIpv4) {
                filtered.add(entry);
            }
        }
        Collections.sort(filtered, new Comparator() {
            public int compareByPriority(HostEntry first, HostEntry second) {
                return first.priority - second.priority;
            }

            @Override
            public int compare(Object first, Object second) {
                return compareByPriority((HostEntry) first, (HostEntry) second);
            }
        });
        return filtered;
    }

    private String guessFamily(String host) {
        if (TextUtils.isEmpty(host)) {
            return "ipv4";
        }
        // Any colon marks the host as ipv6; everything else, including an empty host, is treated
        // as ipv4.
        return host.contains(":") ? "ipv6" : "ipv4";
    }

    // Works on a fresh map so the caller's headers are never changed. The default User-Agent is
    // added only when that exact key is absent; the check is case-sensitive.
    private Map<String, String> copyHeaders(Map<String, String> baseHeaders) {
        Map<String, String> copy = new HashMap<>();
        if (baseHeaders != null) {
            copy.putAll(baseHeaders);
        }
        if (userAgentProvider != null && !copy.containsKey("User-Agent")) {
            copy.put("User-Agent", userAgentProvider.getFlagText(false));
        }
        return copy;
    }

    // Sends an exception record with scene applog_failed to the logger config. connect_result is
    // taken from mustSucceed, and all errors while building or sending the record are swallowed.
    public void reportFailure(String dIp,
                              Throwable error,
                              List<AppLogEvent> events,
                              String baseUrl,
                              boolean mustSucceed) {
        if (appLogger == null || appLogger.getConfig() == null) {
            return;
        }
        JSONObject root = new JSONObject();
        JSONObject obj = new JSONObject();
        try {
            root.put("type", "exception");
            root.put("scene", "applog_failed");
            obj.put("bucket", dIp);
            if (error != null) {
                obj.put("error_msg", describeError(error, error.getMessage()));
            }
            if (!TextUtils.isEmpty(baseUrl)) {
                obj.put("direct_ip", baseUrl);
            }
            obj.put("connect_result", mustSucceed ? "success" : "failed");
            // Null only for a null or empty list; when every event is filtered out, an empty array
            // is attached and event_count is 0.
            JSONArray arr = buildEvents(events);
            if (arr != null) {
                obj.put("event_count", arr.length());
                obj.put("events", arr);
            }
            root.put("object", obj);
            appLogger.getConfig().report(root);
        } catch (Throwable ignore) {
        }
    }

    // Only events whose names are in ConfigKeys.TRACKED_EVENTS are kept; an event that throws
    // while being converted is skipped and the rest continue.
    private JSONArray buildEvents(List<AppLogEvent> events) {
        if (events == null || events.isEmpty()) {
            return null;
        }
        JSONArray arr = new JSONArray();
        for (AppLogEvent event : events) {
            if (event == null) {
                continue;
            }
            String name = EventUtils.getEventName(event);
            if (TextUtils.isEmpty(name) || !ConfigKeys.TRACKED_EVENTS.contains(name)) {
                continue;
            }
            try {
                JSONObject obj = new JSONObject();
                obj.put("event", name);
                JSONObject raw = EventUtils.parseJson(event.getContent());
                if (raw != null) {
                    obj.put("req_id", raw.optString("req_id"));
                    obj.put("", raw.optString(""));
                    obj.put("", raw.optString(""));
                    obj.put("", raw.optString(""));
                    obj.put("ad_slot_type", raw.optInt("ad_slot_type"));
                }
                JSONObject header = EventUtils.getEventHeader(event);
                if (header != null) {
                    obj.put("sdk_event_index", header.optInt("sdk_event_index"));
                    obj.put("sdk_session_id", header.optString("sdk_session_id"));
                }
                arr.put(obj);
            } catch (Throwable ignore) {
            }
        }
        return arr;
    }

    @ClassMeta(flags = {0, 1, 198, 226})
    protected static final class HostEntry {
        public final String host;
        public final String family;
        public final int priority;

        public HostEntry(String host, String family, int priority) {
            this.host = host;
            this.family = family;
            this.priority = priority;
        }
    }

    @ClassMeta(flags = {0, 1, 198, 220})
    protected static final class ConnectResult {
        public final boolean success;
        public final int code;
        public final String message;
        public final boolean cancelled;
        public final byte[] payload;
        public final String source;
        public final Throwable throwable;
        public final HostEntry hostEntry;

        public ConnectResult(boolean success, int code, String message, boolean cancelled,
                             byte[] payload, String source, Throwable throwable, HostEntry hostEntry) {
            this.success = success;
            this.code = code;
            this.message = message;
            this.cancelled = cancelled;
            this.payload = payload;
            this.source = source;
            this.throwable = throwable;
            this.hostEntry = hostEntry;
        }

        // Copies every field from the outcome; a null outcome gives the same failed result with
        // source "error" as connectDirect builds, but without a throwable.
        public ConnectResult(Outcome outcome, HostEntry hostEntry) {
            if (outcome == null) {
                this.success = false;
                this.code = 0;
                this.message = null;
                this.cancelled = false;
                this.payload = null;
                this.source = "error";
                this.throwable = null;
            } else {
                this.success = outcome.isSuccess();
                this.code = outcome.getCode();
                this.message = outcome.getMessage();
                this.cancelled = outcome.isCancelled();
                this.payload = outcome.getPayload();
                this.source = outcome.getSource();
                this.throwable = outcome.getThrowable();
            }
            this.hostEntry = hostEntry;
        }
    }
}
