package com.calnolio.common.ide.nodes.ui;

import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.references.IDENodeListener;
import com.calnolio.lisa.datawrapper.data.ScriptTable;

import calnolio.api.dashboard.data.DashboardDataKey;
import calnolio.api.dashboard.data.TableValueSourceType;
import calnolio.api.dashboard.systemvariable.SystemTableType;

import org.jetbrains.annotations.Nullable;

/** An node that can supply a table-value.
 * 
 */
public interface IDETableSupplierNode extends IDENode, IDENodeListener
{
	/** Returns the table-value of this node
	 * @param key the key if the table
	 * @param resolver the NodeResolver for getting references
	 */
	public ScriptTable getTableValue(DashboardDataKey key, NodeResolver resolver);
	
	/** Sets the table-value of this node
	 * @param key the key if the table
	 * @param table the new table-value
	 */
	public void setTableValue(DashboardDataKey key, ScriptTable table);
	
	/** The type of the provided table
	 */
	public TableValueSourceType getTableValueSourceType();
	
	/** The type if a SystemTable	 
	 * @return the type, defaults to <code>null</code> 
	 */
	@Nullable
	default SystemTableType getSystemTableType() { return null; }
}
