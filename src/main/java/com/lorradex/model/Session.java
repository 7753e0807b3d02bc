package com.lorradex.model;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * An ad load session: the providers it asks, in the order they were added.
 */
public class Session {
    public final List<Provider> providers = new CopyOnWriteArrayList<>();

    public List<Provider> getProviders() {
        return providers;
    }
}
