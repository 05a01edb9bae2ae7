package calnolio.api.dashboard.builder;

import javax.swing.JSeparator;

import calnolio.api.dashboard.DashboardComponent;
import calnolio.api.dashboard.DashboardElement;
import calnolio.api.dashboard.configuration.LineConfiguration;
import calnolio.api.dashboard.context.DashboardContext;

/** Stands in for the framework type {@code calnolio.api.dashboard.builder.LineBuilder}: shows a line element as a separator in the color of the line. */
public class LineBuilder implements DashboardBuilder<LineConfiguration> {
	@Override
	public DashboardComponent createComponent(DashboardContext context, DashboardElement<LineConfiguration> element, LineConfiguration configuration) {
		JSeparator line = new JSeparator();
		LineConfiguration.LineLookAndFeelType look = configuration.getSelectedLookAndFeelType();
		line.setForeground(look == LineConfiguration.LineLookAndFeelType.GRAY ? java.awt.Color.GRAY
				: look == LineConfiguration.LineLookAndFeelType.BLUE ? java.awt.Color.BLUE : java.awt.Color.BLACK);
		return SwingComponents.wrap(context, element, line);
	}
}
