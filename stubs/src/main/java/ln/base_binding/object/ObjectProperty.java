package ln.base_binding.object;

/** Stands in for the framework type {@code ln.base_binding.object.ObjectProperty}: a settable observable value, which may follow another one. */
public interface ObjectProperty<T> extends ObservableObject<T> {
	void set(T value);

	/** From now on the property takes every value of the source, starting with its current one. */
	void bindTo(ObservableObject<? extends T> source);

	void unbind();

	boolean isBound();
}
