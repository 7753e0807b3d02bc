package com.lorradex.applog;

import com.lorradex.bridge4.BridgeService;
import com.lorradex.service.ServiceLocator;

/**
 * The OAID of the embedded app-log engine (embed_applog) for the app-log headers.
 */
final class ListenerWrapper {

    private ListenerWrapper() {
    }

    // With accessNetwork the engine may ask its provider; "" when it has none.
    static String getOaid(boolean accessNetwork) {
        BridgeService appLog = ServiceLocator.get("embed_applog");
        String oaid = appLog == null ? null : appLog.getStringForFlag(accessNetwork);
        return oaid == null ? "" : oaid;
    }
}
