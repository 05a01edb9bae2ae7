package calnolio.api.dashboard.configuration;

/** Stands in for the framework type {@code calnolio.api.dashboard.configuration.TableColumnsConfiguration}. */
public interface TableColumnsConfiguration {

	/** Stands in for the framework type {@code calnolio.api.dashboard.configuration.TableColumnsConfiguration.CellLookAndFeelType}. */
	public enum CellLookAndFeelType {
		EMPTY, INDIVIDUAL;
	}
}
