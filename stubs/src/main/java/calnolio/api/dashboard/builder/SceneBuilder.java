package calnolio.api.dashboard.builder;

import java.util.function.BiPredicate;

import com.calnolio.lisa.widgets.processlogger.ProcessLogElement;

import calnolio.api.dashboard.ActivatableDashboardComponent;
import calnolio.api.dashboard.DashboardComponent;
import calnolio.api.dashboard.DashboardElement;
import calnolio.api.dashboard.SwingDashboardComponent;
import calnolio.api.dashboard.configuration.SwingSceneContainerConfiguration;
import calnolio.api.dashboard.context.DashboardContext;

/** Stands in for the framework type {@code calnolio.api.dashboard.builder.SceneBuilder}: shows a scene element like a container; its initialize action runs when it is shown and its finalize action when it is left. */
public class SceneBuilder implements DashboardBuilder<SwingSceneContainerConfiguration> {
	@Override
	public DashboardComponent createComponent(DashboardContext context, DashboardElement<SwingSceneContainerConfiguration> element, SwingSceneContainerConfiguration configuration) {
		SwingDashboardComponent component = SwingComponents.wrap(context, element, ContainerBuilder.layout(context, element, configuration));
		BiPredicate<Exception, ProcessLogElement> errorHandler = (e, log) -> false;
		Runnable initialize = configuration.getInitializeAction(context, component, errorHandler);
		Runnable finalize = configuration.getFinalizeAction(context, component, errorHandler);
		context.addActivatableComponent(new ActivatableDashboardComponent() {
			@Override
			public void activate() {
				if (initialize != null) {
					initialize.run();
				}
			}

			@Override
			public void deactivate() {
				if (finalize != null) {
					finalize.run();
				}
			}

			@Override
			public void kill() {
			}
		});
		return component;
	}
}
