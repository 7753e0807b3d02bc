package com.lorradex.storage;

import android.content.Context;

import java.io.File;

/**
 * The app-specific directories the SDK keeps files in.
 */
public class DirectoryUtils {

    // The app's private files directory.
    public static File getDirectory(Context context) {
        return context.getFilesDir();
    }

    // The app-specific external directory of the given type (null for its root); null while
    // external storage is not available.
    public static File getExternalFilesDir(Context context, String type) {
        return context.getExternalFilesDir(type);
    }
}
