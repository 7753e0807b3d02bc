package com.lorradex.storage;

/**
 * A preferences channel that ClientFactory opens for a Preferences owner and a name
 * (openChannel, openChannelStorage). The SDK only hands it on; it calls none of its members.
 */
public interface PreferencesStorage {
}
