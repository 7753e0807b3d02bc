/*
 * Returns the absolute path of a fixed-named subdirectory under the directory DirectoryUtils gives
 * for the app context, creating it first when absent.
 */
package app.net.probe;

import android.content.Context;

import com.lorradex.storage.DirectoryUtils;

import java.io.File;

final class SubDirProbe extends Detector.Probe {
    public final Object probe(long id, String name, Object argument) throws Throwable {
        Context context = AppContextHolder.getInstance().getContext();
        File directory = DirectoryUtils.getDirectory(context);

        File dir = new File(directory, (String) com.volcengine.mobsecBiz.matrix.pgla.a(0x1000001, 0, 0L, "", new byte[]{105, 106, 89, 71, 13, 52, 52}));
        if (!dir.exists()) {
            // The result of mkdirs is ignored, so the path is returned even if creation fails.
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
