package ln.base_util;

/** Stands in for the framework type {@code ln.base_util.IteratorUtil}. */
public class IteratorUtil {

	/** Stands in for the framework type {@code ln.base_util.IteratorUtil.CartesianIterator}. */
	public static class CartesianIterator<T> {
	}

	/** Stands in for the framework type {@code ln.base_util.IteratorUtil.ClassFilterIterator}. */
	public static class ClassFilterIterator<T,U> {
	}

	/** Stands in for the framework type {@code ln.base_util.IteratorUtil.FilterIterator}. */
	public static abstract class FilterIterator<T> {
	}

	/** Stands in for the framework type {@code ln.base_util.IteratorUtil.MultipleIterator}. */
	public static class MultipleIterator<T> {
	}

	/** Stands in for the framework type {@code ln.base_util.IteratorUtil.ReverseIterator}. */
	public static class ReverseIterator<T> {
	}

	/** Stands in for the framework type {@code ln.base_util.IteratorUtil.TypeFilterIterator}. */
	public static abstract class TypeFilterIterator<T,U> {
	}
}
