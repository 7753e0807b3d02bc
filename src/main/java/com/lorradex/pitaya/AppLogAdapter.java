/*
 * Supplies the analytics service's Session with identity, configuration and event routing. Most
 * getters return constants or read app-wide providers such as the service locator, device id
 * provider and preferences. trackEvent is the only method that forwards data. Feature-engineering
 * events go through an asynchronous byte-sending step whose result is merged with the caller's
 * extras, and every other key is reported through ErrorReporter. dispatch and flush do nothing
 * here; PitayaUtils subclasses this class to observe initialization results.
 */
package com.lorradex.pitaya;

import android.text.TextUtils;

import com.lorradex.remote.Bridge;
import com.lorradex.analytics.ErrorReporter;
import com.lorradex.appinfo.AdIdentity;
import com.lorradex.appinfo.AppContextProvider;
import com.lorradex.bridge.JsonHandler;
import com.lorradex.config.AppConfigHolder;
import com.lorradex.device.DeviceIdProvider;
import com.lorradex.debug.EventBridge;
import com.lorradex.events.ClientInfo;
import com.lorradex.events.Session;
import com.lorradex.feature.FeatureEngineering;
import com.lorradex.meta.ClassMeta;
import com.lorradex.bridge4.Preferences;
import com.lorradex.callback2.AppConstants;
import com.lorradex.service.ServiceLocator;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

@ClassMeta(value={0,1,758,8})
public class AppLogAdapter implements Session {

    @Override
    public void dispatch(boolean isSuccess, ClientInfo clientInfo) {

    }

    @Override
    public void flush() {
        // 空实现
    }

    @Override
    public void dispatchWithExtras(boolean isSuccess, ClientInfo clientInfo, JSONObject extraInfo) {
        if (clientInfo == null) {
            return;
        }
        clientInfo.getLabel();
        clientInfo.getPriority();
        clientInfo.getCode();
        clientInfo.getMessage();
        clientInfo.getTags();
    }

    @Override
    public String getAppId() {
        return "YOUR_APP_ID";
    }

    @Override
    public boolean isDebug() {
        return true;
    }

    @Override
    public int getVersion() {
        return 2;
    }

    @Override
    public String getName() {
        // Resolves the ad log bridge through the service locator; when none is registered, the
        // name is an empty string.
        Bridge service =
                (Bridge) ServiceLocator.get("ad_log", AppContextProvider.getPreferences());

        if (service != null) {
            return service.getIdentity();
        }
        return "";
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public String getToken() {
        return AppConstants.token;
    }

    @Override
    public void trackEvent(final String eventKey, JSONObject eventValues) {
        // A null payload becomes an empty object, so both routes below always receive a non-null
        // JSONObject.
        if (eventValues == null) {
            eventValues = new JSONObject();
        }

        if (TextUtils.equals(eventKey, "pitaya_feature_engineering")) {
            // eventValues is reassigned above, so the anonymous handler needs a final copy to
            // capture it.
            final JSONObject finalExtras = eventValues;
            FeatureEngineering.of(
                            AppConfigHolder.getInstance().getSettings())
                    .sendBytes(eventKey, (byte) 0, new JsonHandler() {
                        @Override
                        public JSONObject handle(JSONObject processedData) throws JSONException {
                            // Copies each extra onto the processed data, overwriting any key it
                            // already holds, then forwards the merged object; the handler itself
                            // returns null.
                            Iterator<String> keys = finalExtras.keys();
                            while (keys.hasNext()) {
                                String key = keys.next();
                                Object value = finalExtras.get(key);
                                processedData.put(key, value);
                            }
                            EventBridge.sendEvent(eventKey, processedData);
                            return null;
                        }
                    });
        } else {
            ErrorReporter.getInstance().reportEvent(eventKey, eventValues);
        }
    }

    @Override
    public String getSessionKey() {
        // A missing device id yields an empty string rather than null.
        String id =
                DeviceIdProvider.getId();
        return id != null ? id : "";
    }

    @Override
    public Preferences getCallback() {
        return AppContextProvider.getPreferences();
    }

    @Override
    public String getDeviceId() {
        return String.valueOf(AdIdentity.currentId());
    }
}
