/*
 * Defines a task node that drops each table listed in its configuration over a JDBC connection
 * chosen through a referenced connection node. initEditControllerProperties registers the node's
 * editor tabs. At run time, createTask yields a Task whose doExecute opens the connection once and
 * then drops every listed table after placeholder replacement. Checked connection, I/O and SQL
 * failures are rethrown as ScriptExecutionException, and a user abort is rethrown as
 * ScriptExecutionAbortedException.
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
import com.calnolio.common.ide.sections.tasks.advancedconfiguration.AdvancedTaskConfigurationTab;
import com.calnolio.common.ide.sections.tasks.connection.JDBCDropTablesTab;
import com.calnolio.lisa.connections.jdbc.JDBCConnection;
import com.calnolio.lisa.util.interrupt.UserAbortedException;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.text.Text;
import ln.modeling.node.NodeID;
import ln.source.api.ScriptExecutionAbortedException;
import ln.source.api.ScriptExecutionException;

import org.jetbrains.annotations.NotNull;

/**
 * This node removes a table from a connection with the class
 * JDBCConnection.The connection node and name/s of the table/s must be entered
 * in the node configuration.
 * 
 */
public class JDBCDropTableNode
		extends
			AbstractDeleteElementTaskNode<JDBCConnectionNode> {

	public JDBCDropTableNode(IDEContext context,
			NewNodeConfigurationContainer initialData) {
		super(context, initialData);
	}

	public JDBCDropTableNode(ImportHandler handler, Map<String, Data> propertyMap) {
		super(handler, propertyMap);
	}

	public static void initEditControllerProperties() {
		// The base class registrations run first, and then this node's tabs are bound to its node
		// ID in the order given.
		AbstractDeleteElementTaskNode.initEditControllerProperties();
		IDENodeEditController.registerTabMetaInfos(
				IDENodeMetaInfo.NODE_ID_DROP_TABLE_NODE,
				JDBCDropTablesTab.TAB_META_INFO,
				AdvancedTaskConfigurationTab.TAB_META_INFO,
				PlaceholderConfigurationTab.TAB_META_INFO,
				IDEDescriptionTab.TAB_META_INFO);
	}

	@Override
	public NodeID getNodeMetaInfoID() {
		return IDENodeMetaInfo.NODE_ID_DROP_TABLE_NODE;
	}

	@Override
	@NotNull
	public Task createTask(final IDEExecutionContext ctx,
			final ProcessLogger logger, ClassLoader scriptClassLoader) {
		// The task is labelled with the node's name value, while the sibling JDBC nodes use
		// toString().
		return new Task(logger, getNodeName().stringValue()) {

			@Override
			protected void doExecute(IDEExecutionContext ctx)
					throws ScriptExecutionException {
				try {
					// The connection is opened with the task itself as the first argument and is
					// not closed in this method, so the resource warning is suppressed here.
					@SuppressWarnings("resource")
					JDBCConnection jdbcConnection = (JDBCConnection) ctx
							.openConnection(
									this,
									getConnectionNode(ctx
											.getExternalAccessManager()
											.getNodeResolver()));
					// Entries are handled in list order, and an exception ends the loop. For
					// example, if the second of three drops fails, the first table stays dropped
					// and the third is never attempted.
					for (Text text : getElementsToDeleteList()) {
						// Placeholders are resolved against the outer node
						// (JDBCDropTableNode.this), because inside the anonymous Task `this`
						// refers to the task.
						String tableName = getPlaceholderSupport().replace(
								text.stringValue(), JDBCDropTableNode.this, ctx);
						// With suppress-errors on and the list [A, B] where B does not exist, A is
						// dropped and B is skipped. With it off, dropTable is called for B as
						// well, and whatever it throws propagates.
						if (getSuppressErrors().isTrue()) {
							boolean tableExists = jdbcConnection.tableExists(tableName);
							if (tableExists) {
								jdbcConnection.dropTable(this, tableName);
							}
						} else {
							jdbcConnection.dropTable(this, tableName);
						}
					}
				} catch (InvalidConnectionConfigException | IOException
						| SQLException e) {
					throw new ScriptExecutionException(e);
				} catch (UserAbortedException e) {
					throw new ScriptExecutionAbortedException(e);
				}
			}

			/**
			 * Returns the given exception unchanged.
			 */
			private InvalidConnectionConfigException passThrough(
					InvalidConnectionConfigException e) {
				return e;
			}
		};
	}

	@NotNull
	@Override
	public TaskParameterUsage getTaskParameterUsage(
			@NotNull NodeResolver directNodeAccessResolver) {
		// Reports input usage no matter which resolver is passed.
		return TaskParameterUsage.INPUT;
	}

}
