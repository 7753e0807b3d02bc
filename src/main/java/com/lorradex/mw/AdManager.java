package com.lorradex.mw;

/**
 * The SDK's ad manager, built once by SdkContext.getManager.
 */
public interface AdManager {
}
