package com.lorradex.lpr;

import com.lorradex.dh.Bridge;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The host bridges registered by name. A later registration under the same name replaces the
 * earlier one; a null bridge removes it.
 */
public final class BridgeRegistry {
    private static final Map<String, Bridge> BRIDGES = new ConcurrentHashMap<>();

    private BridgeRegistry() {
    }

    public static void register(String name, Bridge bridge) {
        if (name == null) {
            return;
        }
        if (bridge == null) {
            BRIDGES.remove(name);
        } else {
            BRIDGES.put(name, bridge);
        }
    }

    // Null while nothing is registered under the name.
    public static Bridge getBridge(String name) {
        return name == null ? null : BRIDGES.get(name);
    }
}
