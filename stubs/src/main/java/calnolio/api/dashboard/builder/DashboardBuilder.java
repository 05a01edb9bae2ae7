package calnolio.api.dashboard.builder;

import calnolio.api.dashboard.DashboardComponent;
import calnolio.api.dashboard.DashboardElement;
import calnolio.api.dashboard.configuration.DashboardElementConfiguration;
import calnolio.api.dashboard.context.DashboardContext;

/** Stands in for the framework type {@code calnolio.api.dashboard.builder.DashboardBuilder}: makes the component of a dashboard element from its configuration. */
@FunctionalInterface
public interface DashboardBuilder<T extends DashboardElementConfiguration> {
	DashboardComponent createComponent(DashboardContext context, DashboardElement<T> element, T configuration);
}
