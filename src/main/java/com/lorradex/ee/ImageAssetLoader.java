/*
 * Supplies bitmaps for Lottie image assets by resolving each asset to a key from its fields and
 * the JSON data, then loading that key asynchronously through ImageLoader. fetchBitmap does not
 * wait for a load: it returns a cached bitmap or null. It starts a load only when the key is
 * neither cached, pending nor failed. On success it caches the bitmap and hands it to the
 * animation view in a posted runnable. A failed key keeps returning null for the lifetime of this
 * loader.
 */
package com.lorradex.ee;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.lorradex.image.ImageLoader;
import com.lorradex.meta.ClassMeta;
import com.lorradex.bridge2.LoadResponse;
import com.lorradex.bridge2.ResultCallback;
import com.lorradex.template2.TemplateResolver;
import com.lorradex.util.DimensionUtils;
import com.lorradex.pp.ImageAssetDelegate;
import com.lorradex.pp.LottieAnimationView;
import com.lorradex.pp.LottieImageAsset;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

@ClassMeta(values={0, 1, 84, 19})
public class ImageAssetLoader implements ImageAssetDelegate {
	public final JSONObject json;
	public final LottieAnimationView animationView;
	// Concurrent maps, so the load callbacks and fetchBitmap can read and write them from
	// different threads.
	public final Map<String, Bitmap> bitmapCache = new ConcurrentHashMap<>();
	public final Map<String, Boolean> pendingKeys = new ConcurrentHashMap<>();
	public final Map<String, Boolean> failedKeys = new ConcurrentHashMap<>();
	
	public ImageAssetLoader(LottieAnimationView animationView, JSONObject jsonObject) {
		this.animationView = animationView;
		this.json = jsonObject;
	}
	
	@Override
	public Bitmap fetchBitmap(final LottieImageAsset request) {
		if (request == null) return null;
		
		final String key = resolveKey(request);
		// A null or empty key returns null without recording anything, so the same asset is
		// resolved again on the next call.
		if (!TextUtils.isEmpty(key)) {
			Bitmap cached = bitmapCache.get(key);
			if (cached != null) return cached;
		} else return null;
		
		if (Boolean.TRUE.equals(failedKeys.get(key))) {
			return null;
		} else if (Boolean.TRUE.equals(pendingKeys.get(key))) {
			return null;
		} else pendingKeys.put(key, Boolean.TRUE);
		
		ImageLoader.load(key)
				.setMode(2)
				.execute(new ResultCallback<Bitmap>() {
					@Override
					public void onResult(LoadResponse<Bitmap> response) {
						Bitmap bitmap = response == null ? null : response.getData();
						// The pending mark is cleared on both the success and the failure path
						// before the outcome is recorded, so a finished key is no longer treated
						// as pending.
						pendingKeys.remove(key);
						if (bitmap == null) {
							failedKeys.put(key, Boolean.TRUE);
							return;
						}
						bitmapCache.put(key, bitmap);
						final Bitmap finalBitmap = bitmap;
						DimensionUtils.post(new Runnable() {
							@Override
							public void run() {
								animationView.n(request.d(), finalBitmap);
							}
						});
					}
					
					@Override
					public void onError(int code, String message, Throwable throwable) {
						pendingKeys.remove(key);
						failedKeys.put(key, Boolean.TRUE);
					}
				});
		return null;
	}
	
	private String resolveKey(LottieImageAsset request) {
		String dirName = request.sz();
		String fileName = request.oa();
		String key = request.q();
		// Resolution order: a "${" key with directory "image:" is resolved first. Otherwise the
		// directory alone or the file name alone is resolved. If both are present, their resolved
		// strings are concatenated, e.g. "img/" then "a.png". With neither present, the key is
		// null.
		if (!TextUtils.isEmpty(key) && key.startsWith("${") && "image:".equals(dirName)) {
			return TemplateResolver.resolveExpression(key, json);
		} else if (!TextUtils.isEmpty(dirName) && TextUtils.isEmpty(fileName)) {
			return TemplateResolver.resolveExpression(dirName, json);
		} else if (!TextUtils.isEmpty(fileName) && TextUtils.isEmpty(dirName)) {
			return TemplateResolver.resolveExpression(fileName, json);
		} else if (!TextUtils.isEmpty(fileName) && !TextUtils.isEmpty(dirName)) {
			return TemplateResolver.resolveExpression(dirName, json) + TemplateResolver.resolveExpression(fileName, json);
		} else return null;
	}
}
