// Stand-in for the live-streaming SDK's host interface: the live SDK hands its log events to the
// host through logEvent.
package com.bytedance.android.live.base.api;

import java.util.Map;

public interface ILiveHostActionParam {
    void logEvent(boolean isShort, String eventType, String jsonString, Map<String, String> data);
}
