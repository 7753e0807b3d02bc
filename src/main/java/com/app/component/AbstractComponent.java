package com.app.component;

import com.app.core.BaseComponent;
import com.lorradex.meta.ClassMeta;

/**
 * 组件抽象基类。
 */
@ClassMeta(value = {0, 1, 1314, 19})
public abstract class AbstractComponent extends BaseComponent {}
