/*
 * Bridges SDK events and a plugin handler in both directions. Once setHandler stores a handler,
 * the event monitor is enabled and each monitored event map is turned into JSON and sent as
 * command 1 through sendCommand. sendEvent reshapes an event with buildEventPayload before sending
 * it. Each outgoing call builds an EventBuilder message and does nothing while the static handler
 * is null. Messages coming back arrive through apply, and only type 10003 is acted on, by storing
 * its settings in the cached input channel.
 */
package com.lorradex.debug;

import android.util.SparseArray;

import com.lorradex.callback2.SdkContext;
import com.lorradex.config.AppConfigHolder;
import com.lorradex.event.EventMonitor;
import com.lorradex.meta.ClassMeta;
import com.lorradex.of.EventBuilder;
import com.lorradex.plugin.PluginFactory;
import com.lorradex.prefs.InputChannel;
import com.bykv.vk.openvk.api.proto.PluginValueSet;

import java.util.Map;
import java.util.function.Function;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Forwards SDK events to the plugin handler and applies settings sent back by it.
 */
@ClassMeta(value = {0, 1, 1641, 5})
public class EventBridge implements Function<SparseArray<Object>, Object> {

  // Shared by all the static send methods; while it is null, outgoing messages are dropped.
  public static Function<SparseArray<Object>, Object> handler;
  // The nested holder class is initialised on first use, so the single instance is created lazily
  // by the class loader on the first getInstance call.
  @ClassMeta(value = {0, 1, 1641, 138})
  private static class Holder {
    public static final EventBridge INSTANCE = new EventBridge();
    public static EventBridge getInstance() { return INSTANCE; }
  }
  private EventBridge() {}
  public static EventBridge getInstance() { return Holder.getInstance(); }

  public static void setHandler(Function<SparseArray<Object>, Object> h) {
    handler = h;
    // Registration checks the stored handler, so the field must be assigned first; a null handler
    // skips registration.
    registerPluginListener();
  }

  private static void registerPluginListener() {
    if (handler == null) return;
    EventMonitor.getInstance().setEnabled(true);
    EventMonitor.getInstance().setListener(new EventMonitor.Listener() {
    @Override
    public void onEvent(int lag, Map<String, Object> data) {
    if (data == null) return;
    // Each entry is copied as-is into a JSON object; any failure while copying or sending drops
    // that event silently.
    try {
      JSONObject o = new JSONObject();
        for (String key : data.keySet()) {
          o.put(key, data.get(key));
        }
      sendCommand(1, o);
    } catch (Exception ignore) {
    }
      }
    });
  }

  public static void sendEvent(String eventName, JSONObject data) {
    if (handler == null) return;
    // Events are also dropped when the app config turns event reporting off.
    if(!AppConfigHolder.getInstance().isEventEnabled()) return;
    JSONObject flat = buildEventPayload(eventName, data);
    EventBuilder b = EventBuilder.newBuilder();
    b.id(10001).withClass(Void.class);
    b.put(20001, flat);
    handler.apply(b.build());
  }

  /**
   * Ad events (with log_extra, value and category) go under "event"/"params";
   * anything else is copied flat under "type".
   */
  private static JSONObject buildEventPayload(String eventName, JSONObject data) {
    if (data == null) return new JSONObject();
    try {
      JSONObject out = new JSONObject();
      // An event counts as an ad event only when all three of log_extra, value and category are
      // present; for example, data with just log_extra and value takes the first branch and is
      // sent as type plus whichever of the nine listed fields it has.
      boolean isFlat = data.has("log_extra") && data.has("value") && data.has("category");
      if (!isFlat) {
        out.putOpt("type", eventName);
        copyField(data, out, "os_api");
        copyField(data, out, "ad_sdk_version");
        copyField(data, out, "app_version");
        copyField(data, out, "timestamp");
        copyField(data, out, "appid");
        copyField(data, out, "is_plugin");
        copyField(data, out, "conn_type");
        copyField(data, out, "device_info");
        copyField(data, out, "event_extra");
        return out;
      }
      out.putOpt("event", eventName);
      // params is attached to out before it is filled, so fields copied into it afterwards appear
      // in the returned object.
      JSONObject params = out.optJSONObject("params");
      if (params == null) {
        params = new JSONObject();
        out.putOpt("params", params);
      }
      copyField(data, params, "tag");
      copyField(data, params, "category");
      copyField(data, params, "log_extra");
      copyField(data, params, "value");
      copyField(data, params, "ext_value");
      copyField(data, params, "show_time");
      copyField(data, params, "ttdsp_price");
      copyField(data, params, "is_ad_event");
      copyField(data, params, "ad_extra_data");
      return out;
    } catch (Throwable t) {
      // On any failure the caller gets the original data unchanged rather than a partial payload.
      return data;
    }
  }

  private static void copyField(JSONObject from, JSONObject to, String key) {
    if (from == null || to == null) return;
    Object v = from.opt(key);
    // Absent keys and JSON null values are skipped, so the output holds only fields with real
    // values; a put that throws is ignored.
    if (v == null || v == JSONObject.NULL) return;
    try {
      to.putOpt(key, v);
    } catch (JSONException ignore) {
    }
  }

  public static void sendCommand(int command, JSONObject params) {
    if (handler == null) return;
    EventBuilder b = EventBuilder.newBuilder();
    b.id(10005).withClass(Void.class);
    b.put(20004, command);
    b.put(20005, params);
    handler.apply(b.build());
  }

  // Stores each setting sent by the plugin under "<key>_qa_modify_setting".
  private void applySettings(Map<String, String> settings) {
    // Nothing is stored when the map or the cached input channel is null; for example, key foo
    // with value 1 becomes foo_qa_modify_setting = 1.
    InputChannel inputChannel = SdkContext.getCache().inputChannel;
    if (settings == null || inputChannel == null) return;
    for (Map.Entry<String, String> entry : settings.entrySet()) {
      inputChannel.put(entry.getKey() + "_qa_modify_setting", entry.getValue());
    }
  }

  public Object handle(SparseArray<Object> in) {
    PluginValueSet values = PluginFactory.from(in).values();
    // The event type is read under key -99999987; any type other than 10003 is ignored, and the
    // method always returns null.
    int eventType = values.intValue(-99999987);
    if (eventType == 10003) {
      // Settings are read from key 20003 as a Map.
      Map<String, String> settings = (Map<String, String>) values.objectValue(20003, Map.class);
      applySettings(settings);
    }
    return null;
  }

  @Override
  public Object apply(SparseArray<Object> in) {
    // apply delegates to handle, which lets the bridge be passed wherever a Function handler is
    // expected.
    return handle(in);
  }

}
