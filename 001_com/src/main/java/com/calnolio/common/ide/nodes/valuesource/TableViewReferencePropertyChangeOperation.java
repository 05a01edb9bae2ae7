/*
 * Property change operation that links a field node to a table view when the field's value source
 * is the selected row key. Setting the view stores the reference. It then aligns the field's type
 * and value with the key column of the view's primary table by queueing property change actions.
 */
package com.calnolio.common.ide.nodes.valuesource;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.action.PropertyChangeAction;
import com.calnolio.common.ide.data.ColumnMetaData;
import com.calnolio.common.ide.data.DataTypeBuilder;
import com.calnolio.common.ide.data.StaticDataTypeBuilder;
import com.calnolio.common.ide.nodes.AbstractPropertyChangeOperation;
import com.calnolio.common.ide.nodes.ui.elements.IDETableViewNode;
import com.calnolio.common.ide.nodes.variables.IDEFieldNode;
import com.calnolio.common.ide.nodes.variables.IDETableNode;

import ln.base_data.text.VarChar;
import ln.base_util.Util;

import calnolio.api.dashboard.data.ValueSourceType;

public class TableViewReferencePropertyChangeOperation extends AbstractPropertyChangeOperation<IDEFieldNode, IDETableViewNode> {

	@Override
	public String getPropertyName() {
		return "keyTableViewNode";
	}
	
	@Override
	public IDETableViewNode getValue(IDEContext context, IDEFieldNode value) {
		ValueSourceConfiguration configuration = value.getValueSourceConfiguration();
		return configuration instanceof SelectedRowKeyValueSourceConfiguration ?
				((SelectedRowKeyValueSourceConfiguration) configuration).getTableViewNode(context.getExternalAccessManager().getNodeResolver()) :
					null;
	}
	
	@Override
	protected boolean doSetValue(IDEContext context, IDEFieldNode value, IDETableViewNode oldValue,
			IDETableViewNode newValue) {
		ValueSourceConfiguration configuration = value.getValueSourceConfiguration();
		// Valid only on fields whose source is SelectedRowKey; the cast fails for any other
		// configuration.
		assert configuration.getValueSource() == ValueSourceType.SelectedRowKey;
		boolean result = ((SelectedRowKeyValueSourceConfiguration)configuration).setTableViewNodeReference(context, newValue);
		// A failed reference change leaves type and value untouched.
		if (result) {
			setDataType(context, value, newValue);
		}
		return result;
	}
	

	/**
	 * The given table view supplies the key type. A null view, no primary table, or no single key
	 * column falls back to VarChar, unlike the Unknown fallback in the script table operation.
	 */
	public static void setDataType(IDEContext context, IDEFieldNode column, IDETableViewNode oldTableView) {
		DataTypeBuilder oldDataType = column.getDataTypeBuilder();
		DataTypeBuilder newDataType;
		IDETableNode oldTable;
		int newPrimaryColumn;
		if (oldTableView != null &&
				(oldTable = (IDETableNode) oldTableView.getPrimaryTable(context.getExternalAccessManager().getNodeResolver())) != null &&
				(newPrimaryColumn = oldTable.getColumnMetaData().getPrimaryKeyColumn()) != ColumnMetaData.NO_SINGLE_MATCHING_COLUMN)
			newDataType = oldTable.getColumnMetaData().getDataTypeBuilder(newPrimaryColumn);
		else {
			newDataType = StaticDataTypeBuilder.getStaticDataTypeBuilder(VarChar.TYPE);
		}
		// Both actions run only on a type change. The value is reset to the new base type's NIL
		// after the type is set, so the stored value fits the new type.
		if (!Util.equals(oldDataType, newDataType)) {
			Object dataTypeSource = DataTypeBuilder.getDataTypeSource(
					context.getExternalAccessManager().getNodeResolver(), newDataType);
			PropertyChangeAction action = new PropertyChangeAction(context, column, "keyDataTypeSource", dataTypeSource);
			context.getActionHandler().executeAfterUndoAfterCurrentAction(context, action);
			action = new PropertyChangeAction(context, column, "keyValue", 
					newDataType.getBaseDataType().NIL());
			context.getActionHandler().executeAfterUndoAfterCurrentAction(context, action);
		}
	}

}
