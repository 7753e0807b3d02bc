package com.lorradex.inject;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field that Injector fills: key names the value, dotted for nested objects
 * ("download_conf.download_type"); source names where it is read: "CONTEXT", "DSL" or
 * "DATA_SOURCE".
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Param {
    String key();

    String source();
}
