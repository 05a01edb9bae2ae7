/*
 * Declares the contract for a value element whose value is a ScriptTable. It combines the value,
 * UI, validation, debugging, change-notification and variable-source roles, and exposes integer
 * column indices plus the table's column metadata.
 */
package com.calnolio.common.dom.script.elements.properties;

import com.calnolio.common.dom.base.node.DOMNodeListener;
import com.calnolio.common.dom.dashboard.elements.UIElement;
import com.calnolio.common.dom.script.elements.ColumnMetaData;
import com.calnolio.lisa.datawrapper.data.ScriptTable;
import com.calnolio.lisa.util.circle.CircleNode;

public interface TableValueElement extends
		ValueElement<ScriptTable>,
		UIElement,
		ValueSourceCapable,
		ValueDebuggable,
		Validatable,
		DOMNodeListener.Subject,
		CircleNode,
		JavaVariableSource {
	
	/**
	 * Property keys used by the table element's edit controller; COLUMN_NAME_CHANGED and
	 * COLUMN_CONFIGURATION_ADDED hold key strings that differ from their constant names.
	 */
	interface TableValueElementEditController {
		String SCRIPT_TABLE = "scriptTable";
		String COLUMNS = "columns";
		
		String USE_GLOBAL_FORMAT = "useGlobalFormat";
		
		String GLOBAL_FORMAT = "globalFormat";
		
		String COLUMN_NAME_CHANGED = "keyColumnNameChanged";
		
		String COLUMN_CONFIGURATION_ADDED = "keyColumnConfigurationAdded";
		
	}
	
	public int getPrimaryKeyColumn();
	
	public int getShowColumn();
	
	public int getLevelIndex();
	
	public int getSymbolIndex();
	
	public int getRowFormatIndex();
	
	public ColumnMetaData getColumnMetaData();

}
