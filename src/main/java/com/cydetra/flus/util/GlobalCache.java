package com.cydetra.flus.util;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class GlobalCache {

	/**
	 * Eviction starts only once size exceeds this, so the map can hold 21 entries.
	 */
	final static int MAX_CACHE_SIZE = 20;
	
	static HashMap<String, Bitmap> cacheMap = new HashMap<String, Bitmap>(MAX_CACHE_SIZE);

	/**
	 * 요청한 url에 해당하는 Bitmap 객체를 반환한다. 
	 */
	static Bitmap getBitmapFromCache(String url) {
		synchronized (cacheMap) {
			Bitmap bitmap = cacheMap.get(url);
			if (bitmap != null) {
				// Remove and re-add is meant to refresh the entry, but HashMap keeps no order, so
				// this gives no LRU behaviour.
				cacheMap.remove(url);
				cacheMap.put(url, bitmap);
			} else {
				bitmap = null;
			}
			return bitmap;
		}
	}

	/**
	 * 캐쉬 정보를 전부 삭제한다. 
	 */
	static void clearCache() {
		synchronized (cacheMap) {
			cacheMap.clear();
		}
	}
	
	/**
	 * Bitmap 객체를 캐쉬에 추가합니다.
	 */
	static void addBitmapToCache(String url, Bitmap bitmap) {
		if(bitmap != null){
			synchronized (cacheMap) {
				if(cacheMap.size() > MAX_CACHE_SIZE){
					Set<String> set = cacheMap.keySet();
					Iterator<String> iter = set.iterator();
					// HashMap iteration order is arbitrary, so an arbitrary entry is evicted, not
					// the oldest.
					String key = iter.next();
					cacheMap.remove(key);
				}
				cacheMap.put(url, bitmap);
			}
		}
	}
	
}
