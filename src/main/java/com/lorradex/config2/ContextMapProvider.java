/*
 * Contract for building a string-to-string map from an Android Context.
 */
package com.lorradex.config2;

import android.content.Context;

import java.util.HashMap;

public interface ContextMapProvider {
  HashMap<String,String> provide(Context context);
}
