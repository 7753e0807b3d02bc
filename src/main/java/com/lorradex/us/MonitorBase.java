/*
 * Subclass of BaseComponent with a ClassMeta annotation and no members of its own.
 */
package com.lorradex.us;

import com.lorradex.meta.ClassMeta;
import com.lorradex.fz.BaseComponent;

@ClassMeta(data = {0, 1, 2404, 8})
public class MonitorBase extends BaseComponent {

}
