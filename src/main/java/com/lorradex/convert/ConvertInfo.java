/*
 * Read-only accessors describing a scene: its URL, identifiers, type and status codes, duration,
 * and string metadata such as tag, token, ext and source.
 */
package com.lorradex.convert;

public interface ConvertInfo {

    String getSceneUrl();

    int getSceneDuration();

    String getSceneTag();

    String getSceneName();

    String getSceneId();

    int getSceneType();

    int getSceneStatus();

    String getSceneKey();

    String getSceneToken();

    String getSceneExt();

    String getSceneSource();
}
