package ln.base_binding.listener;

/** Stands in for the framework type {@code ln.base_binding.listener.WeakValueChangeListener}. */
public class WeakValueChangeListener<T> {
}
