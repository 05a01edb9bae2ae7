package ln.base_binding.object;

/** Stands in for the framework type {@code ln.base_binding.object.ChangeAwareObjectProperty}: an object property that reports its own changes to {@link #changed}. */
public abstract class ChangeAwareObjectProperty<T> extends SimpleObjectProperty<T> {
	protected ChangeAwareObjectProperty(T initialValue) {
		super(initialValue);
	}

	@Override
	protected void doSetValue(T newValue) {
		T old = get();
		super.doSetValue(newValue);
		if (old != get()) {
			changed(old, get());
		}
	}

	/** Called after each change of the value. */
	protected abstract void changed(T oldValue, T newValue);
}
