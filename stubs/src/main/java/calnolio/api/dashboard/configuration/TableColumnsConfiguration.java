package calnolio.api.dashboard.configuration;

import ln.base_data.i18n.UIName;
import ln.base_data.text.Name;

/** Stands in for the framework type {@code calnolio.api.dashboard.configuration.TableColumnsConfiguration}: which columns of a table are shown and edited, under which names. */
public interface TableColumnsConfiguration {
	boolean isAddAndRemoveAvailable();

	boolean isMoveAvailable();

	UIName getLocalizedColumnName(int column);

	boolean isColumnEditable(int column);

	boolean isShowColumn(int column);

	/** The configured column's index for a table column, -1 when it isn't configured. */
	int getConfigurationColumnIndex(Name columnName);

	/** How a table cell is shown. */
	enum CellLookAndFeelType {
		STANDARD, EMPTY, INDIVIDUAL
	}
}
