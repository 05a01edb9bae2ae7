package calnolio.api.dashboard.builder;

import javax.swing.Action;
import javax.swing.JButton;

import calnolio.api.dashboard.DashboardComponent;
import calnolio.api.dashboard.DashboardElement;
import calnolio.api.dashboard.DashboardUtil;
import calnolio.api.dashboard.SwingDashboardComponent;
import calnolio.api.dashboard.configuration.ActionConfiguration;
import calnolio.api.dashboard.context.DashboardContext;

import ln.ui_visual.VisualUtil;

/** Stands in for the framework type {@code calnolio.api.dashboard.builder.ActionBuilder}: shows an action element as a button (or a hyperlink) that runs the action of the element. */
public class ActionBuilder implements DashboardBuilder<ActionConfiguration> {
	@Override
	public DashboardComponent createComponent(DashboardContext context, DashboardElement<ActionConfiguration> element, ActionConfiguration configuration) {
		JButton button = new JButton(VisualUtil.text(DashboardUtil.getText(context, configuration.getTextConfiguration(), context.getDataProvider(), element)));
		if (configuration.getSelectedLookAndFeelType() == ActionConfiguration.ActionLookAndFeelType.HYPERLINK) {
			button.setBorderPainted(false);
			button.setContentAreaFilled(false);
			button.setForeground(java.awt.Color.BLUE);
			button.setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.HAND_CURSOR));
		}
		SwingDashboardComponent component = SwingComponents.wrap(context, element, button);
		Action action = configuration.getAction(context, component);
		if (action != null) {
			String text = button.getText();
			button.setAction(action);
			button.setText(text);
		}
		return component;
	}
}
