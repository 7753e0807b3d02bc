/*
 * Returns a boolean read from the current NetworkInfo: reflection calls a method on
 * ConnectivityManager to get the NetworkInfo, then a boolean method on it. A missing context, null
 * network info or any reflection failure gives false.
 */
package app.net.probe;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.lang.reflect.Method;

final class NetworkStateProbe extends Detector.Probe {
    protected final Object probe(long id, String name, Object argument) throws Throwable {
        Context context = AppContextHolder.getInstance().getContext();
        if (context != null) {
            try {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService((String) com.volcengine.mobsecBiz.matrix.pgla.a(0x1000001, 0, 0L, "", new byte[]{}));
                // getDeclaredMethod looks only at the runtime class's own methods, so an inherited
                // method is not found and the result is false; setAccessible allows calling a
                // non-public one.
                Method infoGetter = cm.getClass().getDeclaredMethod((String) com.volcengine.mobsecBiz.matrix.pgla.a(0x1000001, 0, 0L, "", new byte[]{}));
                infoGetter.setAccessible(true);
                NetworkInfo networkInfo = (NetworkInfo) infoGetter.invoke(cm);
                if (networkInfo != null) {
                    Method flagGetter = networkInfo.getClass().getDeclaredMethod((String) com.volcengine.mobsecBiz.matrix.pgla.a(0x1000001, 0, 0L, "", new byte[]{}));
                    flagGetter.setAccessible(true);
                    // A null Boolean would throw when unboxed here and would also end as false.
                    return ((Boolean) flagGetter.invoke(networkInfo)).booleanValue();
                }
            } catch (Throwable e) {
                // any reflection failure is reported as false
            }
        }
        return false;
    }
}
