package calnolio.api.dashboard.builder.field_and_table;

import javax.swing.JLabel;

import calnolio.api.dashboard.DashboardComponent;
import calnolio.api.dashboard.DashboardElement;
import calnolio.api.dashboard.builder.DashboardBuilder;
import calnolio.api.dashboard.builder.SwingComponents;
import calnolio.api.dashboard.configuration.VariableConfiguration;
import calnolio.api.dashboard.context.DashboardContext;

import ln.ui_visual.VisualUtil;

/** Stands in for the framework type {@code calnolio.api.dashboard.builder.field_and_table.VariableBuilder}: shows the value of a variable element. */
public class VariableBuilder implements DashboardBuilder<VariableConfiguration> {
	@Override
	public DashboardComponent createComponent(DashboardContext context, DashboardElement<VariableConfiguration> element, VariableConfiguration configuration) {
		JLabel label = new JLabel();
		Runnable update = () -> label.setText(VisualUtil.text(context.getDataProvider().getVariableValue(element.createDashboardDataKey())));
		update.run();
		SwingComponents.follow(context, element.createDashboardDataKey(), update);
		return SwingComponents.wrap(context, element, label);
	}
}
