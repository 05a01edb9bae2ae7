/*
 * Backs a list editor whose rows are table column configurations, each keyed by an identifier
 * entered in the master column. A new row gets a column name made unique among the existing ones
 * and takes its data type from the row before it, or VarChar at the top. Removing rows runs as one
 * action through the IDE's action handler, then notifies listeners.
 */
package com.calnolio.common.ide.widgets.listeditormodel;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.action.list.complex.RemoveMultipleComplexListRowsAction;
import com.calnolio.common.ide.data.ColumnConfiguration;
import com.calnolio.common.ide.data.DataTypeBuilder;
import com.calnolio.common.ide.data.StaticDataTypeBuilder;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.references.IDENodeListener;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.util.InternalIDEUtil;
import com.calnolio.lisa.widgets.field.datafield.DataFieldCellFormatFactory;
import com.calnolio.lisa.widgets.field.datafield.DataFieldUtil;
import com.calnolio.lisa.widgets.listeditor.Column;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import java.util.List;
import java.util.stream.Collectors;

import ln.base_data.DataType;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.Identifier;
import ln.base_data.text.Name;
import ln.base_data.text.VarChar;

/**
 * An {@link AbstractIDEListEditorModel} that manages complex data editor lists
 * of {@link ColumnConfiguration}s.
 */
public class TableDataColumnListEditorModel extends AbstractIDEListEditorModel<ColumnConfiguration> {

	/**
	 * Identifier-typed format for the master cell of the empty row, built once in the constructor.
	 */
	private final LNCellFormat emptyRowFormat;

	@SafeVarargs
	public TableDataColumnListEditorModel(IDEContext ideContext, IDEDPSectionModel dpSectionModel, String listPropertyName, int masterColumnIndex, Column<ColumnConfiguration> masterColumn, Column<ColumnConfiguration>... columns) {
		super(ideContext, dpSectionModel, listPropertyName, masterColumnIndex, masterColumn, columns);
		this.emptyRowFormat = DataFieldCellFormatFactory.getCellFormat(ideContext, UserDefinedDataType.valueOf((DataType) Identifier.TYPE));
	}

	public LNCellFormat getCellFormatForMasterColumnInEmptyRow() {
		return emptyRowFormat;
	}

	@Override
	public LNTableCellType getCellTypeForMasterColumnInEmptyRow() {
		return DataFieldCellFormatFactory.getCellType(UserDefinedDataType.valueOf((DataType) Identifier.TYPE));
	}

	@Override
	public void removeRows(List<Integer> rowIndices) {
		if (!rowIndices.isEmpty()) {
			// Sized for every index except the first, which the action takes separately; [2, 5, 7]
			// gives first index 2 and array [5, 7].
			Integer[] remainingIndices = new Integer[rowIndices.size() - 1];
			RemoveMultipleComplexListRowsAction action = new RemoveMultipleComplexListRowsAction<>(getDPSectionModel().getCurrentNode(), getListPropertyName(), rowIndices.get(0), rowIndices.subList(1, rowIndices.size()).toArray(remainingIndices));
			getIDEContext().getActionHandler().executeAction(getIDEContext(), action);
			// Runs only after the action; an empty index list triggers neither the action nor the
			// notification.
			fireModelChanged();
		}
	}

	@Override
	public boolean isMasterColumnValueInsertable(Object value) {
		Identifier identifier = DataFieldUtil.convertToData(Identifier.TYPE, value);
		// Order of checks: the value must convert to a non-NIL identifier, no row may already use
		// that identifier, then the base class checks apply.
		return !identifier.isNIL() && !containsIdentifier(identifier) && super.isMasterColumnValueInsertable(value);
	}

	@Override
	protected ColumnConfiguration createNewRowObject(int index, Object masterValue) {
		final List<ColumnConfiguration> list = getList();
		DataTypeBuilder textDTB;
		// A row at index 0 gets a VarChar type; any later index reuses the type builder of the row
		// just before it, so inserting at index 3 copies row 2's type.
		if (index == 0) {
			textDTB = StaticDataTypeBuilder.getStaticDataTypeBuilder(VarChar.TYPE);
		} else {
			textDTB = list.get(index - 1).getDataTypeBuilder();
		}
		final Identifier identifier = DataFieldUtil.convertToData(Identifier.TYPE, masterValue);
		
		// The name starts from the identifier and is made unique against the names of all existing
		// columns.
		Name uniqueColumnName = InternalIDEUtil.createUniqueName(identifier, getList().stream().map(ColumnConfiguration::getColumnName).map(Name::stringValue).collect(Collectors.toList()));
		return ColumnConfiguration.createBuilder().
				setOwner((AbstractIDENode & IDENodeListener) getDPSectionModel().getCurrentNode()).
				setColumnIdentifier(identifier).
				setColumnName(uniqueColumnName).
				setDataTypeBuilder(textDTB).
				setNodeResolver(getIDEContext().getExternalAccessManager().getNodeResolver()).
				build();
	}

	@Override
	protected ColumnConfiguration createCopy(ColumnConfiguration property) {
		// The copy belongs to the section's current node and uses the context's resolver.
		return property.createCopy((AbstractIDENode & IDENodeListener) getDPSectionModel().getCurrentNode(), getIDEContext().getExternalAccessManager().getNodeResolver());
	}

	private boolean containsIdentifier(Identifier identifier) {
		for (ColumnConfiguration column : getList()) {
			// Identifiers are compared with equals, scanning every row.
			if (column.getColumnIdentifier().equals(identifier)) {
				return true;
			}
		}

		return false;
	}
}
