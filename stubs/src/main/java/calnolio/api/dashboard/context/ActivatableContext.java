package calnolio.api.dashboard.context;

import com.calnolio.lisa.ui.UIContext;

import calnolio.api.dashboard.ActivatableDashboardComponent;
import calnolio.api.dashboard.fidataaccess.DataProvider;

/** Stands in for the framework type {@code calnolio.api.dashboard.context.ActivatableContext}: the context of a shown dashboard: its data, UI, and the components activated with it. */
public interface ActivatableContext {
	UIContext getUIContext();

	DataProvider getDataProvider();

	/** The component is activated and deactivated with the context. */
	void addActivatableComponent(ActivatableDashboardComponent component);

	void activate();

	void deactivate();
}
