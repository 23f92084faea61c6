/*
 * Abstract multimap holding one collection of values per key, with the backing map created lazily
 * on first use and the map and collection kinds chosen by subclasses through the factory methods.
 * Adding creates a key's collection on demand, and removing a key's last value drops the key.
 */
package com.bea.ide.common.util;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

public abstract class CollectionMap<K, V, C extends Collection<V>> {
	private Map<K, C> map;
	
	protected abstract Map<K, C> createMap();
	protected abstract C newCollection();
	/**
	 * Returned by get and getRaw for absent keys; the absent key is not added to the map.
	 */
	protected abstract C emptyCollection();
	protected abstract C unmodifiableCollection(C collection);
	
	public boolean containsKey(K key) {
		return map().containsKey(key);
	}
	
	public Set<K> keySet() {
		return map().keySet();
	}

	public void add(K key, V value) {
		C collection = getOrCreateCollection(key);
		collection.add(value);
	}
	
	public boolean addAll(K key, Collection<V> value) {
		// An empty input returns false without creating an entry for the key.
		if (value.size() == 0) return false;
		C collection = getOrCreateCollection(key);
		return collection.addAll(value);
	}

	public C remove(K key) {
		return map().remove(key);
	}

	public boolean remove(K key, V value) {
		if (map().containsKey(key)) {
			C v = map().get(key);
			boolean res = v.remove(value);
			if(res && v.size()==0) {
			    //when items are removed we do not want to
				//leave empty collections behind
				map().remove(key);
			}			
			return res;
		}
		else {
			return false;
		}
	}
	
	/**
	 * get wraps the stored collection read-only, while getRaw hands out the live one, whose
	 * changes go straight into the map.
	 */
	public C get(K key) {
		return map().containsKey(key)
			? unmodifiableCollection(map().get(key))
			: emptyCollection();
	}
	
	public C getRaw(K key) {
		return map().containsKey(key)
			? map().get(key)
			: emptyCollection();
	}
	
	public void clear() {
		map().clear();	
	}
	
	private C getOrCreateCollection(K key) {
		C collection = map().get(key);
		if(collection == null) {
			collection = newCollection();
			map().put(key, collection);
		}
		return collection;
	}
	
	private Map<K, C> map() {
		if(map == null) {
			map = createMap();
		}
		return map;
	}

}
