/*
 * Returns the installed package path of the host app, using sourceDir and falling back to
 * publicSourceDir when it is null.
 */
package app.net.probe;

import android.content.Context;
import android.content.pm.ApplicationInfo;

final class SourceDirProbe extends Detector.Probe {
    public final Object probe(long id, String name, Object argument) throws Throwable {
        Context ctx = AppContextHolder.getInstance().getContext();
        // A null context or an unknown package throws to the caller instead of producing a default
        // value.
        ApplicationInfo applicationInfo = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), 0);
        return applicationInfo.sourceDir == null ? applicationInfo.publicSourceDir : applicationInfo.sourceDir;
    }
}
