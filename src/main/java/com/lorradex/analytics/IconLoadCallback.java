/*
 * Reports icon load failures to the ErrorReporter singleton, passing the stored app key, ad type,
 * slot, load type and URL. A missing result is reported with code 202 and a delivered error with
 * code 201, each with its ErrorMessages text.
 */
package com.lorradex.analytics;

import android.graphics.Bitmap;

import com.lorradex.bridge2.LoadResponse;
import com.lorradex.bridge2.ResultCallback;
import com.lorradex.errors.ErrorMessages;
import com.lorradex.meta.ClassMeta;

@ClassMeta(value = {0, 1, 804, 26})
public class IconLoadCallback implements ResultCallback<Bitmap> {
	public String appKey;
	public int loadType;
	public String slotId;
	public String adType;
	public String iconUrl;

	public IconLoadCallback(String appKey, String slotId, String adType, String iconUrl, int loadType) {
		this.appKey = appKey;
		this.slotId = slotId;
		this.adType = adType;
		this.iconUrl = iconUrl;
		this.loadType = loadType;
	}

	@Override
	public void onResult(LoadResponse<Bitmap> wrapper) {
		// A non-null wrapper carrying non-null data counts as success and reports nothing.
		if (wrapper == null || wrapper.getData() == null) {
			ErrorReporter.getInstance().reportIconLoadError(
				"load_icon_error", appKey, adType, slotId, loadType, "", iconUrl, null,
				ErrorMessages.getMessage(202),
				202, null);
		}
	}

	@Override
	public void onError(int result, String message, Throwable throwable) {
		ErrorReporter.getInstance().reportIconLoadError(
			"load_icon_error", appKey, adType, slotId, loadType, "", iconUrl, null,
			ErrorMessages.getMessage(201),
			201, null);
	}
}
