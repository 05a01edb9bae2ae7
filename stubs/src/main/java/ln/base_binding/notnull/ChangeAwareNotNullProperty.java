package ln.base_binding.notnull;

/** Stands in for the framework type {@code ln.base_binding.notnull.ChangeAwareNotNullProperty}: a not-null property that reports its own changes to {@link #changed}. */
public abstract class ChangeAwareNotNullProperty<T> extends SimpleNotNullProperty<T> {
	protected ChangeAwareNotNullProperty(T initialValue) {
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
