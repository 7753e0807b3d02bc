/*
 * Contract that supplies a string-to-string map without any input.
 */
package com.lorradex.config2;

import java.util.HashMap;

public interface StringMapProvider {
  HashMap<String,String> provide();
}
