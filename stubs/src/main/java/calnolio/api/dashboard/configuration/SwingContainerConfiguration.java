package calnolio.api.dashboard.configuration;

/** Stands in for the framework type {@code calnolio.api.dashboard.configuration.SwingContainerConfiguration}. */
public interface SwingContainerConfiguration {

	/** Stands in for the framework type {@code calnolio.api.dashboard.configuration.SwingContainerConfiguration.ContainerLayoutType}. */
	public enum ContainerLayoutType {
		HORIZONTAL, TABS, VERTICAL;
	}

	/** Stands in for the framework type {@code calnolio.api.dashboard.configuration.SwingContainerConfiguration.ContainerLookAndFeelType}. */
	public enum ContainerLookAndFeelType {
		BORDER_AND_GRADIENT_BACKGROUND, EMPTY, GRAY_BACKGROUND, STANDARD;
	}
}
