package com.lorradex.service;

/**
 * Marks a class that is called across class loaders and keeps its name.
 */
public @interface ATSKeep {
}
