/*
 * Turns a list of analytics events into one JSON document (a device header plus an "event_v3"
 * array) and uploads it to the configured log host. buildResult encodes the body according to
 * getEncodeType, posts it, and when the batch holds a monitored event and the post fails at the
 * network level, re-sends it through sendToChannels, which tries each alternate host entry in
 * turn. filterAndSortIpv4 uses the same channel path directly, in chunks of 100. Every server
 * reply is checked by a signed-timestamp test before it counts as a success. The userId, utValue
 * and deviceType fields hold values reused by later header builds on the same instance.
 */
package com.lorradex.applog;

import android.annotation.SuppressLint;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.lorradex.bridge4.BridgeService;
import com.lorradex.bridge4.CsjSettings;
import com.lorradex.bridge4.ExtendedProfile;
import com.lorradex.bridge4.Preferences;
import com.lorradex.event.BaseEvent;
import com.lorradex.event.ConfigKeys;
import com.lorradex.config.AppConfig;
import com.lorradex.event.AppLogEvent;
import com.lorradex.config.AppLogger;
import com.lorradex.config.ConfigSource;
import com.lorradex.meta.ClassMeta;
import com.lorradex.net.CallbackHandler;
import com.lorradex.net.RequestBuilder;
import com.lorradex.net.Response;
import com.lorradex.net.NetworkResponse;
import com.lorradex.service.ServiceLocator;
import com.adsdk.strategy.StrategyResult;
import com.lorradex.hls.EventUtils;
import com.lorradex.hls.Logger;
import com.lorradex.util.SignHelper;
import com.bytedance.JProtect;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@ClassMeta(value = {0, 1, 198, 26})
public class EventUploader extends HostConnector {

    // Device type string, filled on the first buildHeader call that finds it empty and reused
    // afterwards.
    public String deviceType;
    // Last non-zero "ut" read from an event's log_extra by extractIdentifiers, written into the
    // "ut" header field.
    public int utValue;
    // Last non-zero "uid" read from an event's log_extra by extractIdentifiers, written into the
    // "uid" header field.
    public long userId;

    public EventUploader(Preferences context, AppLogger config, CsjSettings settings,
            ExtendedProfile profile, ConfigSource cdnConfig) {
        super(context, config, settings, profile, cdnConfig);
    }

    @Override
    public StrategyResult buildResult(List list) {
        // Declared outside the try so the finally block can report the body size and the outcome
        // of the upload.
        NetworkResponse response = null;
        byte[] body = null;
        String showTag = "";
        // Placeholder request ids that stay in the report when no show event supplies one.
        String firstReqId = "1streqid";
        String secondReqId = "2ndreqid";
        boolean hasShow = false;
        AppConfig appConfig = this.appLogger.getConfig();
        try {
            // Returning here still runs the finally block, but hasShow is false at this point, so
            // nothing is reported.
            if (appConfig == null || !appConfig.isEnabled() || list == null || list.isEmpty()) {
                return null;
            }
            List<AppLogEvent> events = new ArrayList<>();
            // The tag comes from the last show event, firstReqId from the first one and
            // secondReqId from the last of any later ones; with show events A, B and C, the ids
            // are A and C.
            for (AppLogEvent event : (List<AppLogEvent>) list) {
                if (TextUtils.equals("show", EventUtils.getEventLabel(event))) {
                    showTag = EventUtils.extractTag(event.toJson());
                    if (!hasShow) {
                        firstReqId = EventUtils.getRequestId(event);
                    } else {
                        secondReqId = EventUtils.getRequestId(event);
                    }
                    hasShow = true;
                }
                events.add(event);
            }
            int codeType = getEncodeType();
            if (events.isEmpty()) {
                return null;
            }
            // The superclass flag enabled is passed through as the mask argument and ends up as
            // the header's "root" value.
            JSONObject payload = buildPayload(events, enabled);
            // encodePayload returns null when gzip fails or when the cypher path cannot encrypt.
            // The batch is then sent as a JSON body from buildEncryptedPayload, or as an empty
            // body if that also returns null.
            if ((body = encodePayload(payload, codeType)) == null) {
                JSONObject encrypted;
                body = (encrypted = buildEncryptedPayload(payload.toString())) == null ? new byte[0]
                        : encrypted.toString().getBytes(StandardCharsets.UTF_8);
                response = postRequest(body, buildJsonHeaders(encrypted), "application/json; charset=utf-8");
            } else {
                response = postRequest(body, buildHeaders(codeType), contentType(codeType));
            }
            // Fallback routing is attempted only for batches that contain at least one event
            // listed in ConfigKeys.MONITORED_EVENTS.
            if (buildEvents(events)) {
                boolean retry = false;
                // The failure is recorded before canConnect is asked, so the host state that
                // canConnect sees already includes this failure.
                if (isNetworkError(response)) {
                    recordFailure("applog");
                    retry = canConnect("applog", response);
                }
                if (retry) {
                    // The primary host is blocked before the alternate channels are tried. Any
                    // response is flagged as retried, whether it is the channel reply or, when
                    // every channel returned null, the original failure.
                    blockHost("applog");
                    NetworkResponse channelResponse;
                    if ((channelResponse = sendToChannels(events, codeType, response)) != null) {
                        response = channelResponse;
                    }
                    if (response != null) {
                        response.setRetried(true);
                    }
                }
            }
            return response;
        } catch (Throwable e) {
            Logger.logException("uploadEvent error", e);
            // Code 509 marks an exception thrown anywhere in the upload. The local response
            // variable is not changed here, so the finally report fires only if a response had
            // already been received.
            return new NetworkResponse(false, 509, e.getMessage(), false, "error");
        } finally {
            // Show events are reported together with the outcome of the upload
            if (hasShow) {
                int bodyLength = 0;
                if (body != null) {
                    bodyLength = body.length;
                }
                if (response != null) {
                    CsjSettings settings = (CsjSettings) ServiceLocator.get("csj_settings", config);
                    EventUtils.reportUpload(response.success, response.code, response.message,
                            firstReqId + "|" + secondReqId, bodyLength, showTag, settings,
                            response.logId, response.url);
                }
            }
        }
    }

    // Gzips the JSON and then, for cypher types above 3, encrypts it through CsjSettings, or else
    // passes it through the "embed_applog" BridgeService. Returns null on gzip failure or
    // encryption failure, and the callers then switch to the JSON body path.
    private byte[] encodePayload(JSONObject payload, int codeType) {
        byte[] payloadBytes;
        byte[] rawBytes = gzipJson(payload);
        if (rawBytes == null) {
            return null;
        }
        if (codeType > 3) {
            if ((payloadBytes = CsjSettings.encrypt(rawBytes)) == null) {
                // A failed encryption sends a monitor record with error_code 3 and the armor load
                // status, and then returns null.
                int armor_load_status = CsjSettings.getArmorLoadStatus();
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("error_code", 3);
                    jsonObject.put("cost_time", -1);
                    jsonObject.put("type", "applog");
                    jsonObject.put("armor_load_status", armor_load_status);
                    this.appLogger.getConfig().reportMonitor(jsonObject);
                } catch (Exception e) {
                }
            }
        } else {
            BridgeService embedService = (BridgeService) ServiceLocator.get("embed_applog");
            payloadBytes = embedService.process(rawBytes, rawBytes.length);
        }
        return payloadBytes;
    }

    // Returns true when any non-null event's name is listed in ConfigKeys.MONITORED_EVENTS. An
    // empty or null list returns false.
    private boolean buildEvents(List<AppLogEvent> payload) {
        if (payload == null || payload.isEmpty()) {
            return false;
        }
        for (AppLogEvent ev : payload) {
            if (ev != null) {
                if (ConfigKeys.MONITORED_EVENTS.contains(ev.getEventName())) {
                    return true;
                }
            }
        }
        return false;
    }

    // Tries every host entry for "applog" in order and stops at the first successful response.
    // Each attempt rebuilds the payload, so monitored events carry an error_msg that describes
    // that entry and the earlier failure. The outcome, and the log id of the last reply, is passed
    // to reportFailure, including when there are no entries at all. Returns the last response, or
    // null when there were no entries or every sendDirect returned null.
    private NetworkResponse sendToChannels(List<AppLogEvent> payload, int codeType,
            NetworkResponse initialResponse) {

        List<HostEntry> entries = getHostEntries("applog");
        if (entries.isEmpty()) {
            reportFailure("applog",
                    initialResponse == null ? null : initialResponse.error,
                    payload, "", false);
            return null;
        }

        int total = entries.size();
        NetworkResponse lastResponse = null;

        // The URL that failed is preferred, then the host settings URL, then an empty string. It
        // is passed to every sendDirect call as the primary URL.
        String primaryUrl = (initialResponse != null && !TextUtils.isEmpty(initialResponse.url))
                ? initialResponse.url
                : hostSettings == null ? "" : hostSettings.getUrl();

        for (int i = 0; i < total; i++) {
            HostEntry entry = entries.get(i);

            JSONObject payload2 = buildPayloadWithExtras(
                    payload, enabled, entry, initialResponse);

            byte[] encoded = encodePayload(payload2, codeType);

            // The same JSON fallback as in buildResult applies when encodePayload returns null for
            // this entry's payload.
            if (encoded == null) {
                JSONObject enc = buildEncryptedPayload(payload2.toString());
                byte[] rawEnc = (enc == null) ? new byte[0] : enc.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8);
                lastResponse = sendDirect(primaryUrl, rawEnc, buildJsonHeaders(enc), "application/json; charset=utf-8", entry);
            } else {
                lastResponse = sendDirect(primaryUrl, encoded, buildHeaders(codeType), contentType(codeType), entry);
            }

            if (lastResponse != null && lastResponse.success) {
                break;
            }
        }

        boolean success = lastResponse != null && lastResponse.success;
        String wireId = (lastResponse == null) ? "" : lastResponse.logId;

        reportFailure("applog",
                initialResponse == null ? null : initialResponse.error,
                payload, wireId, success);

        return lastResponse;
    }

    // Pairs one chunk of events with the response of its channel upload, which is null when no
    // channel answered.
    @ClassMeta(value = {0, 1, 198, 48})
    public static final class EventBatch {
        public final List<AppLogEvent> events;
        public final NetworkResponse result;

        public EventBatch(List<AppLogEvent> events, NetworkResponse result) {
            this.events = events;
            this.result = result;
        }
    }

    // Skips the primary host and sends events straight through sendToChannels in chunks of 100,
    // with a synthetic first-attempt result of code -2 that stands for the failed direct
    // connection. For 250 events the chunks are 0–99, 100–199 and 200–249. An empty list, a
    // missing logger or a disabled config yields an empty list.
    public List<EventBatch> filterAndSortIpv4(List<AppLogEvent> events) {
        List<EventBatch> result = new ArrayList<>();
        if (events == null || events.isEmpty()) return result;
        if (this.appLogger == null) return result;

        AppConfig config = this.appLogger.getConfig();
        if (config == null || !config.isEnabled()) return result;

        int codeType = getEncodeType();

        String primaryUrl = hostSettings == null ? "" : hostSettings.getUrl();

        NetworkResponse firstAttemptResult =
                new NetworkResponse(false, -2, "db_high_priority_direct_connect",
                        false, "error", null, "", primaryUrl);

        int total = events.size();
        for (int start = 0; start < total; start += 100) {
            int end = Math.min(start + 100, total);
            List<AppLogEvent> batch = new ArrayList<>(events.subList(start, end));

            // Refreshes userId and utValue from the chunk's first event before its header is
            // built. buildPayloadWithExtras reads the same event again.
            extractIdentifiers(batch.get(0));

            NetworkResponse result1 = sendToChannels(batch, codeType, firstAttemptResult);
            result.add(new EventBatch(batch, result1));

            // A null result means no channel was available or none answered, so the remaining
            // chunks are not attempted, but this chunk is still recorded.
            if (result1 == null) {
                break;
            }
        }

        return result;
    }

    private JSONObject buildPayload(List<AppLogEvent> events, boolean mask) {
        return buildPayloadWithExtras(events, mask, null, null);
    }

    // Builds the upload document. Each event is serialized, with error_msg added when both a
    // channel and a previous response are given. Each monitor event gets an "nt" code. The first
    // non-empty plugin_version_name found in any event's params becomes the header's
    // plugin_version and is removed from every event. Returns null for an empty list or on a
    // JSONException.
    private JSONObject buildPayloadWithExtras(List<AppLogEvent> events, boolean mask,
            HostEntry channel, NetworkResponse prev) {
        if (events == null || events.isEmpty()) return null;
        JSONObject rootNode = new JSONObject();

        try {
            ExtendedProfile china_stress_result = (ExtendedProfile) ServiceLocator.get("device_info_new");
            String snapshot_tag = null;
            boolean containsSdkMonitorEvent = false;

            AppLogEvent firstEvent = events.get(0);
            extractIdentifiers(firstEvent);

            JSONArray exposures = new JSONArray();
            for (AppLogEvent evt : events) {
                JSONObject objEvent = appendErrorMessage(evt, channel, prev);

                if (TextUtils.equals("pangle_live_sdk_monitor", objEvent.optString("event"))) {
                    // The header's app-info block (sdk version, package, timezone, signature hash
                    // and so on) is included only when the batch contains this monitor event.
                    if (!containsSdkMonitorEvent) containsSdkMonitorEvent = true;
                    objEvent.putOpt("nt", china_stress_result.getTimestampCode(60000L));
                }

                JSONObject eventParams = objEvent.optJSONObject("params");
                if (eventParams != null && TextUtils.isEmpty(snapshot_tag)) {
                    snapshot_tag = eventParams.optString("plugin_version_name");
                }
                if (eventParams != null) {
                    eventParams.remove("plugin_version_name");
                }

                exposures.put(objEvent);
            }

            // When no event carried a plugin version, the configured one is used.
            if (TextUtils.isEmpty(snapshot_tag)) {
                snapshot_tag = this.appLogger.getConfig().getPluginVersion();
            }

            JSONObject rs = buildHeader(events, containsSdkMonitorEvent, mask, snapshot_tag);
            rootNode.put("header", rs);
            rootNode.put("event_v3", exposures);
            rootNode.put("magic_tag", "ss_app_log");
            rootNode.put("_gen_time", System.currentTimeMillis());
        } catch (JSONException e) {
            Logger.error(e.getMessage());
            return null;
        }

        return rootNode;
    }

    // Returns the event JSON unchanged unless both a channel and a previous response are given.
    // Otherwise it works on a copy, reparsed from text, so the event's own JSON is left as it was.
    // Only monitored events that have params are altered.
    private JSONObject appendErrorMessage(
            AppLogEvent event, HostEntry ch, NetworkResponse pr) throws JSONException {
        JSONObject eventCopy = event.toJson();
        if (ch == null) return eventCopy;
        if (pr == null) return eventCopy;
        if (eventCopy == null) return eventCopy;

        JSONObject copy = new JSONObject(eventCopy.toString());

        String evType = copy.optString("event");
        if (!ConfigKeys.MONITORED_EVENTS.contains(evType)) {
            return copy;
        }

        JSONObject paramsObj = copy.optJSONObject("params");
        if (paramsObj == null) {
            return copy;
        }

        // ad_extra_data is stored as a JSON string, so it is parsed, extended with error_msg and
        // written back as a string. If the string is not valid JSON, the JSONException propagates
        // to the caller.
        JSONObject adExtra;
        String adExtraStr = paramsObj.optString("ad_extra_data");
        if (!TextUtils.isEmpty(adExtraStr)) {
            adExtra = new JSONObject(adExtraStr);
        } else {
            adExtra = new JSONObject();
        }

        String line = formatHostLine(ch, describeError(pr.error, pr.message), pr.url);
        adExtra.put("error_msg", line);
        paramsObj.put("ad_extra_data", adExtra.toString());
        copy.put("params", paramsObj);
        return copy;
    }

    @SuppressLint("HardwareIds")
    @JProtect
    private JSONObject buildHeader(List<AppLogEvent> events, boolean includeAppInfo, boolean rooted, String pluginVersion) {
        JSONObject header = new JSONObject();
        try {
            if (includeAppInfo) {
                header.put("sdk_version", this.config.getSdkVersion());
                header.put("display_name", this.config.getDisplayName());
                header.put("app_version", this.config.getCategory());
                header.put("package", this.config.getPackageName());
                header.put("region", Locale.getDefault().getCountry());
                header.put("tz_name", Calendar.getInstance().getTimeZone().getID());
                // Offset in seconds: a zone 8 hours ahead of UTC gives 28800000 ms / 1000 = 28800.
                header.put("tz_offset", Calendar.getInstance().getTimeZone().getOffset(System.currentTimeMillis()) / 1000);
                header.put("sig_hash", SignHelper.getSignHash(contextProvider.getContext()));
                header.put("version_code", this.config.getVersionCode());
            }

            header.put("ua", HandleBridge.getUserAgent(false));

            // In "privacy" mode only a device hash is sent; otherwise the raw udid and MAC address
            // are sent instead.
            if (TextUtils.equals("privacy", this.appLogger.getConfig().getMode())) {
                header.put("udid_md5", getDeviceHash());
            } else {
                header.put("udid", HandleBridge.getDeviceId((Boolean) null));
                header.put("mc", HandleBridge.getMacAddress(null));
            }

            header.put("openudid", HandleBridge.getOpenUdid());
            header.put("oaid", ListenerWrapper.getOaid(false));
            header.put("ad_sdk_version", this.config.getSdkVersion());
            header.put("plugin_version", pluginVersion);
            header.put("is_plugin", this.config.isPlugin());

            JSONObject server_cleanup_result = new JSONObject();
            server_cleanup_result.put("client_ipv4", this.appLogger.getConfig().getClientIpv4());
            // The IPv6 value is taken from index 1 of the flag list returned by the device-info
            // service.
            server_cleanup_result.put("client_ipv6", ((ExtendedProfile) ServiceLocator.get("device_info_new")).getFlagList(false)[1]);

            header.put("custom", server_cleanup_result);
            header.put("sim_op", HandleBridge.getSimOperator());
            header.put("root", rooted ? 1 : 0);
            header.put("timezone", HandleBridge.getTimezone());
            header.put("access", BaseEvent.toAccessString(((ExtendedProfile) ServiceLocator.get("device_info_new")).getTimestampCode(60000L)));
            header.put("os", "Android");
            header.put("os_version", Build.VERSION.RELEASE);
            header.put("os_api", Build.VERSION.SDK_INT);
            if (TextUtils.isEmpty(this.deviceType)) {
                this.deviceType = getDeviceType(contextProvider.getContext());
            }
            header.put("device_type", this.deviceType);
            header.put("device_model", HandleBridge.getDeviceModel());
            header.put("device_brand", Build.BRAND);
            header.put("device_manufacturer", Build.MANUFACTURER);
            header.put("language", Locale.getDefault().getLanguage());
            header.put("resolution", HandleBridge.getScreenWidth() + "x" + HandleBridge.getScreenHeight());
            int a = HandleBridge.getDensityDpi();
            header.put("density_dpi", a);
            header.put("display_density", densitySuffix(a));
            header.put("device_id", this.appLogger.getConfig().getDeviceId());
            int aid = EventUtils.getAid(events);
            if (aid != 0) {
                header.put("aid", String.valueOf(aid));
            } else {
                // A zero aid from the events is replaced by the literal placeholder string.
                header.put("aid", "YOUR_AID");
            }
            header.put("rom", HandleBridge.getRom());
            header.put("cpu_abi", Build.CPU_ABI);
            header.put("build_serial", HandleBridge.getBuildSerial());
            header.put("ut", this.utValue);
            header.put("uid", this.userId);
            header.put("locale_language", HandleBridge.getLocaleLanguage());
            // Brightness is rounded up to one decimal place: 0.43 becomes ceil(4.3) = 5, then 5 /
            // 10 = 0.5.
            header.put("screen_bright", Math.ceil((double) (HandleBridge.getScreenBrightness() * 10.0f)) / 10.0d);
            // The value is inverted: 1 means the screen is off.
            header.put("is_screen_off", HandleBridge.isScreenOn() ? 0 : 1);
            header.put("download_channel", this.config.getDownloadChannel());
            header.put("mnc", HandleBridge.getMnc());
            header.put("mcc", HandleBridge.getMcc());
            header.put("pan_code_serial", "1000");
        } catch (Throwable th) {
            Logger.errorWithTag("log_net", th.getMessage());
        }
        return header;
    }

    // Reads log_extra from the event's params, or from the top level when there are no params. Its
    // "uid" and "ut" values update userId and utValue. A zero, missing or unparsable value keeps
    // the previous field value, so values persist across batches on the same instance.
    private void extractIdentifiers(AppLogEvent event) {
        if (event == null) {
            return;
        }

        JSONObject eventJson = event.toJson();
        String logExtra = "";

        JSONObject params = eventJson.optJSONObject("params");
        if (params != null) {
            logExtra = params.optString("log_extra", "");
        } else {
            logExtra = eventJson.optString("log_extra", "");
        }

        long uid = isBlocked(logExtra);
        int apply_sec = recordBaseline(logExtra);

        this.userId = (uid == 0) ? this.userId : uid;
        this.utValue = (apply_sec == 0) ? this.utValue : apply_sec;
    }

    // Returns the "uid" from the parsed log_extra, or 0 when it cannot be parsed.
    private long isBlocked(String logExtra) {
        return optUid(getFailCount(logExtra));
    }

    private long optUid(JSONObject base_account_info) {
        if (base_account_info != null) {
            return base_account_info.optLong("uid", 0);
        }
        return 0;
    }

    // Returns the "ut" from the parsed log_extra, or 0 when it cannot be parsed. The string is
    // parsed again here, separately from the uid lookup.
    private int recordBaseline(String logExtra) {
        return optUt(getFailCount(logExtra));
    }

    // Parses log_extra as a JSON object. An empty string or malformed JSON yields null.
    private JSONObject getFailCount(String logExtra) {
        if (TextUtils.isEmpty(logExtra)) {
            return null;
        }
        JSONObject parsed = null;
        if (logExtra != null && !logExtra.isEmpty()) {
            try {
                parsed = new JSONObject(logExtra);
            } catch (JSONException e) {
            }
        }
        return parsed;
    }

    private static int optUt(JSONObject parsed) {
        if (parsed != null) {
            return parsed.optInt("ut", 0);
        }
        return 0;
    }

    // Headers for the JSON fallback body. The encoding marker is added only when the encrypted
    // result is non-empty, so an empty fallback body goes out as plain JSON.
    private Map<String, String> buildJsonHeaders(JSONObject encResult) {
        Map<String, String> hdrs = new HashMap<>();
        hdrs.put("Content-Type", "application/json; charset=utf-8");
        if (encResult != null && encResult.length() > 0) {
            hdrs.put("Content-Encoding", "union_sdk_encode");
        }
        return hdrs;
    }

    // Cypher types 4 and above add the encoding marker and the numeric type in x-pglcypher. This
    // is the same threshold as the codeType > 3 test in encodePayload.
    private Map<String, String> buildHeaders(int codeType) {
        Map<String, String> headers = new HashMap<>();
        if (codeType >= 4) {
            headers.put("Content-Encoding", "union_sdk_encode");
            headers.put("x-pglcypher", String.valueOf(codeType));
        }
        headers.put("Content-Type", contentType(codeType));
        return headers;
    }

    // Posts to the host settings URL and turns the reply into a NetworkResponse. Success requires
    // an HTTP success, a success message in the body and a passing signature check. A null reply
    // gives 510 and an exception gives 511. Every completed post is also handed to postAsync.
    private NetworkResponse postRequest(byte[] payload, Map<String, String> headers, String contentType) {
        String tagVal = "error";
        try {
            RequestBuilder reqBuilder = EventUtils.newRequest(hostSettings.getUrl());
            if (headers != null) {
                for (Map.Entry<String, String> e : headers.entrySet()) {
                    reqBuilder.appendField(e.getKey(), e.getValue());
                }
            }
            reqBuilder.appendBinaryField(contentType, payload);
            reqBuilder.appendField("User-Agent", HandleBridge.getUserAgent(false));

            Response msgData = reqBuilder.execute();
            if (msgData == null) {
                return new NetworkResponse(false, 510, "RSP IS NULL", false, "error");
            }

            boolean ok = false;
            int stages = 0;

            if (msgData.isSuccessful()) {
                JSONObject bodyJson = msgData.getJson();
                ok = isSuccessMessage(bodyJson);
                stages = checkResponseCode(bodyJson);
            }

            boolean offline = false;
            int code = msgData.getStatusCode();
            Map<String, String> respHeaders = msgData.getHeaders();
            if (respHeaders != null) {
                // The response's x-tt-logid header becomes the log id that is reported later; it
                // stays "error" when there are no headers.
                tagVal = respHeaders.get("x-tt-logid");
            }

            // An HTTP 200 whose body is not a success message is marked offline.
            if (!ok && code == 200) {
                offline = true;
            }

            String message = msgData.getBody();
            if (message == null || TextUtils.isEmpty(message)) {
                message = "DEFAULT OK";
            }

            // A signature failure overrides everything else: the result becomes a failure, and its
            // code is set to 512 or 513 from checkResponseCode.
            if (stages != 0) {
                ok = false;
                offline = true;
                message = "RSP FAIL";
                code = stages;
            }

            postAsync(payload, headers, contentType);

            String tagVal2 = msgData.getTag();
            if (TextUtils.isEmpty(tagVal2)) {
                // The host tag falls back to the configured URL when the response carries no tag.
                tagVal2 = hostSettings == null ? "" : hostSettings.getUrl();
            }
            String hostTag = tagVal2;
            return new NetworkResponse(ok, code, message, offline, tagVal, msgData.getError(), msgData.getUrl(), hostTag);
        } catch (Throwable th) {
            Logger.logThrowable("CSJ_EVENT_UPLOAD", "uploadEvent error", th);
            return new NetworkResponse(false, 511, th.getMessage(), false, tagVal, th);
        }
    }

    // Channel counterpart of postRequest, applied to connectDirect's result. A null result stays
    // null, so sendToChannels counts the entry as unanswered and moves to the next. A failed
    // connect gives 511 with the described error, and a body that is not valid JSON also gives
    // 511. Unlike postRequest, it sends no mirror copy.
    private NetworkResponse sendDirect(String primaryUrl, byte[] payload, Map<String, String> headers,
            String contentType, HostEntry host) {
        ConnectResult result = connectDirect(primaryUrl, payload, headers, contentType, host);
        if (result == null) {
            return null;
        }
        if (!result.success) {
            return new NetworkResponse(false, 511,
                    describeError(result.throwable, "direct_connect_error"),
                    false, "error", result.throwable, host.host, primaryUrl);
        }
        String tagVal = result.source;
        try {
            boolean ok = false;
            int checkCode = 0;
            // A cancelled or body-less result skips the body checks, so ok stays false, and an
            // HTTP 200 is then marked offline.
            if (!result.cancelled && result.payload != null) {
                JSONObject bodyJson = new JSONObject(
                        new String(result.payload, StandardCharsets.UTF_8));
                ok = isSuccessMessage(bodyJson);
                checkCode = checkResponseCode(bodyJson);
            }

            boolean offline = false;
            int code = result.code;
            if (!ok && code == 200) {
                offline = true;
            }

            String message = result.message;
            if (TextUtils.isEmpty(message)) {
                message = "DEFAULT OK";
            }

            if (checkCode != 0) {
                ok = false;
                offline = true;
                message = "RSP FAIL";
                code = checkCode;
            }

            return new NetworkResponse(ok, code, message, offline, tagVal,
                    null, host.host, primaryUrl);

        } catch (Throwable th) {
            return new NetworkResponse(false, 511, th.getMessage(),
                    false, tagVal, th, host.host, primaryUrl);
        }
    }

    // Sends a copy of the upload to the mirror host, only for one particular app id
    private void postAsync(byte[] encData, Map<String, String> extraHeaders, String contentType) {
        // An empty body, a missing logger or config, or any other app key skips the mirror copy.
        if (encData == null || encData.length == 0) return;
        if (this.appLogger == null) return;
        if (this.appLogger.getConfig() == null) return;
        if (!TextUtils.equals(this.config.getKey(), "YOUR_APP_ID")) return;
        RequestBuilder reqBuilder = EventUtils.newRequest(this.hostSettings.getMirrorUrl());
        if (extraHeaders != null) {
            for (Map.Entry<String, String> e : extraHeaders.entrySet()) {
                reqBuilder.appendField(e.getKey(), e.getValue());
            }
        }
        reqBuilder.appendBinaryField(contentType, encData);
        reqBuilder.appendField("User-Agent", HandleBridge.getUserAgent(false));

        // Fire-and-forget: the callbacks only log, and the mirror's outcome never affects the
        // NetworkResponse that is returned.
        reqBuilder.setListener(new CallbackHandler() {
            @Override
            public void onResult(Response response) {
                if (response == null || !response.isSuccessful()) {
                    Logger.debugWithTag("CSJ_EVENT_UPLOAD", "onResponse: NetResponse is null");
                    return;
                }
                Logger.debugWithTag("CSJ_EVENT_UPLOAD", "onResponse: " + response.getReason());
            }

            @Override
            public void onError(int errorCode, String message, Throwable throwable) {
                Logger.debugWithTag("CSJ_EVENT_UPLOAD", "onFailure: " + throwable.getMessage());
            }
        });
    }

    // Checks the signed "<timestamp>_<signature>" value of the response: 512 for a bad signature, 513 for a stale timestamp
    private int checkResponseCode(JSONObject responseJson) {
        // A missing body counts as a pass (0). In postRequest this happens only after an HTTP
        // success.
        if (responseJson == null) {
            return 0;
        }
        try {
            // optString returns "" for a missing key, so a missing value fails the separator check
            // below and yields 512.
            String s_sig_ts = responseJson.optString("s_sig_ts");
            if (s_sig_ts == null) {
                return 512;
            }
            int separatorPos = s_sig_ts.indexOf("_");
            // The separator must be at index 5 or later, so the timestamp has at least five
            // characters.
            if (separatorPos < 5) {
                return 512;
            }
            String timestampSec = s_sig_ts.substring(0, separatorPos);
            String signatureBase64 = s_sig_ts.substring(separatorPos + 1);
            String deviceId = this.appLogger.getConfig().getDeviceId();

            // The server signs the device id joined to the timestamp, for example
            // "<deviceId>_1700000000".
            String logContent = deviceId + "_" + timestampSec;

            if (!verifySignature(logContent, signatureBase64)) {
                return 512;
            }

            long currentSec = System.currentTimeMillis() / 1000;
            long serverSec = Long.valueOf(timestampSec).longValue();
            // The timestamp may differ from the local clock by at most 300 s: with a local time of
            // 1000000 and a server time of 999650 the gap is 350, which gives 513.
            if (Math.abs(currentSec - serverSec) > 300) {
                return 513;
            }
            return 0;
        } catch (Throwable th) {
            return 512;
        }
    }

    // Verifies a Base64 signature over logContent with SHA1withRSA, using the key rebuilt from its
    // X.509 encoding. logContent is converted to bytes with the platform default charset.
    private boolean verifySignature(String logContent, String signatureBase64) throws Exception {
        byte[] publicKeyBytes = getFailThreshold().getEncoded();
        X509EncodedKeySpec spec = new X509EncodedKeySpec(publicKeyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        PublicKey publicKey = keyFactory.generatePublic(spec);

        Signature signature = Signature.getInstance("Sha1withRSA");
        signature.initVerify(publicKey);
        signature.update(logContent.getBytes());

        byte[] signatureBytes = Base64.decode(signatureBase64.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
        return signature.verify(signatureBytes);
    }

    // Decodes the embedded Base64 X.509 public key and builds an RSA PublicKey from it; it is
    // rebuilt on every call.
    private static PublicKey getFailThreshold() throws Exception {
        String PUBLIC_KEY_BASE64 = "MFwwDQYJKoZIhvcNAQEBBQADSwAwSAJBAKtjHB7PDkflFl5bX4x/25mE9x2/C6kd\n"
                + "8wVgzXFiC67Jx+meptu1hL54XgnPnI+AvxXhEgN/+DZUmrRPdvB+UZECAwEAAQ==";
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        byte[] publicKeyBytes = Base64.decode(PUBLIC_KEY_BASE64.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
        X509EncodedKeySpec spec = new X509EncodedKeySpec(publicKeyBytes);
        return keyFactory.generatePublic(spec);
    }
}
