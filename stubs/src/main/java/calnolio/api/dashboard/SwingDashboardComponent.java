package calnolio.api.dashboard;

import javax.swing.JComponent;

/** Stands in for the framework type {@code calnolio.api.dashboard.SwingDashboardComponent}: a dashboard component shown as a Swing component. */
public interface SwingDashboardComponent extends DashboardComponent {
	/** The client property under which a Swing component names the dashboard element it shows. */
	String ELEMENT_PROPERTY = "calnolio.api.dashboard.element";

	JComponent getComponent();

	DashboardElement<?> getDashboardElement();

	/** Marks the Swing component as showing the element, for {@link DashboardPanel#getComponentMetaData}. */
	static void mark(JComponent component, DashboardElement<?> element) {
		component.putClientProperty(ELEMENT_PROPERTY, element);
	}
}
