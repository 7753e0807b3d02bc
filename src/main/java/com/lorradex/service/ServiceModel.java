/*
 * Holds the fixed description of one service binding (classes, method ids, version bounds, key,
 * ordering) together with mutable runtime state: a converter, current and target version numbers,
 * and cached results. Results are cached either per Preferences key in resultCache or in the
 * single cachedValue slot, chosen by the same condition on read and write. The version checks
 * compare a candidate against the declared version, minVersion and targetVersion.
 */
package com.lorradex.service;

import com.lorradex.bridge4.Preferences;
import com.lorradex.meta.ClassMeta;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

@ClassMeta(values = {0, 1, 525, 113})
public class ServiceModel {
    public volatile Function converter;
    public volatile int currentVersion;
    public final Class<Object> implementationClass;
    public final int[] methodIds;
    public final int order;
    public final boolean oneWay;
    public final Class<Object> serviceClass;
    public final int version;
    public final boolean exposed;
    public final int minVersion;
    public final String key;
    public volatile int targetVersion;
    public final boolean useCache;
    public volatile Object cachedValue;
    public volatile Map<Preferences, Object> resultCache;

    public ServiceModel(Class serviceClass, Class implementationClass, boolean exposed, int version, int paramMinVersion, String paramKey, boolean paramUseCache, int[] methodIds, boolean oneWay, int order) {
        this.order = order;
        this.serviceClass = serviceClass;
        this.implementationClass = implementationClass;
        this.version = version;
        this.exposed = exposed;
        this.minVersion = paramMinVersion;
        this.key = paramKey;
        this.useCache = paramUseCache;

        // A non-negative declared version leaves targetVersion at 0; only a negative version is
        // copied, so isCompatibleWith then accepts targets down to that negative value.
        if (version < 0) {
            this.targetVersion = version;
        }
        // The per-key map exists only when caching is enabled; otherwise every result shares
        // cachedValue.
        if (paramUseCache) {
            this.resultCache = new ConcurrentHashMap();
        }
        this.methodIds = methodIds;
        this.oneWay = oneWay;
    }

    public int getCurrentVersion() {
        return this.currentVersion;
    }

    public void setCurrentVersion(int currentVersion) {
        this.currentVersion = currentVersion;
    }

    public Function getConverter() {
        return this.converter;
    }

    public void setConverter(Function function) {
        this.converter = function;
    }

    // Uses the map only when caching is on and a key is given; a null key falls through to
    // cachedValue, which cacheValue fills under the same condition, so reads and writes stay
    // paired.
    public synchronized Object getCachedResult(Preferences preferences) {
        Map<Preferences, Object> map;
        if (this.useCache && preferences != null && (map = this.resultCache) != null) {
            return map.get(preferences);
        }
        return this.cachedValue;
    }

    public Map<Preferences, Object> getResultCache() {
        return this.resultCache;
    }

    public Object getCachedValue() {
        return this.cachedValue;
    }

    public synchronized void cacheValue(Object value, Preferences preferences) {
        if (this.useCache && preferences != null && this.resultCache != null) {
            // ConcurrentHashMap rejects nulls, so caching a null value under a key throws
            // NullPointerException; without a key, a null simply replaces cachedValue.
            this.resultCache.put((Preferences) preferences, value);
        } else {
            this.cachedValue = value;
        }
    }

    public int getTargetVersion() {
        return this.targetVersion;
    }

    public void setTargetVersion(int targetVersion) {
        this.targetVersion = targetVersion;
    }

    public boolean supportsVersion(int v) {

        // A minVersion of 0 or less means no lower bound; with minVersion 3, version 2 is rejected
        // and 3 is accepted.
        if (this.minVersion > 0 && v < this.minVersion) {
            return false;
        }
        return true;
    }

    public boolean isCompatibleWith(int target) {
        // The target must reach both bounds: with version 5 and targetVersion 0, target 5 passes
        // and 4 fails.
        if (target >= this.version && target >= this.targetVersion) {
            return true;
        }
        return false;
    }

    public boolean needsUpdate() {
        // With version 2 and currentVersion 3, a targetVersion of 4 needs an update while 3 does
        // not.
        if (this.targetVersion > this.currentVersion && this.targetVersion > this.version) {
            return true;
        }
        return false;
    }

    @Override
    public String toString() {
        return "ServiceModel{version=" + this.version + ", minVersion=" + this.minVersion + ", exposed=" + this.exposed + ", key='" + this.key + "'}";
    }
}
