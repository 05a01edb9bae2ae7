package calnolio.api.dashboard.builder;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;

import calnolio.api.dashboard.DashboardComponent;
import calnolio.api.dashboard.DashboardElement;
import calnolio.api.dashboard.configuration.DiagramConfiguration;
import calnolio.api.dashboard.context.DashboardContext;

import ln.base_data.Data;
import ln.base_data.modeling.table.ListBasedTable;
import ln.base_data.modeling.table.Row;
import ln.base_data.text.Name;

/** Stands in for the framework type {@code calnolio.api.dashboard.builder.DiagramBuilder}: shows a diagram element: the values of its value table, summed per category, as bars or as a pie. */
public class DiagramBuilder implements DashboardBuilder<DiagramConfiguration> {
	private static final Color[] COLORS = {new Color(0x4e79a7), new Color(0xf28e2b), new Color(0xe15759), new Color(0x76b7b2), new Color(0x59a14f), new Color(0xedc948)};

	@Override
	public DashboardComponent createComponent(DashboardContext context, DashboardElement<DiagramConfiguration> element, DiagramConfiguration configuration) {
		boolean pie = configuration.getSelectedLookAndFeelType() == DiagramConfiguration.DiagramLookAndFeelType.CIRCLE;
		JComponent chart = new JComponent() {
			@Override
			protected void paintComponent(Graphics g) {
				Map<String, Double> values = values(context, configuration);
				if (values.isEmpty()) {
					return;
				}
				Graphics2D g2 = (Graphics2D) g;
				double total = values.values().stream().mapToDouble(Math::abs).sum();
				double max = values.values().stream().mapToDouble(Math::abs).max().orElse(1);
				int i = 0;
				int w = getWidth();
				int h = getHeight();
				if (pie) {
					double start = 0;
					for (double v : values.values()) {
						double arc = total == 0 ? 0 : Math.abs(v) / total * 360;
						g2.setColor(COLORS[i++ % COLORS.length]);
						g2.fillArc(4, 4, Math.min(w, h) - 8, Math.min(w, h) - 8, (int) start, (int) Math.ceil(arc));
						start += arc;
					}
				} else {
					int bar = Math.max(1, w / values.size());
					for (Map.Entry<String, Double> e : values.entrySet()) {
						int bh = max == 0 ? 0 : (int) (Math.abs(e.getValue()) / max * (h - 16));
						g2.setColor(COLORS[i % COLORS.length]);
						g2.fillRect(i * bar + 2, h - 14 - bh, bar - 4, bh);
						g2.setColor(Color.BLACK);
						g2.drawString(e.getKey(), i * bar + 2, h - 2);
						i++;
					}
				}
			}
		};
		chart.setPreferredSize(new java.awt.Dimension(300, 200));
		return SwingComponents.wrap(context, element, chart);
	}

	/** Sums the value column per category of the value table. */
	private static Map<String, Double> values(DashboardContext context, DiagramConfiguration configuration) {
		Map<String, Double> result = new LinkedHashMap<>();
		DiagramConfiguration.ValueConfiguration vc = configuration.getValueConfiguration();
		if (vc == null || vc.getTableDataKey() == null) {
			return result;
		}
		ListBasedTable<? extends Row> table = context.getDataProvider().getTable(vc.getTableDataKey());
		if (table == null) {
			return result;
		}
		List<String> names = new ArrayList<>();
		for (int c = 0; c < table.getTableDefinition().getColumnCount(); c++) {
			names.add(table.getTableDefinition().getColumnDefinition(c).getName().stringValue());
		}
		int category = index(names, vc.getCategoryIDColumnName());
		int value = index(names, vc.getValueColumnName());
		if (value < 0) {
			return result;
		}
		for (Row row : table) {
			Data key = category < 0 ? null : row.getColumnData(category);
			Data v = row.getColumnData(value);
			double d = v == null || v.isNIL() ? 0 : Double.parseDouble(v.encode());
			result.merge(key == null ? "" : key.toString(), d, Double::sum);
		}
		return result;
	}

	private static int index(List<String> names, Name name) {
		return name == null || name.isNIL() ? -1 : names.indexOf(name.stringValue());
	}
}
