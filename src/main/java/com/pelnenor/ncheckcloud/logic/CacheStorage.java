/*
 * Keeps image bytes in a static map keyed by system id, with each entry stamped at store time.
 * getImage returns the bytes whatever their age, while isValidImageAvailable reports whether the
 * entry is still inside the timeout.
 */
package com.pelnenor.ncheckcloud.logic;

import java.util.HashMap;
import java.util.Map;

/**
 * Images cached per system id; a cached entry counts as fresh for five minutes (300000 ms) after it
 * was stored.
 */
public class CacheStorage {
	private static final long CACHE_TIMEOUT = 1000 * 60 * 5;
	private static final Map<String, CacheImage> images = new HashMap<String, CacheImage>();

	public static byte[] getImage(String systemId) {
		CacheImage image = images.get(systemId);
		if (image == null) {
			return null;
		}
		return image.image;
	}
	
	public static boolean isValidImageAvailable(String systemId){
		CacheImage image = images.get(systemId);
		if (image == null) {
			return false;
		}
		// Age is counted from the CacheImage constructor, so storing again under the same id
		// restarts the window; an entry stored at time t turns stale at t + 300000 ms.
		return System.currentTimeMillis() - image.updatedTime < CACHE_TIMEOUT;
	}
	
	public static void setImage(String systemId, byte[] image){
		images.put(systemId, new CacheImage(image));
	}
	
	public static class CacheImage{
		private byte[] image;
		private long updatedTime;
		CacheImage(byte[] image){
			this.image = image;
			this.updatedTime = System.currentTimeMillis();
		}
	}
}
