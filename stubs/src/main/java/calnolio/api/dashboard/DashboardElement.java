package calnolio.api.dashboard;

import java.util.Iterator;

import calnolio.api.dashboard.builder.DashboardBuilder;
import calnolio.api.dashboard.configuration.DashboardElementConfiguration;
import calnolio.api.dashboard.configuration.SwingContainerConfiguration;
import calnolio.api.dashboard.data.DashboardDataKey;

import ln.base_data.other.UUID;
import ln.base_data.text.Name;

/** Stands in for the framework type {@code calnolio.api.dashboard.DashboardElement}: an element of a dashboard: its configuration, the builder that makes its component, and its children. */
public interface DashboardElement<T extends DashboardElementConfiguration> {
	Name getName();

	/** {@code false} while the element's configuration is incomplete. */
	boolean isValid();

	DashboardBuilder<? super T> getDashboardBuilder();

	T getLayoutConfiguration();

	/** The configuration to create the element with when it is placed in a container with the given configuration. */
	<C extends SwingContainerConfiguration> DashboardElementConfiguration getCreationLayoutConfiguration(C parentLayoutConfig);

	/** The element this one is shown in; {@code null} for a top element. */
	DashboardElement getParentElement();

	Iterator<? extends DashboardElement> getDashboardChildrenIterator(DashboardPanel.DashboardPanelConfig panelConfig);

	/** {@code true} when the element appears as a tab of a tabbed container. */
	boolean isVisibleAsTab();

	UUID getUUID();

	DashboardDataKey createDashboardDataKey();
}
