package calnolio.api.dashboard.builder;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

import calnolio.api.dashboard.DashboardComponent;
import calnolio.api.dashboard.DashboardElement;
import calnolio.api.dashboard.configuration.ImageConfiguration;
import calnolio.api.dashboard.context.DashboardContext;

/** Stands in for the framework type {@code calnolio.api.dashboard.builder.ImageBuilder}: shows an image element. */
public class ImageBuilder implements DashboardBuilder<ImageConfiguration> {
	@Override
	public DashboardComponent createComponent(DashboardContext context, DashboardElement<ImageConfiguration> element, ImageConfiguration configuration) {
		JLabel label = new JLabel();
		if (configuration.getImage() != null) {
			label.setIcon(new ImageIcon(configuration.getImage()));
		}
		return SwingComponents.wrap(context, element, label);
	}
}
