package ln.base_data.collection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collector;
import java.util.stream.Collectors;

/** Stands in for the framework type {@code ln.base_data.collection.CollectorUtil}: stream collectors. */
public final class CollectorUtil {

	private CollectorUtil() {
	}

	/** Collects the mapped elements into an {@link ArrayList}, in order. */
	public static <T, R> Collector<T, ?, ArrayList<R>> toArrayList(Function<? super T, ? extends R> mapper) {
		return Collectors.mapping(mapper, Collectors.toCollection(ArrayList::new));
	}

	/** Collects into an unmodifiable list, in order ({@code null} elements are allowed). */
	public static <T> Collector<T, ?, List<T>> toUnmodifiableArrayList() {
		return Collectors.collectingAndThen(Collectors.toCollection(ArrayList::new), Collections::unmodifiableList);
	}

	/**
	 * Collects into a {@link LinkedHashMap} (in order); a later element with the same key replaces the value of an
	 * earlier one.
	 */
	public static <T, K, V> Collector<T, ?, LinkedHashMap<K, V>> toLinkedHashMap(Function<? super T, ? extends K> keyMapper,
			Function<? super T, ? extends V> valueMapper) {
		return Collector.of(LinkedHashMap::new, (map, t) -> map.put(keyMapper.apply(t), valueMapper.apply(t)),
				(a, b) -> {
					a.putAll(b);
					return a;
				});
	}
}
