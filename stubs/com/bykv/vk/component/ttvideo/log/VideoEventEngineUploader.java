// Stand-in for the outside video engine's event uploader interface (ttvideo component): the engine
// hands it one JSON object per playback event.
package com.bykv.vk.component.ttvideo.log;

import org.json.JSONObject;

public interface VideoEventEngineUploader {
    void onEvent(JSONObject event);
}
