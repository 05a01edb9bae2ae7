package com.calnolio.lisa.widgets;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

import com.calnolio.lisa.panelwidgets.PanelComboBoxModel;
import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.util.Resources;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.treetable.LNTreeTableRowFormat;

import ln.base_data.other.RowFormat;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.RowFormatChooser}: chooses one of the application's
 * row formats, each shown in its own font and colour. Bound to a panel model key, it keeps the value's kind there: a
 * {@link RowFormat} value or the plain format id (Integer).
 */
public class RowFormatChooser extends ListSelectionField<Object> {

	private static final long serialVersionUID = 1L;

	public RowFormatChooser() {
		super();
		setRenderer(new RowFormatRenderer());
		setItems(false);
	}

	public RowFormatChooser(PanelModel model, String key) {
		this();
		initSelectionField(model, key);
	}

	/** Binds the choice to the key of the model. */
	public void initSelectionField(PanelModel model, String key) {
		PanelComboBoxModel<Object> comboBoxModel = new PanelComboBoxModel<>(model, key);
		comboBoxModel.setItemList(formatItems(model.get(key) instanceof RowFormat));
		setLNComboBoxModel(comboBoxModel);
		activate();
	}

	private void setItems(boolean asRowFormats) {
		PanelComboBoxModel<Object> comboBoxModel = new PanelComboBoxModel<>();
		comboBoxModel.setItemList(formatItems(asRowFormats));
		setLNComboBoxModel(comboBoxModel);
	}

	/** The ids of the defined row formats, as ids or as {@link RowFormat} values. */
	private static List<Object> formatItems(boolean asRowFormats) {
		Resources resources = Resources.getInstance();
		LNTreeTableRowFormat fallback = resources.getRowFormat(Resources.FORMAT_CONTENT_BLACK);
		List<Object> items = new ArrayList<>();
		for (int id = 1; id <= 64; id++) {
			if (id == Resources.FORMAT_CONTENT_BLACK || resources.getRowFormat(id) != fallback) {
				items.add(asRowFormats ? RowFormat.valueOf(id) : Integer.valueOf(id));
			}
		}
		return items;
	}

	private static int idOf(Object value) {
		if (value instanceof RowFormat) {
			return ((RowFormat) value).getRowFormatID();
		}
		return value instanceof Integer ? (Integer) value : -1;
	}

	/** Shows a format as a sample text in the format's font and colour. */
	private static final class RowFormatRenderer extends DefaultListCellRenderer {

		private static final long serialVersionUID = 1L;

		@Override
		public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean selected, boolean focus) {
			int id = idOf(value);
			super.getListCellRendererComponent(list, id < 0 ? "" : "Zeilenformat " + id, index, selected, focus);
			if (id >= 0) {
				LNCellFormat format = Resources.getInstance().getRowFormat(id).getRowFormat();
				if (format != null) {
					if (format.getLNFont() != null) {
						setFont(format.getLNFont().getAWTFont());
					}
					if (!selected && format.getForeground() != null) {
						setForeground(format.getForeground());
					}
				}
			}
			return this;
		}
	}
}
