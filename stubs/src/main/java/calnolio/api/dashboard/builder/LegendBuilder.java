package calnolio.api.dashboard.builder;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

import calnolio.api.dashboard.DashboardComponent;
import calnolio.api.dashboard.DashboardElement;
import calnolio.api.dashboard.SwingDashboardComponent;
import calnolio.api.dashboard.configuration.LegendConfiguration;
import calnolio.api.dashboard.context.DashboardContext;

/** Stands in for the framework type {@code calnolio.api.dashboard.builder.LegendBuilder}: shows a legend element: its entries (children) one below the other. */
public class LegendBuilder implements DashboardBuilder<LegendConfiguration> {
	@Override
	public DashboardComponent createComponent(DashboardContext context, DashboardElement<LegendConfiguration> element, LegendConfiguration configuration) {
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		for (SwingDashboardComponent child : SwingComponents.children(context, element)) {
			panel.add(child.getComponent());
		}
		return SwingComponents.wrap(context, element, panel);
	}
}
