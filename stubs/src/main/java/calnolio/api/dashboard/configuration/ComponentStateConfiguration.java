package calnolio.api.dashboard.configuration;

import calnolio.api.dashboard.data.DashboardDataKey;

/** Stands in for the framework type {@code calnolio.api.dashboard.configuration.ComponentStateConfiguration}: a component state (usability or visibility) and the field it may refer to. */
public interface ComponentStateConfiguration<T> {
	/** The configured state. */
	T getState();

	/** The field the state refers to, for the states that depend on a field. */
	DashboardDataKey getReferenceKey();
}
