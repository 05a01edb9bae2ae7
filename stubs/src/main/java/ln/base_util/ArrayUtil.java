package ln.base_util;

import java.util.Arrays;

/** Stands in for the framework type {@code ln.base_util.ArrayUtil}. */
public class ArrayUtil {

	private ArrayUtil() {
	}

	/** A new array: {@code array} followed by {@code elements}. */
	@SafeVarargs
	public static <T> T[] addToArray(T[] array, T... elements) {
		T[] result = Arrays.copyOf(array, array.length + elements.length);
		System.arraycopy(elements, 0, result, array.length, elements.length);
		return result;
	}

	/** A new array of the component type of {@code template}: {@code array} followed by {@code element}. */
	@SuppressWarnings("unchecked")
	public static <T> T[] addToArray(T[] array, T element, T[] template) {
		T[] result = Arrays.copyOf(array, array.length + 1, (Class<? extends T[]>) template.getClass());
		result[array.length] = element;
		return result;
	}
}
