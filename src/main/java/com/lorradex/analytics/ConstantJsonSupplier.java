/*
 * Answers every handle call with the JSONObject given to the constructor and ignores params,
 * returning the stored reference itself, so changes to that object show in later answers.
 */
package com.lorradex.analytics;

import com.lorradex.bridge.JsonHandler;
import com.lorradex.meta.ClassMeta;

import org.json.JSONException;
import org.json.JSONObject;

@ClassMeta(value = {0, 1, 804, 2492})
public class ConstantJsonSupplier implements JsonHandler {
	public final JSONObject json;

	public final ErrorReporter owner;

	public ConstantJsonSupplier(ErrorReporter owner, JSONObject json) {
		this.owner = owner;
		this.json = json;
	}

	@Override
	public JSONObject handle(JSONObject params) throws JSONException {
		return json;
	}
}
