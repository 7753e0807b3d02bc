package com.lorradex.perf;

import com.lorradex.callback2.SdkContext;
import com.lorradex.config.AppConfigHolder;
import com.lorradex.sender.EventSender;
import com.lorradex.servers.CollectionServer;
import com.lorradex.service.ServiceLocator;
import com.lorradex.service.SettingsService;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The perf reports as the collection server receives them: ad events on the app-log path with
 * their data in ad_extra_data, other events as stats records with theirs in event_extra.
 */
public final class PerfReports {
    private final CollectionServer server = new CollectionServer();

    // Call after SdkContext.init: points the settings' collection URLs at the loopback server.
    public PerfReports start() throws Exception {
        String base = server.start();
        SdkContext.getCache().settings = new JSONObject().put("api_host", base)
                .put("app_config", new JSONObject().put("app_id", "5001"));
        AppConfigHolder.getInstance().refresh();
        ((SettingsService) ServiceLocator.get("csj_settings")).storeSettings(new JSONObject()
                .put(SettingsService.KEY_URL, base + "/applog/"));
        return this;
    }

    public void stop() {
        ((SettingsService) ServiceLocator.get("csj_settings")).storeSettings(null);
        server.stop();
    }

    // The data of the first report of this event, waiting up to 5 s.
    public JSONObject await(String event) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            for (CollectionServer.Upload u : server.uploads) {
                if (u.json == null) {
                    continue;
                }
                JSONArray list = u.path.startsWith(EventSender.STATS_PATH)
                        ? u.json.optJSONArray("stats_list") : u.json.optJSONArray("event_v3");
                for (int i = 0; list != null && i < list.length(); i++) {
                    JSONObject e = list.getJSONObject(i);
                    if (event.equals(e.optString("type")) && e.has("event_extra")) {
                        return new JSONObject(e.getString("event_extra"));
                    }
                    if (event.equals(e.optString("event")) && e.has("params")) {
                        return new JSONObject(e.getJSONObject("params").getString("ad_extra_data"));
                    }
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no " + event + " report");
    }
}
