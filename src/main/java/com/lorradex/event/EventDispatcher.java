/*
 * Routes analytics events, URL tracking requests and failed-URL retries to one of two senders,
 * chosen on each call. When appState reports enabled and the current process is not the main one,
 * work goes to batchSender, and calls made on the UI thread are first handed to the background
 * executor. In every other case work goes straight to eventSender or to the FailedUrlSender
 * singleton. apply() unpacks a SparseArray whose key 0 holds an operation code and calls the
 * matching method. The session id and the three event counters are static, so all instances and
 * the event classes share them, and getState/restoreState carry them across.
 */
package com.lorradex.event;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseArray;

import com.lorradex.remote.Bridge;
import com.lorradex.remote.EventListener;
import com.lorradex.remote.StringPairProxy;
import com.lorradex.bridge4.AppProcess;
import com.lorradex.bridge4.BridgeService;
import com.lorradex.bridge4.CsjSettings;
import com.lorradex.bridge4.ExtendedProfile;
import com.lorradex.bridge4.Preferences;
import com.lorradex.bridge4.ThreadDispatcher;
import com.lorradex.bridge.JsonHandler;
import com.lorradex.bridge.JsonHandlerAdapter;
import com.lorradex.config.AppConfig;
import com.lorradex.config.AppLogger;
import com.lorradex.config.ConfigSource;
import com.lorradex.config.ReportEvent;
import com.lorradex.meta.ClassMeta;
import com.lorradex.sender.BatchSender;
import com.lorradex.sender.EventSender;
import com.lorradex.service.ATSKeep;
import com.lorradex.service.ServiceLocator;
import com.lorradex.track.FailedUrlSender;
import com.lorradex.hls.EventUtils;
import com.lorradex.hls.Logger;
import com.lorradex.hls.SampleUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Function;

import org.json.JSONObject;

@ClassMeta(value = {0, 1, 814, 8})
@ATSKeep
public class EventDispatcher implements Bridge, Function {
   // Shared session id for the process, joined with the ad_log plugin version by getIdentity;
   // restoreState can replace it.
   public static String sessionId = UUID.randomUUID().toString();
   // Counters read by the event classes. MediationEvent and StatsEvent call incrementAndGet on
   // their counter when built from a name, so the first such event gets index 1.
   public static AtomicLong sAppLogEventIndex = new AtomicLong(0);
   public static AtomicLong sStatsEventIndex = new AtomicLong(0);
   public static AtomicLong sMediationEventIndex = new AtomicLong(0);
   public Preferences appState;
   public Context context;
   public ConfigSource eventSender;
   public CsjSettings csjSettings;
   public ThreadDispatcher threadService;
   public ExtendedProfile deviceInfo;
   public BatchSender batchSender;
   public AppLogger configManager;
   // A copy-on-write list lets callers iterate without a concurrent-modification error while
   // listeners are added or removed. Being static, it is shared by all instances.
   public static volatile List<EventListener> listeners = new CopyOnWriteArrayList<>();

   // Builds both senders from services looked up by key. BatchSender wraps the same EventSender
   // instance, so both routes use one config source.
   public EventDispatcher(Preferences appState, Context context, AppLogger configManager) {
      this.configManager = configManager;
      this.appState = appState;
      this.context = context;
      this.csjSettings = ServiceLocator.get("csj_settings", appState);
      this.threadService = ServiceLocator.get("thread_service");
      this.deviceInfo = ServiceLocator.get("device_info_new");
      this.eventSender = new EventSender(context, this.configManager, appState, deviceInfo);
      this.batchSender = new BatchSender(context, this.eventSender);
   }

   // Returns false when either argument is null and true when the app_process lookup or query
   // throws. Otherwise it returns what that service reports.
   private boolean isMainProcess(Context ctx, AppConfig appConfig) {
      boolean isMain = true;
      if (ctx != null && appConfig != null) {
         try {
            isMain = ((AppProcess) ServiceLocator.get("app_process")).isMainProcess();
         } catch (Throwable e) {
            //fail to get the process state, assign it as main process
         }
      }else{
         isMain = false;
      }
      return isMain;
   }

   // Starts or stops sending, and does nothing without a config manager, config or context. With
   // the switch on in a non-main process it starts batchSender; in the other cases it starts
   // eventSender when present.
   @Override
   public void setEnabled(final boolean enabled) {
      Logger.debug("EventMultiUtils start");
      if (configManager == null) {
         return;
      }
      AppConfig appConfig = configManager.getConfig();
      if (appConfig == null || context == null) {
         return;
      }
      if (appState.isEnabled()) {//open control
         boolean isMain = isMainProcess(context, appConfig);
         if (isMain) {
            if (eventSender != null) {
               eventSender.start(enabled);
            }
         } else {
            if(isMainThread()){
               // Moves batchSender's work off the UI thread; calls from other threads run it
               // inline, as the else branch does.
               threadService.getBackgroundExecutor().execute(new Runnable() { //提交新任务
                  @Override
                  public void run() {
                     Logger.debug("TTExecutor start");
                     batchSender.start(configManager, enabled);
                  }
               });
            }else{
               batchSender.start(configManager, enabled);
            }
         }
      } else {
         if (eventSender != null) {
            eventSender.start(enabled);
         }
      }
   }

   // Acts only when the switch is on and the process is not the main one. In the main process, or
   // with the switch off, this method flushes nothing.
   @Override
   public void flush() {
      if (configManager == null) {
         return;
      }
      AppConfig appConfig = configManager.getConfig();
      if (appConfig == null || context == null) {
         return;
      }
      if (appState.isEnabled()) {//enabled
         boolean isMain = isMainProcess(context, appConfig);
         if (!isMain) {
            if(isMainThread()){
               threadService.getBackgroundExecutor().execute(new Runnable() {
                  @Override
                  public void run() {
                     batchSender.flush(configManager);
                  }
               });
            }else{
               batchSender.flush(configManager);
            }
         }
      }
   }

   // Flushes the given dispatcher (hm.FlushTask runs this).
   public static void flush(EventDispatcher dispatcher) {
      if (dispatcher != null) {
         dispatcher.flush();
      }
   }

   // The plugin version is looked up on every call; for example, sessionId "s1" with version code
   // 42 gives "s1_42".
   @Override
   public String getIdentity() {
      return sessionId + '_' + getAdLogVersion();
   }

   // Samples by event name at rate 1, but ad_request_result always passes. When csjSettings allows
   // it, the built AppLogEvent gets config bound and a file read for its name attached before
   // dispatch.
   @Override
   public void sendPayload(String eventName, String eventType, String category, String tag, String label, String scene, JSONObject payload, JsonHandler callback) {
      boolean shouldSample = SampleUtil.shouldSample(appState, eventName, 1) || isAdRequestResult(eventName);
      if (!shouldSample) {
         return;
      }
      AppLogEvent originEvent = new AppLogEvent.Builder().setEventName(eventName).setEventType(eventType).setCategory(category).setTag(tag).setLabel(label).setScene(scene).setPayload(payload).build(callback);
      AppLogEvent event = originEvent;
      event.bindConfig(appState, configManager);
      attachFile(eventName, event);
      dispatchEvent(event);
   }

   // If reading the file fails, the error is logged and the event still goes out without the file.
   private void attachFile(String eventName, BaseEvent event) {
      if (csjSettings.isFileAttachEnabled()) {
         try {
            String fileContent = EventUtils.readFile(eventName);
            event.setFile(fileContent);
         } catch (Exception e) {
            Logger.error(e.getMessage());
         }
      }
   }

   // True only for the exact name ad_request_result; a null or empty name gives false.
   private boolean isAdRequestResult(String eventName) {
      if (TextUtils.isEmpty(eventName)) {
         return false;
      }
      switch (eventName) {
         case "ad_request_result":
            return true;
         default:;
      }
      return false;
   }

   // type selects the event kind: 0 builds an app log event, 1 a stats event and 3 a mediation
   // event, while any other value builds and sends nothing. Types 0 and 1 honour sampling; type 3
   // skips it.
   @Override
   public void sendBytes(String key, byte type, JsonHandler callback) {
      boolean shouldSample = SampleUtil.shouldSample(appState, key, 1) || isAdRequestResult(key);
      switch (type) {
         case 0:
            if (!shouldSample) return;
            BaseEvent appLogEvent = new AppLogEvent.Builder().setEventName(key).build(callback);
            appLogEvent.bindConfig(appState, configManager);
            dispatchEvent(appLogEvent);
            break;
         case 1:
            if (!shouldSample)
               return;
            //sample exception
            if (TextUtils.equals(key, "exception")) {
               JSONObject jsonObject;
               try {
                  // Exception events get a second sampling pass, keyed by the scene the callback
                  // writes into an empty object. If the callback is null or throws, this pass is
                  // skipped and the event is still sent.
                  jsonObject = callback.handle(new JSONObject());
                  String scene = jsonObject.optString("scene");
                  if (!SampleUtil.shouldSample(appState, scene, 1)) {
                     return;
                  }
               } catch (Exception e) {
                  //ignore
               }
            }
            // StatsEvent keeps eventSender as its config provider; without one its buildJson
            // returns the default json.
            BaseEvent statsEvent = new StatsEvent(key, eventSender);
            ((StatsEvent) statsEvent).setCallback(callback);
            statsEvent.bindConfig(appState, configManager);
            dispatchEvent(statsEvent);
            break;
         case 3:
            // Mediation events are dispatched even when shouldSample is false.
            BaseEvent mediationEvent = new MediationEvent(key, deviceInfo);
            mediationEvent.bindConfig(appState, configManager);
            ((MediationEvent) mediationEvent).setCallback(callback);
            dispatchEvent(mediationEvent);
            break;
      }
   }

   // Rebuilds a stored event from its JSON. Unknown types leave event null, which dispatchEvent
   // drops.
   @Override
   public void sendJson(JSONObject json, byte type) {
      BaseEvent event = null;
      switch (type) {
         case 0:
            event = new AppLogEvent(null, json);
            break;
         case 1:
            event = new StatsEvent(null, json);
            break;
         case 3:
            event = new MediationEvent(null, json);
            break;
      }
      dispatchEvent(event);
   }

   // Compares the calling thread with the main looper's thread to decide whether work must be
   // moved to the background executor.
   private boolean isMainThread() {
      boolean isMain = false;
      if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
         //主线程操作
         isMain = true;
      }
      return isMain;
   }

   // Shared routing for sendPayload, sendBytes and sendJson. It logs and drops the event when
   // configManager or eventSender is missing, and drops it silently on a null event or config. It
   // does not check context itself, but isMainProcess returns false for a null context, so the
   // event then goes through batchSender.
   private void dispatchEvent(final ReportEvent event) {
      Logger.debug("dispatchEvent()");
      if (configManager == null || eventSender == null) {
         Logger.error("log_error","dispatch event configManager is null");
         return;
      }
      AppConfig appConfig = configManager.getConfig();
      if (event == null || appConfig == null) {
         return;
      }
      if (appState.isEnabled()) {//open control
         boolean isMain = isMainProcess(context, appConfig);
         Logger.debug("dispatchEvent mainProcess:" + isMain);
         if (isMain) {
            eventSender.dispatch(event);
         } else {
            boolean isMainThread = isMainThread();
            Logger.debug("sub thread dispatch:" + isMainThread);
            if(isMainThread){
               threadService.getBackgroundExecutor().execute(new Runnable() {
                  @Override
                  public void run() {
                     batchSender.dispatch(event,configManager);
                  }
               });
            }else{
               batchSender.dispatch(event,configManager);
            }
         }
      } else {
         eventSender.dispatch(event);
      }
   }

   // Routes the same way as dispatchEvent, except that the direct route is FailedUrlSender. It
   // returns without sending for null or empty urls, a missing config or context, or an empty
   // event name.
   @Override
   public void sendBatch(final String eventName, final List<String> urls, final boolean critical, Map<String, String> extraHeader, JSONObject config) {
      if (urls == null || urls.isEmpty()) {
         return;
      }
      // Placeholder replacement runs before the config checks below, and the embed_applog service
      // is looked up on every call; getStringForFlag(false) supplies the value put into the URLs.
      BridgeService embedAppLog = ServiceLocator.get("embed_applog");
      String finalOaid = embedAppLog.getStringForFlag(false);
      final List<String> replacedUrls = replaceOaid(urls, finalOaid);
      if (configManager == null) {
         Logger.error("log_error","track configManager is null");
         return;
      }
      AppConfig appConfig = configManager.getConfig();
      if (appConfig == null || context == null) {
         return;
      }
      if (TextUtils.isEmpty(eventName)) {
         return;
      }
      if (appState.isEnabled()) {//open control
         boolean isMain = isMainProcess(context, appConfig);
         if (isMain) {//in main process
            FailedUrlSender.getInstance(context, configManager).trackUrls(eventName, replacedUrls, critical, extraHeader, config);
         } else {
            if(isMainThread()){
               threadService.getBackgroundExecutor().execute(new Runnable() {
                  @Override
                  public void run() {
                     batchSender.trackUrls(eventName, replacedUrls, critical, configManager, extraHeader, config);
                  }
               });
            }else{
               batchSender.trackUrls(eventName, replacedUrls, critical, configManager, extraHeader, config);
            }
         }
      } else {
         FailedUrlSender.getInstance(context, configManager).trackUrls(eventName, replacedUrls, critical, extraHeader, config);
      }
   }

   // Returns the input list itself when it is empty or oaid is empty. Otherwise it works on a
   // copy, drops null or empty URLs and replaces both placeholder forms; for oaid "x",
   // "a?o={OAID}&p=__OAID__" becomes "a?o=x&p=x".
   private static List<String> replaceOaid(final List<String> urls, String oaid) {
      if (urls == null || urls.size() == 0 || TextUtils.isEmpty(oaid)) {
         return urls;
      }
      List<String> rawUrls = new ArrayList<>(urls);
      List<String> resultUrls = new ArrayList<>();
      for (int i = 0; i < rawUrls.size(); i++) {
         String url = rawUrls.get(i);
         if (!TextUtils.isEmpty(url)) {
            if (url.contains("{OAID}") || url.contains("__OAID__")) {
               url = url.replace("{OAID}", oaid).replace("__OAID__", oaid);
            }
            resultUrls.add(url);
         }
      }
      return resultUrls;
   }

   // Routes a single failed URL the same way sendBatch routes a batch, with the branches in the
   // opposite order; it returns early on a missing config or context, or on an empty url.
   @Override
   public void sendMessage(final String url) {
      if (configManager == null) {
         Logger.errorWithTag("log_error","trackFailedUrls configManager is null");
         return;
      }
      AppConfig appConfig = configManager.getConfig();
      if (appConfig == null || context == null) {
         return;
      }
      if (TextUtils.isEmpty(url)) {
         return;
      }
      if (appState.isEnabled()) {//open control
         boolean isMain = isMainProcess(context, appConfig);
         if (!isMain) {
            if (isMainThread()) {
               threadService.getBackgroundExecutor().execute(new Runnable() {
                  @Override
                  public void run() {
                     batchSender.trackFailedUrl(url, configManager);
                  }
               });
            } else {
               batchSender.trackFailedUrl(url, configManager);
            }
         } else {//in main process
            FailedUrlSender.getInstance(context, configManager).trackFailedUrl(url);
         }
      } else {
         FailedUrlSender.getInstance(context, configManager).trackFailedUrl(url);
      }
   }

   // Removes the given listener from the shared list; adding is done by setCallback, and null is
   // ignored.
   @Override
   public void setListener(EventListener listener) {
      if (listener != null && !listeners.isEmpty()) {
         listeners.remove(listener);
      }
   }

   public static List<EventListener> getListeners() {
      return listeners;
   }

   // Appends to the shared list, so adding the same listener twice registers it twice.
   @Override
   public void setCallback(EventListener listener) {
      if (listener != null) {
         listeners.add(listener);
      }
   }

   public int getAdLogVersion() {
      return ServiceLocator.getInstance().getPluginInfo("ad_log").versionCode;
   }

   // whether the event passes sampling at the given rate
   @Override
   public boolean putNumber(String eventName, double value) {
      return SampleUtil.shouldSample(appState, eventName, value);
   }

   @Override
   public String getSession() {
      return EventUtils.getSessionData();
   }

   // Key 0 holds the operation code, and keys 1 upward hold the arguments in the order of the
   // target method's parameters. Codes 10, 11, 12 and -2 return a value; all other codes return
   // null, including unknown ones. A wrong argument type fails at the cast or unboxing.
   @Override
   public Object apply(Object rawArgs) {
      SparseArray args = (SparseArray) rawArgs;
      int code = (int) args.get(0);
      switch (code) {
         case 1: {
            // Function callbacks are wrapped in a JsonHandlerAdapter by getHandler, or passed on
            // as null.
            sendPayload(
                  (String) args.get(1),
                  (String) args.get(2),
                  (String) args.get(3),
                  (String) args.get(4),
                  (String) args.get(5),
                  (String) args.get(6),
                  (JSONObject) args.get(7),
                  getHandler((Function) args.get(8))
            );
         }
         return null;
         case 2: {
            sendBytes(
                  (String) args.get(1),
                  (byte) args.get(2),
                  getHandler((Function) args.get(3))
            );
         }
         return null;
         case 3: {
            sendJson(
                  (JSONObject) args.get(1),
                  (byte) args.get(2)
            );
         }
         return null;
         case 4:
            flush();
            return null;
         case 5:
            sendBatch(
                  (String) args.get(1),
                  (List<String>) args.get(2),
                  (boolean) args.get(3),
                  (Map<String,String>) args.get(4),
                  (JSONObject) args.get(5)
            );
            return null;
         case 6:
            sendMessage((String) args.get(1));
            return null;
         case 7:
            setEnabled((boolean) args.get(1));
            return null;
         case 8: {
            EventListener callback;
            {
               // A null argument reaches setCallback as null, which adds nothing.
               Object rawCallback = args.get(1);
               if (rawCallback != null) {
                  callback = new StringPairProxy((Function) rawCallback);
               } else callback = null;
            }
            setCallback(callback);
         }
         return null;
         case 9: {
            EventListener listener;
            {
               // A null argument reaches setListener as null, which removes nothing.
               Object rawListener = args.get(1);
               if (rawListener != null) {
                  listener = new StringPairProxy((Function) rawListener);
               } else listener = null;
            }
            setListener(listener);
         }
         return null;
         case 10:
            return getIdentity();
         case 11: {
            return putNumber(
                  (String) args.get(1),
                  (double) args.get(2)
            );
         }
         case 12:
            return getSession();
         // Returns the shared session id and counters for another caller to pass back through code
         // -3.
         case -2: {
            return getState();
         }
         case -3: {
            restoreState((SparseArray) args.get(1));
         }
         break;
      }
      return null;
   }

   private static JsonHandler getHandler(Function handler) {
      JsonHandler callback = null;
      if (handler != null) {
         callback = new JsonHandlerAdapter(handler);
      }
      return callback;
   }

   // Stores the AtomicLong objects themselves, not their current values, so a dispatcher that
   // restores this state keeps counting on the same counters.
   public SparseArray getState() {
      SparseArray state = new SparseArray();
      state.put(1, sessionId);
      state.put(2, sAppLogEventIndex);
      state.put(3, sStatsEventIndex);
      state.put(4, sMediationEventIndex);
      return state;
   }

   // Each key is applied only when present, so a partial array leaves the other values as they
   // were. The fields are static, so a restore affects every instance.
   public void restoreState(SparseArray args) {
      Object sessionId = args.get(1);
      if (sessionId != null) {
         this.sessionId = (String) sessionId;
      }
      Object appLogEventIndex = args.get(2);
      if (appLogEventIndex != null) {
         this.sAppLogEventIndex = (AtomicLong) appLogEventIndex;
      }
      Object statsEventIndex = args.get(3);
      if (statsEventIndex != null) {
         this.sStatsEventIndex = (AtomicLong) statsEventIndex;
      }
      Object mediationEventIndex = args.get(4);
      if (mediationEventIndex != null) {
         this.sMediationEventIndex = (AtomicLong) mediationEventIndex;
      }
   }
}
