package calnolio.api.dashboard.configuration;

/** Stands in for the framework type {@code calnolio.api.dashboard.configuration.DiagramConfiguration}. */
public interface DiagramConfiguration {

	/** Stands in for the framework type {@code calnolio.api.dashboard.configuration.DiagramConfiguration.AxisConfiguration}. */
	public interface AxisConfiguration {
	}

	/** Stands in for the framework type {@code calnolio.api.dashboard.configuration.DiagramConfiguration.DiagramLookAndFeelType}. */
	public enum DiagramLookAndFeelType {
		BAR, CIRCLE;
	}

	/** Stands in for the framework type {@code calnolio.api.dashboard.configuration.DiagramConfiguration.TableConfiguration}. */
	public interface TableConfiguration {
	}

	/** Stands in for the framework type {@code calnolio.api.dashboard.configuration.DiagramConfiguration.ValueConfiguration}. */
	public interface ValueConfiguration {
	}
}
