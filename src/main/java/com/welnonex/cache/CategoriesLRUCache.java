/*
 * Holds per-ring category maps for at most two rings, keyed by ring id, dropping the least
 * recently used ring when a third is added. The backing map keeps insertion order, so a lookup
 * removes and re-puts its entry to mark it as recent. Put, get and clear synchronize on the cache
 * object.
 */
package com.welnonex.cache;

import com.welnonex.logic.infrastructure.Logger;
import com.welnonex.service.Category;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CategoriesLRUCache {
	
    private static final int MAX_ENTRIES = 2;
	private LinkedHashMap<Integer, Map<Category, Map<String, List<String>>>>  _cache; 
		
	public CategoriesLRUCache() {
		_cache = new LinkedHashMap<Integer, Map<Category, Map<String, List<String>>>>() {
			
			private static final long serialVersionUID = 1L;

			@Override
			protected synchronized boolean removeEldestEntry(Map.Entry<Integer, Map<Category, Map<String, List<String>>>> eldest){
				boolean removeEldestEntry = false;
				// Evaluated after each insert: with rings 1 and 2 cached and ring 2 read last,
				// putting ring 3 makes the size 3 and evicts ring 1; otherwise it only logs.
				if (size() > MAX_ENTRIES)
				{									
					removeEldestEntry = true;
				}
				else {
					Logger.log(Logger.LogLevel.DEBUG, "ObjectsCache: removeEldestEntry: Still has room in cache");
				}
				return removeEldestEntry;
			}
		};		
	}
		
	/**
	 * Re-putting a ring already cached replaces its map but keeps its place in the order, and
	 * returns the previous map or null.
	 */
	public synchronized Map<Category, Map<String, List<String>>> putCategoriesMapForRing(Integer ringId, Map<Category, Map<String, List<String>>> categoriesMap) {
		return _cache.put(ringId, categoriesMap);
	}
	
	public synchronized Map<Category, Map<String, List<String>>> getCategoriesMapForRing(Integer ringId) {		
		// The key is tested first because a ring may be stored with a null map, which is put back
		// and returned as is.
		if (!_cache.containsKey(ringId)) {
			return null;
		}				
		//We "touch" the entry so that it will move to the end of the queue
		Map<Category, Map<String, List<String>>> value = _cache.remove(ringId); 
		_cache.put(ringId, value);
		return value;
	}
	
	public synchronized void cleanCache() {
		_cache.clear();
	}
	
	public void DEBUG_PRINT_CACHE(){
		Collection<Integer> keys = _cache.keySet();
		if(keys != null && keys.size() > 0){
			Logger.log(Logger.LogLevel.DEBUG, "CategoriesLRUCache: DEBUG_PRINT_CACHE: *********************************");
			for (Integer key : keys) {
				Logger.log(Logger.LogLevel.DEBUG, "CategoriesLRUCache: key: " + key);
			}
			Logger.log(Logger.LogLevel.DEBUG, "CategoriesLRUCache: DEBUG_PRINT_CACHE: *********************************");
		}
	}

}
