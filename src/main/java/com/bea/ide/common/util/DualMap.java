package com.bea.ide.common.util;

import java.util.Map;

/**
 * Interface defining the behavior of a dual map.
 * This map uses two keys to access its values rather than one.
 */
public interface DualMap<K1, K2, V> {
    public boolean containsKey(K1 key1);
    public boolean containsKey(K1 key1, K2 key2);
    
    public void put(K1 key1, K2 key2, V value);
    
    public V get(K1 key1, K2 key2);
    public Map<K2, V> get(K1 key1);
    
    public V remove(K1 key1, K2 key2);
    public Map<K2, V> remove(K1 key1);
}
