package com.pelnenor.ncheckcloud.logic;

import java.util.HashMap;
import java.util.Map;

/**
 * Images cached per email; a cached entry counts as fresh for five minutes (300000 ms) after it
 * was stored.
 */
public class CacheStorage {
	private static final long CACHE_TIMEOUT = 1000 * 60 * 5;
	private static final Map<String, CacheImage> imageHash = new HashMap<String, CacheImage>();

	public static byte[] getImage(String email) {
		CacheImage image = imageHash.get(email);
		if (image == null) {
			return null;
		}
		return image.image;
	}
	
	public static boolean isValidImageAvailable(String email){
		CacheImage image = imageHash.get(email);
		if (image == null) {
			return false;
		}
		// Entries are never evicted; an expired image stays readable through getImage until
		// replaced.
		return System.currentTimeMillis() - image.updatedTime < CACHE_TIMEOUT;
	}
	
	public static void setImageHash(String email, byte[] bitmap){
		imageHash.put(email, new CacheImage(bitmap));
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
