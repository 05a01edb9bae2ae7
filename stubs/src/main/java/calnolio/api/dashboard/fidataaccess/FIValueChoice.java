package calnolio.api.dashboard.fidataaccess;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;

import com.calnolio.lisa.widgets.LNKeyStroke;
import com.calnolio.lisa.widgets.table.LNCellEditor;
import com.calnolio.lisa.widgets.table.LNCellEditorListener;
import com.calnolio.lisa.widgets.table.LNCellInfo;

import calnolio.api.dashboard.data.DashboardDataKey;

import ln.base_data.Data;
import ln.base_data.DataType;

/**
 * Stand-in helper (no framework counterpart): an editable combo box to choose the element of an FI category: the
 * elements {@link FIDataModelAccess#getDataListForFICategory} offers (none without the FI data model server), or the
 * identifying value (URI path or OID) typed in. As a field it edits the value of a data provider; as a cell editor
 * the value of a table cell.
 */
final class FIValueChoice {
	private FIValueChoice() {
	}

	/** The data type of the identifying values of the configuration's category. */
	static DataType<?> dataTypeOf(FICategoryHelper configuration, IdentifierFieldDataType fallback) {
		FICategory category = configuration == null ? null : configuration.getFICategory();
		if (category != null) {
			return category.getDataType();
		}
		return fallback == IdentifierFieldDataType.URI ? FICategory.CurrencyURI.getDataType() : FICategory.InstanceDocument.getDataType();
	}

	static JComboBox<Object> createComboBox(List<Data> elements) {
		JComboBox<Object> box = new JComboBox<>(new DefaultComboBoxModel<>(elements.toArray()));
		box.setEditable(true);
		box.setSelectedItem(null);
		return box;
	}

	/** The value the box shows (chosen or typed) as a value of the type; NIL for an empty or unreadable text. */
	static Data valueOf(JComboBox<Object> box, DataType<?> type) {
		Object item = box.isEditable() ? box.getEditor().getItem() : box.getSelectedItem();
		if (item instanceof Data<?> data) {
			return data;
		}
		String text = item == null ? "" : item.toString().trim();
		if (text.isEmpty()) {
			return type.NIL();
		}
		try {
			return type.decode(text);
		} catch (RuntimeException e) {
			return type.NIL();
		}
	}

	static void show(JComboBox<Object> box, Object value) {
		box.setSelectedItem(value instanceof Data<?> d && d.isNIL() ? null : value);
	}

	/** A field editing the value under the key of the data provider: it writes on Enter, on a choice and when it loses the focus. */
	static JComboBox<Object> createField(DataProvider dataProvider, DashboardDataKey key, DataType<?> type, List<Data> elements) {
		JComboBox<Object> box = createComboBox(elements);
		show(box, dataProvider.getValue(key));
		boolean[] updating = {false};
		Runnable write = () -> {
			if (updating[0]) {
				return;
			}
			Data value = valueOf(box, type);
			if (!value.equals(dataProvider.getValue(key))) {
				dataProvider.setValue(key, value);
			}
		};
		box.addActionListener(e -> write.run());
		box.getEditor().getEditorComponent().addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				write.run();
			}
		});
		dataProvider.addDataProviderListener(key, (source, value) -> {
			updating[0] = true;
			try {
				show(box, dataProvider.getValue(key));
			} finally {
				updating[0] = false;
			}
		});
		return box;
	}

	/** A table cell editor choosing the value of the cell. */
	static final class CellEditor implements LNCellEditor {
		private final JComboBox<Object> box;
		private final DataType<?> type;
		private LNCellEditorListener listener;
		private Data value;
		private boolean usable = true;

		CellEditor(DataType<?> type, List<Data> elements) {
			this.type = type;
			this.box = createComboBox(elements);
			box.addActionListener(e -> {
				if ("comboBoxEdited".equals(e.getActionCommand()) && listener != null) {
					listener.editingCommitRequested(this);
				}
			});
		}

		@Override
		public void setCellEditorListener(LNCellEditorListener listener) {
			this.listener = listener;
		}

		@Override
		public void startEditing(LNCellInfo cellInfo) {
			Object content = cellInfo.getCellContent();
			value = content instanceof Data<?> d ? d : type.NIL();
			show(box, value);
			box.setEnabled(usable);
		}

		@Override
		public Object getCellEditorValue() {
			return value;
		}

		@Override
		public LNKeyStroke[] getReservedKeys() {
			return new LNKeyStroke[0];
		}

		@Override
		public boolean isStartCellEditingOnCellSelecting(Object value) {
			return false;
		}

		@Override
		public JComponent getEditorComponent(Object value) {
			return box;
		}

		@Override
		public EditOnKeyInput isStartEditingOnKeyInput(char keyChar) {
			return Character.isISOControl(keyChar) ? EditOnKeyInput.NO : EditOnKeyInput.START_EDITING_AND_PASS_KEY;
		}

		@Override
		public void commitEditing() {
			value = valueOf(box, type);
		}

		@Override
		public void abortEditing() {
			show(box, value);
		}

		@Override
		public void setUsable(boolean usable) {
			this.usable = usable;
			box.setEnabled(usable);
		}

		@Override
		public boolean isUsable() {
			return usable;
		}
	}
}
