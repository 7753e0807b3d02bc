package com.app.core;

/**
 * Root of the app-side component classes.
 */
public abstract class BaseComponent {
}
