package com.lorradex.render;

import com.lorradex.trigger2.ScriptEngine;

import org.json.JSONObject;

import java.util.Set;

/**
 * The page-level renderer state a builder hands to every component it makes.
 */
public interface ParamsEnricher {

    /** The page's script engine, or null when every trigger runs locally. */
    ScriptEngine getScriptEngine();

    String getPageId();

    /** The data keys the page watches. */
    Set<String> getStateKeys();

    /** Completes the data that action params' ${...} placeholders are resolved against. */
    JSONObject enrich(JSONObject params);
}
