package app.net.probe;

import android.content.Context;

import com.lorradex.bridge4.AppContext;
import com.lorradex.service.ServiceLocator;

/**
 * The probes' view of the app: the Context that the "system_context" service holds.
 */
final class AppContextHolder {

    private static final AppContextHolder INSTANCE = new AppContextHolder();

    private AppContextHolder() {
    }

    static AppContextHolder getInstance() {
        return INSTANCE;
    }

    // Null before SdkContext.init.
    Context getContext() {
        AppContext service = (AppContext) ServiceLocator.get("system_context");
        return service == null ? null : service.getContext();
    }
}
