/*
 * Plain data holder with three public string fields and no behaviour.
 */
package com.lorradex.model;

import com.lorradex.meta.ClassMeta;

@ClassMeta(value = {0, 1, 488, 5})
public class ModuleInfo {
    public String name;
    public String label;
    public String source;

}
