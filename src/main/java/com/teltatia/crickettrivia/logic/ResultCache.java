package com.teltatia.crickettrivia.logic;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Map with least-recently-used eviction: results holds the values, and mru lists the keys from
 * oldest to newest use.
 */
public class ResultCache<K,V>
{
	/*
	 * The ResultCache class is a map implementation with automatic eviction of the least-recently used
	 * entries.
	 */
	
    private final int maxSize;
    private Map<K,V> results;
    private LinkedList<K> mru;

    ResultCache(int maxSize) {
        this.maxSize = maxSize;
        results = new HashMap<K,V>();
        mru = new LinkedList<K>();
    }

    V get(K arg) {
        if (results.containsKey(arg)) {
            // A hit moves the key to the newest end; a miss leaves the order unchanged.
            mru.remove(arg);
            mru.add(arg);
        }
        return results.get(arg);
    }

    void put(K arg, V result) {
        results.put(arg, result);
        mru.remove(arg);
        // The oldest key is dropped before the new one is appended. For example, with maxSize 2:
        // put a, put b, get a, then put c evicts b.
        if (mru.size() >= maxSize) {
        	K key = mru.removeFirst();
            results.remove(key);
        }
        mru.add(arg);
    }
    
    @Override
    public String toString() {
    	return results.keySet().toString();
    }
}
