package ln.ui_visual.control.grid.listeditor;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import ln.base_binding.notnull.NotNullProperty;
import ln.base_data.Data;
import ln.base_data.other.Bool;
import ln.base_data.text.Identifier;
import ln.ui_node.styling.StyleIdentifiers;
import ln.ui_visual.Visual;
import ln.ui_visual.VisualUtil;
import ln.ui_visual.control.grid.listeditor.columns.ListEditorColumn;

/** Stands in for the framework type {@code ln.ui_visual.control.grid.listeditor.ListEditor}: shows the rows of a list editor model in a Swing table, with buttons to add and remove rows; cells are edited as the data type of their column. */
public class ListEditor<T> extends Visual {
	private final AbstractListEditorModel<T> model;
	private boolean addRemoveAvailable = true;
	private boolean sortAvailable;
	private JTable table;

	public ListEditor(Identifier identifier, AbstractListEditorModel<T> model) {
		super(identifier);
		this.model = model;
	}

	public AbstractListEditorModel<T> getModel() {
		return model;
	}

	public void setAddRemoveAvailable(boolean available) {
		this.addRemoveAvailable = available;
	}

	public void setSortAvailable(boolean available) {
		this.sortAvailable = available;
	}

	/** Selects the last row and scrolls to it. */
	public void focusLastRow() {
		VisualUtil.onEDT(() -> {
			if (table != null && table.getRowCount() > 0) {
				int last = table.getRowCount() - 1;
				table.setRowSelectionInterval(last, last);
				table.scrollRectToVisible(table.getCellRect(last, 0, true));
				table.requestFocusInWindow();
			}
		});
	}

	@Override
	protected JComponent createComponent() {
		AbstractTableModel tableModel = new AbstractTableModel() {
			@Override
			public int getRowCount() {
				return model.propRowList().size();
			}

			@Override
			public int getColumnCount() {
				return model.getColumns().size();
			}

			@Override
			public String getColumnName(int column) {
				return VisualUtil.text(model.getColumns().get(column).getColumnName());
			}

			@Override
			public Class<?> getColumnClass(int column) {
				return isBool(column) ? Boolean.class : String.class;
			}

			@Override
			public Object getValueAt(int row, int column) {
				Object value = cell(row, column).getValueAsObject();
				if (isBool(column)) {
					return value instanceof Bool b && b.isTrue();
				}
				return VisualUtil.text(value);
			}

			@Override
			public boolean isCellEditable(int row, int column) {
				return isEnabledForEditing();
			}

			@Override
			@SuppressWarnings({"unchecked", "rawtypes"})
			public void setValueAt(Object value, int row, int column) {
				NotNullProperty property = cell(row, column);
				try {
					Data data = isBool(column) ? Bool.valueOf(Boolean.TRUE.equals(value))
							: VisualUtil.parse(model.getColumns().get(column).getColumnDataType(), String.valueOf(value));
					property.set(data);
					model.fireContentChanged();
				} catch (RuntimeException e) {
					JOptionPane.showMessageDialog(table, e.getMessage(), getColumnName(column), JOptionPane.ERROR_MESSAGE);
				}
			}
		};
		table = new JTable(tableModel);
		table.setAutoCreateRowSorter(sortAvailable);
		model.propRowList().addChangeListener((list, change, from, to, oldItem, newItem) -> VisualUtil.onEDT(tableModel::fireTableDataChanged));
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(new JScrollPane(table), BorderLayout.CENTER);
		if (addRemoveAvailable) {
			JPanel buttons = new JPanel();
			JButton add = new JButton("+");
			add.setToolTipText("Zeile hinzufügen");
			add.addActionListener(e -> addRow());
			JButton remove = new JButton("-");
			remove.setToolTipText("Zeilen entfernen");
			remove.addActionListener(e -> {
				int[] selected = table.getSelectedRows();
				for (int i = selected.length - 1; i >= 0; i--) {
					model.propRowList().extractAtReturningElement(table.convertRowIndexToModel(selected[i]));
				}
			});
			buttons.add(add);
			buttons.add(remove);
			panel.add(buttons, switch (model.getButtonOrientation()) {
				case NORTH -> BorderLayout.NORTH;
				case SOUTH -> BorderLayout.SOUTH;
				case WEST -> BorderLayout.WEST;
				case EAST -> BorderLayout.EAST;
			});
		}
		return panel;
	}

	private boolean isEnabledForEditing() {
		return isEffectivelyEnabled();
	}

	private boolean isBool(int column) {
		return Bool.TYPE.equals(model.getColumns().get(column).getColumnDataType().getBaseDataType());
	}

	private NotNullProperty<?> cell(int row, int column) {
		ListEditorColumn<?, T> col = model.getColumns().get(column);
		return col.propCellValue(model.propRowList().get(row));
	}

	/** Asks for the value of the master column and adds the row made from it. */
	private void addRow() {
		int master = model.getMasterColumnIndex();
		ListEditorColumn<?, T> column = model.getColumns().get(master);
		String text = JOptionPane.showInputDialog(table, VisualUtil.text(column.getColumnName()));
		if (text == null) {
			return;
		}
		try {
			model.propRowList().inject(model.createRow(VisualUtil.parse(column.getColumnDataType(), text)));
			focusLastRow();
		} catch (RuntimeException e) {
			JOptionPane.showMessageDialog(table, e.getMessage(), VisualUtil.text(column.getColumnName()), JOptionPane.ERROR_MESSAGE);
		}
	}

	@Override
	public Identifier getElementType() {
		return StyleIdentifiers.ELEMENT_TYPE_LIST_EDITOR_GRID;
	}
}
