package calnolio.api.dashboard.configuration;

import java.awt.Image;

/** Stands in for the framework type {@code calnolio.api.dashboard.configuration.ImageConfiguration}: the configuration of an image element. */
public interface ImageConfiguration extends SwingDashboardElementConfiguration<ImageConfiguration.ImageLookAndFeelType> {
	/** The image to show; {@code null} for none. */
	Image getImage();

	/** Stands in for the framework type {@code calnolio.api.dashboard.configuration.ImageConfiguration.ImageLookAndFeelType}: the look of an image. */
	enum ImageLookAndFeelType implements LookAndFeelType {
		STANDARD, REFLECTION
	}
}
