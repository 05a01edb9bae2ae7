package calnolio.api.dashboard.builder;

import javax.swing.JTextField;

import calnolio.api.dashboard.DashboardComponent;
import calnolio.api.dashboard.DashboardElement;
import calnolio.api.dashboard.configuration.PeriodConfiguration;
import calnolio.api.dashboard.context.DashboardContext;
import calnolio.api.dashboard.data.DashboardDataKey;

import ln.ui_visual.VisualUtil;

/** Stands in for the framework type {@code calnolio.api.dashboard.builder.PeriodChooserBuilder}: shows a period chooser element: a field for the period held by the element, read as the type of its value. */
public class PeriodChooserBuilder implements DashboardBuilder<PeriodConfiguration> {
	@Override
	public DashboardComponent createComponent(DashboardContext context, DashboardElement<PeriodConfiguration> element, PeriodConfiguration configuration) {
		DashboardDataKey key = element.createDashboardDataKey();
		JTextField field = new JTextField(12);
		Runnable update = () -> field.setText(VisualUtil.text(context.getDataProvider().getValue(key)));
		field.addActionListener(e -> {
			ln.base_data.Data current = context.getDataProvider().getValue(key);
			if (current != null) {
				try {
					context.getDataProvider().setValue(key, VisualUtil.parse(current.getDataType(), field.getText()));
				} catch (RuntimeException ex) {
					field.setToolTipText(ex.getMessage());
				}
			}
		});
		update.run();
		SwingComponents.follow(context, key, update);
		return SwingComponents.wrap(context, element, field);
	}
}
