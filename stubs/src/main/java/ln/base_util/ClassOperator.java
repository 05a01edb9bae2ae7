package ln.base_util;

/** Stands in for the framework type {@code ln.base_util.ClassOperator}. */
public abstract class ClassOperator<T,U,V> {
}
