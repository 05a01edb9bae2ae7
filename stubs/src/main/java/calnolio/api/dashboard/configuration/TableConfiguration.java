package calnolio.api.dashboard.configuration;

/** Stands in for the framework type {@code calnolio.api.dashboard.configuration.TableConfiguration}. */
public interface TableConfiguration {

	/** Stands in for the framework type {@code calnolio.api.dashboard.configuration.TableConfiguration.TableLookAndFeelType}. */
	public enum TableLookAndFeelType {
		CHECK_BOX_HORIZONTAL, CHECK_BOX_VERTICAL, LIST, ORGANIZABLE, STANDARD;
	}
}
