package calnolio.api.dashboard.configuration;

import com.calnolio.lisa.datawrapper.data.DataRowMetaData;

import calnolio.api.dashboard.builder.field_and_table.TableProvider;
import calnolio.api.dashboard.builder.field_and_table.dimension.AdditionalColumnHeader;
import calnolio.api.dashboard.data.DashboardDataKey;
import calnolio.api.dashboard.data.ValueSourceType;
import calnolio.api.dashboard.fidataaccess.FICategoryHelper;

import ln.base_data.i18n.UIText;

/** Stands in for the framework type {@code calnolio.api.dashboard.configuration.TableDefinition}: what a dashboard table holds: its key, columns and where each column takes its values from. */
public interface TableDefinition {
	DashboardDataKey getTableKey();

	DataRowMetaData getDataRowMetaData();

	ValueSourceType getColumnValueSourceType(int column);

	/** The table a column chooses its values from; {@code null} for none. */
	TableProvider getReferenceTableProvider(int column);

	/** The FI category of a column that takes FI elements; {@code null} otherwise. */
	FICategoryHelper getFICategoryHelper(int column);

	/** The hint shown for elements that can't be chosen in the column; {@code null} for none. */
	UIText getNotChoosableElementsHint(int column);

	AdditionalColumnHeader getAdditionalColumnHeader();

	/** {@code true} when the table shows a row with the column sums. */
	default boolean hasSumRow() {
		return false;
	}
}
