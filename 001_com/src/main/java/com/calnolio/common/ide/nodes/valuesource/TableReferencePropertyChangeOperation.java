/*
 * Property change operation that links a field node to a table when the field's value source is a
 * script table. getValue reads the linked table, or returns null for any other source. doSetValue
 * stores the new table and then retypes the field to that table's primary key column through a
 * queued action.
 */
package com.calnolio.common.ide.nodes.valuesource;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.action.PropertyChangeAction;
import com.calnolio.common.ide.data.DataTypeBuilder;
import com.calnolio.common.ide.data.StaticDataTypeBuilder;
import com.calnolio.common.ide.nodes.AbstractPropertyChangeOperation;
import com.calnolio.common.ide.nodes.variables.IDEFieldNode;
import com.calnolio.common.ide.nodes.variables.IDETableNode;

import ln.base_data.other.Unknown;
import ln.base_util.Util;

import calnolio.api.dashboard.data.ValueSourceType;

public class TableReferencePropertyChangeOperation extends AbstractPropertyChangeOperation<IDEFieldNode, IDETableNode> {

	@Override
	public String getPropertyName() {
		return "propTableReference";
	}
	
	@Override
	public IDETableNode getValue(IDEContext context, IDEFieldNode value) {
		ValueSourceConfiguration configuration = value.getValueSourceConfiguration();
		return configuration instanceof ScriptTableValueSourceConfiguration ?
				((ScriptTableValueSourceConfiguration) configuration).getTableReference(
						context.getExternalAccessManager().getNodeResolver()) :
					null;
	}
	
	/**
	 * The given table is the one whose primary key type is used. A null table or no
	 * primary key (index below 0) gives the Unknown type.
	 */
	public static void setPrimaryColumnDataType(IDEContext context, IDEFieldNode column, IDETableNode table) {
		DataTypeBuilder oldDataType = column.getDataTypeBuilder();
		DataTypeBuilder newDataType;
		int newPrimaryColumn;
		if (table != null &&
				(newPrimaryColumn = table.getColumnMetaData().getPrimaryKeyColumn()) >= 0)
			newDataType = table.getColumnMetaData().getDataTypeBuilder(newPrimaryColumn);
		else {
			newDataType = StaticDataTypeBuilder.getStaticDataTypeBuilder(Unknown.TYPE);
		}
		// No action is queued when the type is unchanged, so a repeat call with the same table
		// queues nothing.
		if (!Util.equals(oldDataType, newDataType)) {
			Object dataTypeSource = DataTypeBuilder.getDataTypeSource(
					context.getExternalAccessManager().getNodeResolver(), newDataType);
			PropertyChangeAction action = new PropertyChangeAction(context, column, "keyDataTypeSource", dataTypeSource);
			// The type change runs after the current action and sets "keyDataTypeSource" to the
			// resolved source of the new builder.
			context.getActionHandler().executeAfterUndoAfterCurrentAction(context, action);
		}
	}
	
	@Override
	protected boolean doSetValue(IDEContext context, IDEFieldNode value, IDETableNode oldValue, IDETableNode newValue) {
		ValueSourceConfiguration configuration = value.getValueSourceConfiguration();
		// Callers must use this operation only on fields with a script table source; the cast
		// below fails otherwise.
		assert configuration.getValueSource() == ValueSourceType.ScriptTable;
		boolean result = ((ScriptTableValueSourceConfiguration)configuration).setTableReference(context, newValue);
		// The type is updated only when the reference actually took the new value.
		if (result) {
			setPrimaryColumnDataType(context, value, newValue);
		}
		return result;
	}

}
