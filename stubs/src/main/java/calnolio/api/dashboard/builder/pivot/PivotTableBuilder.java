package calnolio.api.dashboard.builder.pivot;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import calnolio.api.dashboard.DashboardComponent;
import calnolio.api.dashboard.DashboardElement;
import calnolio.api.dashboard.builder.DashboardBuilder;
import calnolio.api.dashboard.builder.SwingComponents;
import calnolio.api.dashboard.configuration.PivotTableConfiguration;
import calnolio.api.dashboard.context.DashboardContext;
import calnolio.api.dashboard.data.DashboardDataKey;

import ln.base_data.modeling.table.ListBasedTable;
import ln.base_data.modeling.table.Row;
import ln.ui_visual.VisualUtil;

/** Stands in for the framework type {@code calnolio.api.dashboard.builder.pivot.PivotTableBuilder}: shows the table of a pivot table element. */
public class PivotTableBuilder implements DashboardBuilder<PivotTableConfiguration> {
	@Override
	public DashboardComponent createComponent(DashboardContext context, DashboardElement<PivotTableConfiguration> element, PivotTableConfiguration configuration) {
		DashboardDataKey key = element.createDashboardDataKey();
		DefaultTableModel model = new DefaultTableModel();
		Runnable update = () -> {
			ListBasedTable<? extends Row> table = context.getDataProvider().getTable(key);
			model.setRowCount(0);
			model.setColumnCount(0);
			if (table == null) {
				return;
			}
			int columns = table.getTableDefinition().getColumnCount();
			for (int c = 0; c < columns; c++) {
				model.addColumn(VisualUtil.text(table.getTableDefinition().getColumnDefinition(c).getName()));
			}
			for (Row row : table) {
				List<Object> values = new ArrayList<>();
				for (int c = 0; c < columns; c++) {
					values.add(VisualUtil.text(row.getColumnData(c)));
				}
				model.addRow(values.toArray());
			}
		};
		update.run();
		SwingComponents.follow(context, key, update);
		return SwingComponents.wrap(context, element, new JScrollPane(new JTable(model)));
	}
}
