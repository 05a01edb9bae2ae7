/*
 * Defines a task node that empties every listed table on a JDBC connection chosen through a
 * referenced connection node. The editor rows come from a shared static list served by
 * getRowBuilderList and shown in the tab set registered by initEditControllerProperties. At run
 * time, createTask yields a Task that opens the connection once, replaces placeholders in each
 * table name and truncates the tables in list order. Connection, I/O and SQL failures become
 * ScriptExecutionException, and a user abort becomes ScriptExecutionAbortedException.
 */
package com.calnolio.common.ide.nodes.tasks.jdbc;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.connections.InvalidConnectionConfigException;
import com.calnolio.common.ide.nodes.connections.JDBCConnectionNode;
import com.calnolio.common.ide.nodes.mainclasses.IDEExecutionContext;
import com.calnolio.common.ide.nodes.tasks.AbstractDeleteElementTaskNode;
import com.calnolio.common.ide.nodes.tasks.Task;
import com.calnolio.common.ide.nodes.tasks.parameter.TaskParameterUsage;
import com.calnolio.common.ide.sections.IDEDescriptionTab;
import com.calnolio.common.ide.sections.placeholder.PlaceholderConfigurationTab;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.tasks.BasicRowBuilderTaskConfigurationTab;
import com.calnolio.common.ide.sections.tasks.advancedconfiguration.AdvancedTaskConfigurationTab;
import com.calnolio.common.ide.sections.tasks.connection.ConnectionReferenceRowBuilder;
import com.calnolio.common.ide.sections.tasks.connection.JDBCTablesListRowBuilder;
import com.calnolio.lisa.connections.jdbc.JDBCConnection;
import com.calnolio.lisa.util.interrupt.UserAbortedException;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.connection.JDBCConnectionConfig;
import ln.base_data.text.Text;
import ln.modeling.node.NodeID;
import ln.source.api.ScriptExecutionAbortedException;
import ln.source.api.ScriptExecutionException;

import org.jetbrains.annotations.NotNull;

/**
 * This node deletes all data from the listed tables of a connection with the
 * class JDBCConnection.
 */
public class JDBCTruncateTableNode
		extends
			AbstractDeleteElementTaskNode<JDBCConnectionNode> {

	/**
	 * Shared by all instances: a connection reference row limited to JDBCConnectionConfig and
	 * JDBCConnectionNode, followed by the table list row.
	 */
	private static final List<RowBuilder> rowBuilders = Arrays
			.asList(new RowBuilder[]{
					new ConnectionReferenceRowBuilder((DataType) JDBCConnectionConfig.TYPE,
							true, JDBCConnectionNode.class),
					JDBCTablesListRowBuilder.ROW_BUILDER});

	public JDBCTruncateTableNode(IDEContext context,
			NewNodeConfigurationContainer initialData) {
		super(context, initialData);
	}

	public JDBCTruncateTableNode(ImportHandler handler,
			Map<String, Data> propertyMap) {
		super(handler, propertyMap);
	}

	public static void initEditControllerProperties() {
		// Base class registrations run before this node's tabs are bound to its node ID.
		AbstractDeleteElementTaskNode.initEditControllerProperties();
		IDENodeEditController.registerTabMetaInfos(
				IDENodeMetaInfo.NODE_ID_JDBC_TRUNCATE_TABLE_NODE,
				BasicRowBuilderTaskConfigurationTab.TAB_META_INFO,
				AdvancedTaskConfigurationTab.TAB_META_INFO,
				PlaceholderConfigurationTab.TAB_META_INFO,
				IDEDescriptionTab.TAB_META_INFO);
	}

	@Override
	public NodeID getNodeMetaInfoID() {
		return IDENodeMetaInfo.NODE_ID_JDBC_TRUNCATE_TABLE_NODE;
	}

	@Override
	@NotNull
	public Task createTask(final IDEExecutionContext ctx,
			final ProcessLogger logger, ClassLoader scriptClassLoader) {
		return new Task(logger, toString()) {

			@Override
			protected void doExecute(IDEExecutionContext ctx)
					throws ScriptExecutionException {
				try {
					// The connection is opened with the task as the first argument and is not
					// closed in this method.
					@SuppressWarnings("resource")
					JDBCConnection jdbcConnection = (JDBCConnection) ctx
							.openConnection(
									this,
									getConnectionNode(ctx
											.getExternalAccessManager()
											.getNodeResolver()));
					// Unlike the drop node, there is no existence check and no suppress-errors
					// branch, so truncateTable is called for every entry. The first exception
					// stops the loop, and the tables before it stay truncated.
					for (Text text : getElementsToDeleteList()) {
						jdbcConnection.truncateTable(this,
								getPlaceholderSupport().replace(
										text.stringValue(),
										JDBCTruncateTableNode.this, ctx));
					}
				} catch (IOException | SQLException
						| InvalidConnectionConfigException e) {
					throw new ScriptExecutionException(e);
				} catch (UserAbortedException e) {
					throw new ScriptExecutionAbortedException(e);
				}
			}
		};
	}

	@NotNull
	@Override
	public List<RowBuilder> getRowBuilderList() {
		return rowBuilders;
	}

	@NotNull
	@Override
	public TaskParameterUsage getTaskParameterUsage(
			@NotNull NodeResolver directNodeAccessResolver) {
		// Reports input usage no matter which resolver is passed.
		return TaskParameterUsage.INPUT;
	}

}
