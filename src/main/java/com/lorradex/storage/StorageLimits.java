package com.lorradex.storage;

import android.text.TextUtils;

import com.lorradex.meta.ClassMeta;

import org.json.JSONObject;

/**
 * 存储配额常量类
 */

@ClassMeta({0, 1, 1501, 18})
public class StorageLimits {

	/** 小文件阈值（字节） */
	public static long smallFileLimit = 500 * 1024; // 默认 500KB

	/** 文件数量限制 */
	public static long fileCountLimit = 50; // 默认 50 个文件

	/** 轻量缓存池容量 */
	public static long mediumCacheLimit = 5 * 1024 * 1024; // 默认 5MB

	/** 长期缓存池容量 */
	public static long largeCacheLimit = 30 * 1024 * 1024; // 默认 30MB

	/** 总存储上限（字节） */
	public static long totalCacheLimit = 10 * 1024 * 1024; // 默认 10MB



	/** 当前应用版本号 */
	public static volatile String appVersion = "";

	public static void setAppVersion(String version) {
		// Null or empty input keeps the previous value, so a set version never reverts to "".
		if (TextUtils.isEmpty(version)) {
			return;
		}
		appVersion = version;
	}


	public static volatile String channel = ""; // 渠道号
	public static volatile String sdkVersion = "";//Playable sdk version

	// A single shared instance. The reference is final, but its contents are mutable.
	public static final JSONObject extras = new JSONObject();
}
