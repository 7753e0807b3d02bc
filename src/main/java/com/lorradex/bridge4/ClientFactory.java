package com.lorradex.bridge4;

import com.lorradex.prefs.EditorStorage;
import com.lorradex.prefs.InputChannel;
import com.lorradex.storage.PreferencesStorage;

import java.util.Map;

/**
 * Opens storages and channels for a Preferences and a name; ClientProxy carries the six calls as
 * codes 1 to 6.
 */
public interface ClientFactory {
    InputChannel openInputStorage(Preferences preferences, String name);

    EditorStorage openOutputStorage(Preferences preferences, String name);

    PreferencesStorage openChannel(Preferences preferences, String name);

    InputChannel openInputChannel(Preferences preferences, String name, int mode, Map options);

    EditorStorage openOutputChannel(Preferences preferences, String name, int mode, Map options);

    PreferencesStorage openChannelStorage(Preferences preferences, String name, int mode, Map options);
}
