/*
 * Runs a SQL query over a JDBC connection and emits the resulting rows into the pipeline.
 * createDataRowProvider returns a provider whose init resolves, logs and executes the statement.
 * Its start then streams the result set row by row into the output row, stopping at the optional
 * row limit. Statement choice, placeholder resolution and the row-limit settings come from
 * QueryProviderNode. This class restricts connections to JDBC nodes and registers its tabs.
 */
package com.calnolio.common.ide.nodes.pipeline.provider;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.connections.InvalidConnectionConfigException;
import com.calnolio.common.ide.nodes.connections.JDBCConnectionNode;
import com.calnolio.common.ide.nodes.mainclasses.IDEExecutionContext;
import com.calnolio.common.ide.nodes.util.NodeClassSet;
import com.calnolio.common.ide.sections.pipeline.dataflow.SQLProviderOutputTab;
import com.calnolio.common.ide.sections.pipeline.provider.SQLQueryProviderNodeConfigTab;
import com.calnolio.common.ide.sections.placeholder.PlaceholderConfigurationTab;
import com.calnolio.lisa.connections.jdbc.JDBCConnection;
import com.calnolio.lisa.connections.jdbc.JDBCResultSet;
import com.calnolio.lisa.connections.jdbc.QueryContext;
import com.calnolio.lisa.datawrapper.data.DataRowMetaData;
import com.calnolio.lisa.datawrapper.data.OutputDataRow;
import com.calnolio.lisa.util.interrupt.UserAbortedException;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.TextBlock;
import ln.modeling.node.NodeID;
import ln.source.api.ScriptExecutionAbortedException;
import ln.source.api.ScriptExecutionException;

import calnolio.api.dashboard.fidataaccess.DataProvider;

import org.jetbrains.annotations.NotNull;

/**
 * Query provider based on a SQL statement.
 */
public class SQLQueryProviderNode extends QueryProviderNode {

	public SQLQueryProviderNode(IDEContext context,
		NewNodeConfigurationContainer creationContainer) {
		super(context, creationContainer);
	}

	public SQLQueryProviderNode(ImportHandler importHandler, Map<String, Data> predefVals) {
		super(importHandler, predefVals);
	}

	public static void initEditControllerProperties() {
		QueryProviderNode.initEditControllerProperties();

		// Registers the query provider operations first, then the output, config and placeholder
		// tabs under this node's ID.
		registerTabMetaInfos(IDENodeMetaInfo.NODE_ID_SQL_QUERY_PROVIDER_NODE,
			SQLProviderOutputTab.TAB_META_INFO,
			SQLQueryProviderNodeConfigTab.TAB_META_INFO,
			PlaceholderConfigurationTab.TAB_META_INFO
		);
	}

	@Override
	public IDEDataRowProvider createDataRowProvider(ProcessLogger processLogger,
		ClassLoader scriptClassLoader,
		DataProvider remoteDataProvider) throws ScriptExecutionException {

		// The provider keeps its result set and row counter in fields across calls. init must run
		// before start, because start reads the result set opened in init.
		return new IDEDataRowProvider(processLogger) {

			private JDBCResultSet resultSet;
			private int rowCount;

			@Override
			public void init(IDEExecutionContext executionContext,
				DataRowMetaData expectedRowType) throws ScriptExecutionException {
				try {
					String statementToUse = getStatementToUse(executionContext);
					// The resolved statement, after the dependent-statement choice and placeholder
					// replacement, is attached as debug details of the process log element.
					getProcessLogElement().setDebugDetails((Data) TextBlock.safeValueOf(statementToUse));

					// The cast relies on getConstraintNodeClasses allowing only JDBC connection
					// nodes as the connection.
					JDBCConnection connection = (JDBCConnection) executionContext.openConnection(this,
						getConnectionNode(executionContext.getExternalAccessManager().getNodeResolver()));
					resultSet = connection.executeQuery(this,
						QueryContext.create(statementToUse));
				} catch (IOException | SQLException | InvalidConnectionConfigException ex) {
					throw new ScriptExecutionException(ex);
				} catch (UserAbortedException ex) {
					throw new ScriptExecutionAbortedException(ex);
				}
			}

			@Override
			public void start(OutputDataRow outputRow) throws ScriptExecutionException {
				try {
					while (resultSet.next()) {
						// The counter rises before the limit check. With a limit of 500, the 501st
						// row raises it to 501 and ends the loop, so exactly 500 rows are written.
						// The flag and the limit are read from the node on every row.
						++rowCount;
						if (hasMaxRowCount().isTrue()
							&& rowCount > getMaxRowCount().intValue()) {
							break;
						}

						resultSet.fillDataRow(outputRow);
						outputRow.write();
					}
					// Reached both after the last row and after the limit break.
					resultSet.close();
				} catch (SQLException ex) {
					throw new ScriptExecutionException(ex);
				} catch (UserAbortedException ex) {
					throw new ScriptExecutionAbortedException(ex);
				}
			}

			@Override
			public void cleanup(Throwable exceptionToBePassedUp) throws Exception {
				// do nothing
			}
		};
	}

	@Override
	public NodeID getNodeMetaInfoID() {
		return IDENodeMetaInfo.NODE_ID_SQL_QUERY_PROVIDER_NODE;
	}

	@Override
	public NodeClassSet getConstraintNodeClasses() {
		// Matches the JDBCConnection cast in the provider's init.
		return NodeClassSet.of(JDBCConnectionNode.class);
	}

	@NotNull
	@Override
	public UIText getHintMessage() {
		return UIText.DE("Bitte wählen Sie ein Element vom Typ 'JDBC-Verbindung'!");
	}
}
