package calnolio.api.dashboard.builder;

import calnolio.api.dashboard.ActivatableDashboardComponent;
import calnolio.api.dashboard.DashboardComponent;
import calnolio.api.dashboard.DashboardElement;
import calnolio.api.dashboard.configuration.DashboardElementConfiguration;
import calnolio.api.dashboard.context.DashboardContext;

/** Stands in for the framework type {@code calnolio.api.dashboard.builder.DashboardBuilder}: makes the component of a dashboard element from its configuration. */
@FunctionalInterface
public interface DashboardBuilder<T extends DashboardElementConfiguration> extends ActivatableDashboardComponent {
	DashboardComponent createComponent(DashboardContext context, DashboardElement<T> element, T configuration);

	/** Called when the dashboard the builder built for is shown; nothing by default. */
	@Override
	default void activate() {
	}

	/** Called when that dashboard is hidden; nothing by default. */
	@Override
	default void deactivate() {
	}

	/** Releases what the builder holds; nothing by default. */
	@Override
	default void kill() {
	}
}
