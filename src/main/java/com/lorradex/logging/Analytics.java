/*
 * Declares the analytics contract that RemoteAnalyticsProxy implements and forwards. It covers
 * setup through initialize, event tracking and reporting, listener and callback registration under
 * string keys, and session, user, channel, level and endpoint accessors.
 */
package com.lorradex.logging;

import android.content.Context;

import com.lorradex.events.JsonHandler;
import com.lorradex.events.EventSender;
import com.lorradex.events.Reporter;
import com.lorradex.events.Session;

import org.json.JSONObject;

public interface Analytics {
	void initialize(Context context,Session session);
	void track(String event, String stage);
	void reportEvent(String eventName, JSONObject data,boolean sync,long timestamp,EventSender sender);
	void setListener(String path, Reporter listener);
	void setErrorListener(String path, Reporter listener);
	void flush();
	void setLevel(int level);
	int getLevel();
	String getSessionId();
	void setUserId(String id);
	void setChannel(String id);
	void setCallback(String fetcherKey,JsonHandler callback);
	void setEndpoint(String endpoint);
}
