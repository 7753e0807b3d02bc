/*
 * Contract for resolving directories and files from a Context; each call chooses external or
 * internal storage through its useExternal flag.
 */
package com.lorradex.bridge4;

import android.content.Context;

import java.io.File;

public interface FileLocator {

    File resolveDir(Context context, boolean useExternal, String dirType);

    File resolveFile(Context context, boolean useExternal, String fileName);

    File resolveExternal(Context context, boolean useExternal, String fileName);

    File resolveWithSuffix(Context context,String extction, boolean useExternal, String suffix);

    File resolveTemp(Context context, boolean useExternal, String prefix);

}
