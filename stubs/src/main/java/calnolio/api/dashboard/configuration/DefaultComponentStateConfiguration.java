package calnolio.api.dashboard.configuration;

import calnolio.api.dashboard.data.DashboardDataKey;

/** Stands in for the framework type {@code calnolio.api.dashboard.configuration.DefaultComponentStateConfiguration}: a state and its reference field. */
public class DefaultComponentStateConfiguration<T> implements ComponentStateConfiguration<T> {
	private final T state;
	private final DashboardDataKey referenceKey;

	public DefaultComponentStateConfiguration(T state, DashboardDataKey referenceKey) {
		this.state = state;
		this.referenceKey = referenceKey;
	}

	@Override
	public T getState() {
		return state;
	}

	@Override
	public DashboardDataKey getReferenceKey() {
		return referenceKey;
	}
}
