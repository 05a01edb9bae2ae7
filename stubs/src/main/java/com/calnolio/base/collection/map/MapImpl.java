package com.calnolio.base.collection.map;

import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

import com.calnolio.base.collection.iterate.ObjectIterable;

/** Helper for the map stand-ins: the maps on a JDK {@link Map}. */
abstract class MapImpl<K, V> implements RMap<K, V> {

	final Map<K, V> map;

	MapImpl(Map<K, V> map) {
		this.map = map;
	}

	@Override
	public int size() {
		return map.size();
	}

	@Override
	public boolean containsKey(Object key) {
		return map.containsKey(key);
	}

	@Override
	public V getOrNull(Object key) {
		return map.get(key);
	}

	@Override
	public ObjectIterable<K> keys() {
		return () -> Collections.unmodifiableSet(map.keySet()).iterator();
	}

	@Override
	public ObjectIterable<V> values() {
		return () -> Collections.unmodifiableCollection(map.values()).iterator();
	}

	@Override
	public Iterator<Entry<K, V>> iterator() {
		Iterator<Map.Entry<K, V>> it = map.entrySet().iterator();
		return new Iterator<>() {
			@Override
			public boolean hasNext() {
				return it.hasNext();
			}

			@Override
			public Entry<K, V> next() {
				return Entry.of(it.next());
			}
		};
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof MapImpl && map.equals(((MapImpl<?, ?>) o).map);
	}

	@Override
	public int hashCode() {
		return map.hashCode();
	}

	@Override
	public String toString() {
		return map.toString();
	}

	static final class Immutable<K, V> extends MapImpl<K, V> implements ILinkedMap<K, V> {
		Immutable(Map<K, V> map) {
			super(map);
		}
	}

	static final class Mutable<K, V> extends MapImpl<K, V> implements WMap<K, V> {
		Mutable(Map<K, V> map) {
			super(map);
		}

		@Override
		public WMap<K, V> inject(K key, V value) {
			if (map.containsKey(key)) {
				throw new IllegalArgumentException("key already present: " + key);
			}
			map.put(key, value);
			return this;
		}

		@Override
		public WMap<K, V> force(K key, V value) {
			map.put(key, value);
			return this;
		}

		@Override
		public WMap<K, V> extract(Object key) {
			map.remove(key);
			return this;
		}

		@Override
		public V absentReturningValue(Object key) {
			return map.remove(key);
		}
	}

	/** A key and its value. */
	static final class SimpleEntry<K, V> implements Entry<K, V> {
		private final K key;
		private final V value;

		SimpleEntry(K key, V value) {
			this.key = key;
			this.value = value;
		}

		@Override
		public K key() {
			return key;
		}

		@Override
		public V value() {
			return value;
		}

		@Override
		public boolean equals(Object o) {
			return o instanceof Entry && Objects.equals(key, ((Entry<?, ?>) o).key()) && Objects.equals(value, ((Entry<?, ?>) o).value());
		}

		@Override
		public int hashCode() {
			return Objects.hashCode(key) ^ Objects.hashCode(value);
		}

		@Override
		public String toString() {
			return key + "=" + value;
		}
	}
}
