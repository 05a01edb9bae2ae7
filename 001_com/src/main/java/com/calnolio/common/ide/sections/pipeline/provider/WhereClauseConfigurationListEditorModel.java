/*
 * Table model for editing the WHERE clause parts of an RQL query provider node, with name, data
 * type, operator and compare value columns. The name column is the master column. Its selection
 * list holds ResourceEntryConfiguration objects taken from the "propFieldUsageAndAliasMapping"
 * property and refreshed when that property changes. A chosen entry creates a new row or repoints
 * an existing one. Name and data type are resolved on each read against the current node and the
 * IDE's node resolver; operator and compare value are stored in the WhereClausePart itself.
 */
package com.calnolio.common.ide.sections.pipeline.provider;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.pipeline.provider.rql.Operator;
import com.calnolio.common.ide.nodes.pipeline.provider.rql.RQLQueryProviderNode;
import com.calnolio.common.ide.nodes.pipeline.provider.rql.ResourceEntryConfiguration;
import com.calnolio.common.ide.nodes.pipeline.provider.rql.WhereClausePart;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.widgets.IDEReferenceCellEditor;
import com.calnolio.common.ide.widgets.listeditormodel.AbstractIDEListEditorModel;
import com.calnolio.lisa.widgets.combobox.DefaultLNComboBoxModel;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.field.datafield.DataFieldCellFormatFactory;
import com.calnolio.lisa.widgets.listeditor.Column;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import java.awt.Component;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.i18n.UIText;
import ln.base_data.text.VarChar;

public class WhereClauseConfigurationListEditorModel extends AbstractIDEListEditorModel<WhereClausePart>
{
	/**
	 * Created on the first cell format request, then shared by the empty row and by every name
	 * cell.
	 */
	private ListSelectionField nameCellEditorField;

	/**
	 * Constructor.
	 *
	 * @param context IDE context for this model
	 * @param dpSectionModel section model providing the current node
	 */
	protected WhereClauseConfigurationListEditorModel(final IDEContext context, final IDEDPSectionModel dpSectionModel)
	{
		// The column indices set the display order. Index 0 is the name column, whose editor
		// yields the ResourceEntryConfiguration values cast in createNewRowObject and
		// NameColumn.updateRowObject.
		super(context, dpSectionModel, "propWhereClauseList", 0);
		addColumn(0, new NameColumn());
		addColumn(1, new DataTypeColumn());
		addColumn(2, new OperatorColumn());
		addColumn(3, new CompareValueColumn());
	}

	public LNCellFormat getCellFormatForMasterColumnInEmptyRow()
	{
		// Each call clones the factory format, so only the cell editor is shared between the
		// returned formats.
		LNCellFormat cellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
		if (nameCellEditorField != null)
		{
			cellFormat.setCellEditor(nameCellEditorField);
			return cellFormat;
		}
		ListSelectionField cellEditorField = new ListSelectionField();
		cellEditorField.setRenderer(new DefaultListCellRenderer()
		{
			@Override
			public Component getListCellRendererComponent(final JList<?> list,
							final Object value,
							final int index,
							final boolean isSelected,
							final boolean cellHasFocus)
			{
				// Shows the entry's name resolved against the current node instead of its
				// toString. This requires the list items to be ResourceEntryConfiguration objects
				// and the current node to be an RQLQueryProviderNode.
				return super.getListCellRendererComponent(list,
								((ResourceEntryConfiguration)value).getName((RQLQueryProviderNode)getDPSectionModel().getCurrentNode(), getIDEContext().getExternalAccessManager().getNodeResolver()),
								index, isSelected, cellHasFocus);
			}
		});

		// Runs the listener once immediately, so the combo box is filled with the current mapping,
		// and refills it on each change. The editor and its listener are created once and reused
		// for every name cell format request.
		getDPSectionModel().registerAndExecutePropertyChangeListener("propFieldUsageAndAliasMapping",
						(evt) -> cellEditorField.setModel(new DefaultLNComboBoxModel((List)evt.getNewValue())));
		cellFormat.setCellEditor(cellEditorField);
		// Cached only after the listener is registered, so later calls skip the registration and
		// no second listener is added.
		nameCellEditorField = cellEditorField;
		return cellFormat;
	}

	@Override
	protected WhereClausePart createNewRowObject(final int selectedRowIndexInView, final Object masterColumnValue)
	{
		ResourceEntryConfiguration column = (ResourceEntryConfiguration)masterColumnValue;
		// A new row takes its entry path and index flag from the chosen entry. It starts with no
		// operator (null) and VarChar.NIL as the compare value.
		return new WhereClausePart(column.getEntryPathUUIDs(), null, VarChar.NIL, column.getIsIndex());
	}

	/**
	 * Returns a copy of the passed-in {@link WhereClausePart} and returns a new row object.
	 *
	 * @param rowObject {@inheritDoc}
	 * @return {@inheritDoc}
	 */
	@Override
	protected WhereClausePart createCopy(final WhereClausePart rowObject)
	{
		// Builds a new part from the row's four values; later setter calls on one part do not
		// affect the other.
		return new WhereClausePart(rowObject.getEntryPathUUIDs(), rowObject.getOperator(), rowObject.getCompareValue(), rowObject.getIsIndex());
	}

	/**
	 * Column showing the name of the referenced resource entry.
	 */
	private class NameColumn implements Column<WhereClausePart>
	{
		@Override
		public Object getValue(final WhereClausePart rowObject, final int selectedRowIndexInView)
		{
			return rowObject.getName((RQLQueryProviderNode)getDPSectionModel().getCurrentNode(), getIDEContext().getExternalAccessManager().getNodeResolver());
		}

		@Override
		public boolean updateRowObject(final WhereClausePart rowObject, final Object masterColumnValue, final int selectedRowIndexInView)
		{
			// The index flag is updated first. The return value comes only from setEntryUUID.
			rowObject.setIsIndex(((ResourceEntryConfiguration)masterColumnValue).getIsIndex());
			return rowObject.setEntryUUID(((ResourceEntryConfiguration)masterColumnValue).getEntryPathUUIDs());
		}

		@Override
		public LNCellFormat getCellFormat(final WhereClausePart rowObject)
		{
			// Existing rows reuse the cached name editor, so all rows pick from the same,
			// listener-updated entry list.
			return getCellFormatForMasterColumnInEmptyRow();

		}

		@Override
		public Data getColumnLabel(final int columnWidthInDC)
		{
			return UIText.DE("Name");
		}

		@Override
		public LNTableCellType getCellType(final WhereClausePart rowObject)
		{
			return LNTableCellType.NO_COPY_PASTE_SUPPORTED;
		}
	}

	private class DataTypeColumn implements Column<WhereClausePart>
	{
		@Override
		public Object getValue(final WhereClausePart rowObject, final int selectedRowIndexInView)
		{
			// Derived from the referenced entry, so it follows changes to the entry without being
			// stored in the row.
			return rowObject.getDataType((RQLQueryProviderNode)getDPSectionModel().getCurrentNode(), getIDEContext().getExternalAccessManager().getNodeResolver());
		}

		@Override
		public boolean updateRowObject(final WhereClausePart rowObject, final Object masterColumnValue, final int selectedRowIndexInView)
		{
			throw new UnsupportedOperationException("snh - not implemented yet: updateRowObject");
		}

		@Override
		public LNCellFormat getCellFormat(final WhereClausePart rowObject)
		{
			LNCellFormat cellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
			// No cell editor is set. The value is shown through the IDE reference formatter.
			cellFormat.setCellEditor(null);
			cellFormat.setCellContentFormatter(new IDEReferenceCellEditor.CellContentFormatter(getIDEContext()));
			return cellFormat;
		}

		@Override
		public Data getColumnLabel(final int columnWidthInDC)
		{
			return UIText.DE("Datentyp");
		}

		@Override
		public LNTableCellType getCellType(final WhereClausePart rowObject)
		{
			return LNTableCellType.NO_COPY_PASTE_SUPPORTED;
		}
	}

	/**
	 * Column holding the comparison operator.
	 */
	private class OperatorColumn implements Column<WhereClausePart>
	{
		@Override
		public Object getValue(final WhereClausePart rowObject, final int selectedRowIndexInView)
		{
			return rowObject.getOperator();
		}

		@Override
		public boolean updateRowObject(final WhereClausePart rowObject, final Object masterColumnValue, final int selectedRowIndexInView)
		{
			return rowObject.setOperator(((Operator)masterColumnValue));
		}

		@Override
		public LNCellFormat getCellFormat(final WhereClausePart rowObject)
		{
			LNCellFormat cellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_CENTER.cloneFormat();
			// A new selection field over all Operator values is built on each call. Its selected
			// value reaches updateRowObject and is cast to Operator.
			cellFormat.setCellEditor(new ListSelectionField(Operator.values()));
			return cellFormat;
		}

		@Override
		public Data getColumnLabel(final int columnWidthInDC)
		{
			return UIText.DE("Operator");
		}

		@Override
		public LNTableCellType getCellType(final WhereClausePart rowObject)
		{
			return DataFieldCellFormatFactory.getCellType((DataType) VarChar.TYPE);
		}
	}

	/**
	 * Column holding the value to compare against.
	 */
	private class CompareValueColumn implements Column<WhereClausePart>
	{
		@Override
		public Object getValue(final WhereClausePart rowObject, final int selectedRowIndexInView)
		{
			return rowObject.getCompareValue();
		}

		@Override
		public boolean updateRowObject(final WhereClausePart rowObject, final Object masterColumnValue, final int selectedRowIndexInView)
		{
			// A cleared cell is stored as VarChar.NIL rather than null. Any other value must be a
			// VarChar.
			return rowObject.setCompareValue(masterColumnValue == null ? VarChar.NIL : (VarChar)masterColumnValue);
		}

		@Override
		public LNCellFormat getCellFormat(final WhereClausePart rowObject)
		{
			// The VarChar format from the factory is cloned, so this column gets its own copy.
			return DataFieldCellFormatFactory.getCellFormat(getIDEContext(), (DataType) VarChar.TYPE).cloneFormat();
		}

		@Override
		public Data getColumnLabel(final int columnWidthInDC)
		{
			return UIText.DE("Wert");
		}

		@Override
		public LNTableCellType getCellType(final WhereClausePart rowObject)
		{
			return DataFieldCellFormatFactory.getCellType((DataType) VarChar.TYPE);
		}
	}
}
