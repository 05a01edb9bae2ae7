package com.calnolio.common.ide.nodes.datastructure;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.data.ColumnMetaData;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.datamodel.jdbc.JDBCDataModelNode;
import com.calnolio.common.ide.nodes.datamodel.jdbc.TableIndexNode;
import com.calnolio.common.ide.nodes.references.IDENodeListener;
import com.calnolio.lisa.connections.jdbc.JDBCConnection;
import com.calnolio.lisa.datawrapper.data.DataColumn;
import com.calnolio.lisa.datawrapper.data.DataRowMetaData;
import com.calnolio.lisa.util.interrupt.UserAbortedException;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

import ln.base_util.IteratorUtil;

/**
 * This node contains definition elements for a datamodel.
 */
public interface TableDefinitionNode
		extends IDENode, IDENodeListener {

	/**
	 * @return the data columns of the datamodel table which are not to exclude.
	 */
	List<DataColumn> getDataColumns(NodeResolver resolver);

	/**
	 * Returns the metadata for data rows.
	 *
	 * @param resolver services to resolve table references
	 * @return a metadata object.
	 */
	DataRowMetaData getMetaData(NodeResolver resolver);

	/**
	 * Returns the wrappers meta data object for the dataset. Creates
	 * the object if not already available.
	 *
	 * @return the meta data object.
	 */
	ColumnMetaData getColumnMetaData();

	/**
	 * Returns a boolean whose meaning the implementation defines.
	 */
	boolean setColumnMetaData(IDEContext context, ColumnMetaData columnMetaData);

	/**
	 * Takes the resolver so table references can be resolved, as in getDataColumns.
	 */
	List<String> getDataColumnsAsList(NodeResolver resolver);

	/**
	 * Creates all indices of this table in the RDBMS using the
	 * provided SQL connection.
	 *
	 * @param conn a SQL connection
	 * @param logger a process logger to use for index creation
	 * @throws SQLException in case of a SQL error
	 * @throws UserAbortedException if the user cancels the operation
	 */
	default void createTableIndices(
			ProcessLogger logger, JDBCConnection conn, String schemaName)
			throws SQLException, UserAbortedException {
		// Walks the whole subtree below this node and keeps only TableIndexNode instances, so
		// nested index nodes are created too.
		Iterator it = new IteratorUtil.ClassFilterIterator(IDENode.getTreeIterator(this), TableIndexNode.class);
		while (it.hasNext()) {
			TableIndexNode n = (TableIndexNode) it.next();
			// Each index runs as its own statement; an SQLException stops the loop and leaves
			// earlier indices already created.
			conn.executeStatement(logger, n.createIndexStatement(schemaName));
		}
	}

	/**
	 * @return JDBC data model node in this table definition's super hierarchy
	 * or null if there is none
	 */
	default JDBCDataModelNode getJDBCDataModelNode() {
		// Find super JDBC datamodel node
		IDENode p = getParent();
		// Stops at the first JDBCDataModelNode ancestor; reaching the root without one leaves p
		// null, so the cast yields null.
		while (p != null && !(p instanceof JDBCDataModelNode))
			p = p.getParent();
		return (JDBCDataModelNode) p;
	}


	/**
     * Checks whether the supplied data structure node supports SQL
     * statements.
	 */
	static boolean isSQLSupported(Object node, NodeResolver resolver) {
		// Nodes that are not IDEDataStructureNode, including null, count as supporting SQL; only
		// data structure nodes are asked.
		return !(node instanceof IDEDataStructureNode) || ((IDEDataStructureNode) node).isSQLSupported(resolver);
	}

	/**
     * Checks whether the supplied data structure node supports views.
	 */
	static boolean isViewSupported(Object node, NodeResolver resolver) {
		// As with SQL support, any other node type, including null, counts as supporting views.
		return !(node instanceof IDEDataStructureNode) || ((IDEDataStructureNode) node).isViewSupported(resolver);
	}
}
