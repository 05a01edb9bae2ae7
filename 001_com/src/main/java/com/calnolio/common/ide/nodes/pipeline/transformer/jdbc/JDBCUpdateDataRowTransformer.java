/*
 * Passes each input row through unchanged while adding one execution of a parameterized update
 * statement to a JDBC batch for that row. init opens the connection, turns auto commit off and
 * prepares the statement; transform binds the row's values and executes and commits each full
 * batch; flush runs the remaining partial batch and closes the statement; cleanup rolls back on
 * failure and turns auto commit back on. The connection, statement and batch counter are shared
 * across these calls, so init must run before transform and flush.
 */
package com.calnolio.common.ide.nodes.pipeline.transformer.jdbc;

import com.calnolio.common.ide.nodes.connections.InvalidConnectionConfigException;
import com.calnolio.common.ide.nodes.mainclasses.IDEExecutionContext;
import com.calnolio.common.ide.nodes.pipeline.transformer.IDEDataRowTransformer;
import com.calnolio.lisa.connections.jdbc.JDBCConnection;
import com.calnolio.lisa.connections.jdbc.JDBCPreparedStatement;
import com.calnolio.lisa.datawrapper.DataUtil;
import com.calnolio.lisa.datawrapper.data.DataRowMetaData;
import com.calnolio.lisa.datawrapper.data.InputDataRow;
import com.calnolio.lisa.datawrapper.data.OutputDataRow;
import com.calnolio.lisa.util.interrupt.UserAbortedException;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.text.VarChar;
import ln.source.api.ScriptExecutionAbortedException;
import ln.source.api.ScriptExecutionException;

import org.jetbrains.annotations.Nullable;

/**
 * Implements a generic SQL Update statement
 * Includes batch executes and commits.
 */
public class JDBCUpdateDataRowTransformer extends IDEDataRowTransformer {
	
	/**
	 * Node configuration that supplies the statement text, the parameter-to-column mapping, the
	 * batch size and the connection node.
	 */
	private final JDBCUpdateTransformerNode transformerNode;
	
	/**
	 * Remembered in init so that cleanup only rolls back and restores auto commit on a connection
	 * whose setting this transformer changed.
	 */
	private boolean autoCommitWasEnabled;
	private JDBCPreparedStatement statement;
	/**
	 * Rows added since the last executeBatch; reset to zero after each commit and checked by flush
	 * so an empty batch is not executed.
	 */
	private int batchCount;
	private JDBCConnection connection;
	
	public JDBCUpdateDataRowTransformer(ProcessLogger processLogger, JDBCUpdateTransformerNode transformerNode) {
		super(processLogger);
		this.transformerNode = transformerNode;
	}
	
	@Override
	public void init(IDEExecutionContext ideExecutionContext, DataRowMetaData inputRowMetaData,
			DataRowMetaData outputRowMetaData) throws ScriptExecutionException {
		try {
			connection = (JDBCConnection) ideExecutionContext.openConnection(this, transformerNode.getConnectionNode(ideExecutionContext.getExternalAccessManager().getNodeResolver()));
			
			/* batches are committed manually, so auto commit is switched off here and switched on again in cleanup */
			autoCommitWasEnabled = connection.isAutoCommit();
			if (autoCommitWasEnabled) {
				connection.setAutoCommit(false);
			}
			
			// The prepared text uses plain "?" markers, so bind positions follow the order in
			// which named parameters occur in the statement.
			statement = connection.prepareStatement(this, buildStatementText(ideExecutionContext));
		} catch (IOException | SQLException | InvalidConnectionConfigException ex) {
			throw new ScriptExecutionException(ex);
		} catch (UserAbortedException ex) {
			throw new ScriptExecutionAbortedException(ex);
		}
	}
	
	@Override
	public void transform(InputDataRow input, OutputDataRow output) throws ScriptExecutionException {
		try {
			// Names come back in statement order, duplicates included, so a name used twice
			// occupies two bind positions that both take the same column's value.
			List<VarChar> parameters = JDBCUpdateTransformerNode.parseParameterNames(this.transformerNode.getStatement());
			for (int parameterIndex = 0; parameterIndex < parameters.size(); parameterIndex++) {
				VarChar parameter = parameters.get(parameterIndex);
				
				// Only the first mapping entry with a matching name is used; a name with no entry
				// leaves its position unset.
				for(ParameterColumnContainer parameterColumn : transformerNode.getParameterColumns()) {
					if (!parameterColumn.getParameter().equals(parameter)) {
						continue;
					}
					
					Data data = input.getData(parameterColumn.getColumn().stringValue());
					try {
						this.statement.setData(parameterIndex, data);
					} catch (SQLException e) {
						if (data != null) {
							// Adds the data type and Java value to the message so the failing bind
							// can be identified; a null value rethrows the original exception.
							throw new SQLException("error setting '" + data.getDataType() + "' with value '" + DataUtil.getJavaObject(data) + "'", e);
						} else {
							throw e;
						}
					}
					
					break;
				}
			}
			
			try {
				this.statement.addToBatch();
				// Example: with batch size 100 the 100th, 200th, … row executes and commits the
				// batch, and up to 99 leftover rows wait for flush.
				if (++this.batchCount == transformerNode.getBatchSize().intValue()) {
					executeBatchAndCommit();
					this.batchCount = 0;
				}
			} catch (SQLException ex) {
				throw toException(ex);
			}
		} catch (SQLException e) {
			throw new ScriptExecutionException(e);
		}
		
		// Rows are forwarded as they came in, whether or not the update affected any database row.
		output.writeDirectly(input);
	}
	
	@Override
	public void flush(OutputDataRow outputRow) throws ScriptExecutionException {
		try {
			if (batchCount > 0) {
				executeBatchAndCommit();
			}
			
			statement.close();
		} catch (SQLException e) {
			throw new ScriptExecutionException(e);
		}
	}
	
	@Override
	public void cleanup(@Nullable Throwable t) throws Exception {
		// If auto commit was already off, the transaction is left as it is and no rollback is
		// attempted here.
		if ((this.connection == null) || ! this.autoCommitWasEnabled) {
			return;
		}
		
		try {
			// A non-null throwable means the run failed, so uncommitted batch work is discarded
			// before auto commit is restored.
			if (t != null) {
				this.connection.rollback();
			}
			this.connection.setAutoCommit(true);
		} catch (Exception e) {
			throw toException(e);
		}
	}
	
	private String buildStatementText(IDEExecutionContext ideExecutionContext) {
		String transformerStatement = this.transformerNode.getStatement().stringValue();
		
		// named parameters "?name?" become plain "?" markers
		String placeholderStatement = transformerStatement.replaceAll("\\?[^\\?\n]+\\?", "?");
		// Placeholder substitution runs after the named parameters are reduced to "?", so the
		// placeholder syntax never reaches the parameter parser.
		placeholderStatement = this.transformerNode.getPlaceholderSupport().replace(placeholderStatement, ideExecutionContext.getExternalAccessManager().getNodeResolver(), ideExecutionContext.getDataProvider());
		return placeholderStatement;
	}
		
	private void executeBatchAndCommit() throws SQLException {
		this.statement.executeBatch();
		connection.commit();
	}
	
	/**
	 * Returns the argument unchanged; the generic type keeps the caller's static exception type,
	 * so "throw toException(ex)" rethrows the same exception.
	 */
	private static <E extends Exception> E toException(E e) {
		return e;
	}
}
