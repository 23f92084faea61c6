/*
 * Two-key map built as a hash map from the first key to an inner hash map from the second key to
 * the value. Inner maps are created by put on first use and discarded by remove(key1, key2) once
 * emptied.
 */
package com.bea.ide.common.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Implementation of DualMap using a combination of normal HashMap instances.
 */
public class DualHashMap<K1, K2, V> implements DualMap<K1, K2, V> {
    private Map<K1, Map<K2, V>> map = new HashMap<K1, Map<K2, V>>();
    
    public DualHashMap() {}
    
    public boolean containsKey(K1 key1) {
        return map.containsKey(key1);
    }
    
    public boolean containsKey(K1 key1, K2 key2) {
        if (!map.containsKey(key1))
            return false;
        else {
            Map<K2, V> value = map.get(key1);
            
            return value.containsKey(key2);
        }
    }

    public void put(K1 key1, K2 key2, V value) {
        Map<K2, V> submap = map.get(key1);
        
        if (submap == null) {
            submap = new HashMap<K2, V>();
            
            map.put(key1, submap);
        }
        submap.put(key2, value);
    }
    
    public V get(K1 key1, K2 key2) {
        Map<K2, V> value = map.get(key1);
        
        return value == null ? null : value.get(key2);
    }
    
    /**
     * Returns the live inner map, or null when key1 has none, so a caller's edits change this map.
     */
    public Map<K2, V> get(K1 key1) {
        return map.get(key1);
    }
    
    public V remove(K1 key1, K2 key2) {
        Map<K2, V> value = map.get(key1);
        
        if (value != null) {
            V result = value.remove(key2);
            
            // Dropping the emptied inner map keeps containsKey(key1) false after the last pair
            // under key1 is removed here.
            if (value.isEmpty())
                map.remove(key1);
            
            return result;
        }
        
        return null;
    }
    
    public Map remove(K1 key1) {
        return map.remove(key1);
    }
}
