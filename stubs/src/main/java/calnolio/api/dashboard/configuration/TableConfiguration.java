package calnolio.api.dashboard.configuration;

import java.util.List;

import com.calnolio.lisa.datawrapper.data.DataRowMetaData;

import calnolio.api.dashboard.context.DashboardContext;
import calnolio.api.dashboard.data.DashboardDataKey;
import calnolio.api.dashboard.data.TableValueSourceType;

import ln.base_data.num.Int16;
import ln.base_data.text.Identifier;

/** Stands in for the framework type {@code calnolio.api.dashboard.configuration.TableConfiguration}: the configuration of a table view: the table it shows, its columns and selection. */
public interface TableConfiguration extends SwingDashboardElementConfiguration<TableConfiguration.TableLookAndFeelType>, TableColumnsConfiguration {
	DashboardDataKey getTableViewNodeKey();

	DashboardDataKey getTableNodeKey();

	Identifier getTableIdentifier(DashboardContext context);

	DataRowMetaData getDataRowMetaData(DashboardContext context);

	List<DimensionDefinition> getSelectableDimensions(DashboardContext context);

	TableDefinition getTableDefinition(DashboardContext context);

	TableValueSourceType getTableValueSourceType(DashboardContext context);

	/** A {@link javax.swing.ListSelectionModel} selection mode. */
	int getSelectionPolicy();

	TableColumnsConfiguration.CellLookAndFeelType getSelectedLookAndFeelType(int column);

	/** The fixed height of the column's cells; NIL for none. */
	Int16 getFixedCellHeight(int column);

	/** The fixed width of the column's cells; NIL for none. */
	Int16 getFixedCellWidth(int column);

	/** Stands in for the framework type {@code calnolio.api.dashboard.configuration.TableConfiguration.TableLookAndFeelType}: how a table is shown. */
	enum TableLookAndFeelType implements LookAndFeelType {
		STANDARD, LIST, ORGANIZABLE, CHECK_BOX_HORIZONTAL, CHECK_BOX_VERTICAL
	}
}
