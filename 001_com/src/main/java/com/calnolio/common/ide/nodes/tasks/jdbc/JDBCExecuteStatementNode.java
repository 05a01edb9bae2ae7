/*
 * Defines a task node that runs one user-entered SQL statement on a JDBC connection taken from a
 * referenced connection node. The statement lives in the statement field. It is set through
 * StatementPropertyChangeOperation when edited, read from the property map on import, and written
 * back in fillInFurtherAdditionalProperties under PROPERTY_STATEMENT. Before a run,
 * doFurtherValidation rejects read-only connections and checks the placeholders in the raw
 * statement. At run time the Task replaces placeholders, records the final SQL as debug details
 * and executes it.
 */
package com.calnolio.common.ide.nodes.tasks.jdbc;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.editor.develop.completion.AbstractCodeCompletion;
import com.calnolio.common.ide.editor.develop.completion.AutoCompleteSupplierNode;
import com.calnolio.common.ide.editor.develop.completion.StandardCompletion;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.nodes.AbstractPropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.connections.InvalidConnectionConfigException;
import com.calnolio.common.ide.nodes.connections.JDBCConnectionNode;
import com.calnolio.common.ide.nodes.mainclasses.IDEExecutionContext;
import com.calnolio.common.ide.nodes.tasks.AbstractPlaceHolderSupportingConnectionTaskNode;
import com.calnolio.common.ide.nodes.tasks.Task;
import com.calnolio.common.ide.nodes.tasks.parameter.TaskParameterUsage;
import com.calnolio.common.ide.sections.IDEDescriptionTab;
import com.calnolio.common.ide.sections.placeholder.PlaceholderConfigurationTab;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.rowbuilder.EditorRowBuilder;
import com.calnolio.common.ide.sections.tasks.BasicRowBuilderTaskConfigurationTab;
import com.calnolio.common.ide.sections.tasks.advancedconfiguration.AdvancedTaskConfigurationTab;
import com.calnolio.common.ide.sections.tasks.connection.ConnectionReferenceRowBuilder;
import com.calnolio.common.ide.template.IDETemplateManager;
import com.calnolio.common.ide.validation.ValidationResult;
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
import ln.base_data.i18n.UIText;
import ln.base_data.text.TextBlock;
import ln.base_data.text.VarChar;
import ln.base_util.Util;
import ln.modeling.node.NodeID;
import ln.source.api.ScriptExecutionAbortedException;
import ln.source.api.ScriptExecutionException;

import org.jetbrains.annotations.NotNull;

/**
 * This node executes the entered statement within the specified JDBC connection
 */
public class JDBCExecuteStatementNode
		extends
			AbstractPlaceHolderSupportingConnectionTaskNode<JDBCConnectionNode>
		implements
			AutoCompleteSupplierNode {

	/**
	 * A single key ties together the persisted property, the SQL editor row and the change
	 * operation. Renaming it breaks the import of stored nodes.
	 */
	public static final String PROPERTY_STATEMENT = "propStatementKey"; //$NON-NLS-1$
	/**
	 * The static list is shared by all instances. It holds a connection reference row limited to
	 * JDBCConnectionConfig and JDBCConnectionNode, followed by a SQL editor row bound to
	 * PROPERTY_STATEMENT.
	 */
	private static final List<RowBuilder> rowBuilders = Arrays
			.asList(new RowBuilder[]{
					new ConnectionReferenceRowBuilder((DataType) JDBCConnectionConfig.TYPE,
							true, JDBCConnectionNode.class),
					EditorRowBuilder.createSQL(PROPERTY_STATEMENT)});

	/**
	 * Holds the statement text before placeholder replacement. It is VarChar.NIL for a new node
	 * and the stored value for an imported one.
	 */
	private VarChar statement;

	public JDBCExecuteStatementNode(IDEContext context,
			NewNodeConfigurationContainer initialData) {
		super(context, initialData);
		statement = VarChar.NIL;
	}

	public JDBCExecuteStatementNode(ImportHandler handler,
			Map<String, Data> propertyMap) {
		super(handler, propertyMap);
		statement = (VarChar) propertyMap.get(PROPERTY_STATEMENT);
	}

	public static void initEditControllerProperties() {
		AbstractPlaceHolderSupportingConnectionTaskNode.initEditControllerProperties();
		// Registering the operation routes editor changes of PROPERTY_STATEMENT through
		// setStatement.
		IDENodeEditController
				.registerPropertyChangeOperation(new StatementPropertyChangeOperation());
		IDENodeEditController.registerTabMetaInfos(
				IDENodeMetaInfo.NODE_ID_JDBC_EXECUTE_STATEMENT_NODE,
				BasicRowBuilderTaskConfigurationTab.TAB_META_INFO,
				AdvancedTaskConfigurationTab.TAB_META_INFO,
				PlaceholderConfigurationTab.TAB_META_INFO,
				IDEDescriptionTab.TAB_META_INFO);
	}

	@Override
	@NotNull
	public Task createTask(final IDEExecutionContext ctx,
			final ProcessLogger proLogger, ClassLoader scriptClassLoader) {
		return new Task(proLogger, toString()) {

			@Override
			protected void doExecute(IDEExecutionContext ctx)
					throws ScriptExecutionException {
				// Replacement happens before the try block, so any exception it throws is not
				// wrapped by the catches below.
				String statementReplaced = getPlaceholderSupport().replace(
						statement.stringValue(), JDBCExecuteStatementNode.this,
						ctx);

				try {
					// The debug details are set before the connection is opened, so the replaced
					// SQL is already recorded if opening or executing fails.
					setDebugDetails(TextBlock
							.safeValueOf("JDBC-Statement: " + statementReplaced)); //$NON-NLS-1$

					@SuppressWarnings("resource")
					JDBCConnection jdbc = (JDBCConnection) ctx.openConnection(proLogger,
							getConnectionNode(ctx.getExternalAccessManager()
									.getNodeResolver()));

					// The whole replaced text is passed as one statement, with the process logger
					// as the first argument.
					jdbc.executeStatement(proLogger, statementReplaced);

				} catch (SQLException | InvalidConnectionConfigException
						| IOException e) {
					throw new ScriptExecutionException(e);
				} catch (UserAbortedException e) {
					throw new ScriptExecutionAbortedException(e);
				}
			}
		};
	}

	@NotNull
	@Override
	public TaskParameterUsage getTaskParameterUsage(
			@NotNull NodeResolver directNodeAccessResolver) {
		return TaskParameterUsage.INPUT;
	}

	@Override
	public NodeID getNodeMetaInfoID() {
		return IDENodeMetaInfo.NODE_ID_JDBC_EXECUTE_STATEMENT_NODE;
	}

	@NotNull
	@Override
	public List<RowBuilder> getRowBuilderList() {
		return rowBuilders;
	}

	@Override
	public AbstractCodeCompletion generateCodeCompletion(
			IDETemplateManager templateManager, NodeResolver directNodeAccessResolver) {
		// Returns a standard completion that ignores the resolver.
		return new StandardCompletion(templateManager);
	}

	@Override
	protected void doFurtherValidation(ValidationResult validationResult,
			IDEExternalAccessManager externalAccessManager) {
		super.doFurtherValidation(validationResult, externalAccessManager);

		// A null connection node is passed over here, and only an existing read-only connection
		// adds an error.
		JDBCConnectionNode connectionNode = getConnectionNode(externalAccessManager
				.getNodeResolver());
		if (connectionNode != null && connectionNode.isReadOnly().isTrue()) {
			validationResult.error(UIText.DE("Die Verbindung erlaubt nur Leseoperationen!"));  //$NON-NLS-1$
		}
		VarChar statementLocal = statement;
		// The raw statement is checked, so placeholder names are matched against the node's input
		// parameter list before any replacement.
		getPlaceholderSupport().validate(validationResult,
				statementLocal.stringValue(),
				getTaskParameterHandler(externalAccessManager.getNodeResolver())
						.getInputParameterList());
	}

	@Override
	protected void fillInFurtherAdditionalProperties(
			Map<String, Data> propertyMap) {
		super.fillInFurtherAdditionalProperties(propertyMap);
		// Stores the field under the same key the import constructor reads, so a save and import
		// round trip keeps the statement.
		propertyMap.put(PROPERTY_STATEMENT, statement);
	}

	private VarChar getStatement() {
		return statement;
	}

	/**
	 * Uses Util.equals to compare and returns false without assigning when the value is unchanged.
	 * For example, setting the same text twice returns true and then false, which lets the change
	 * operation tell whether anything changed.
	 */
	private boolean setStatement(VarChar type) {
		if (Util.equals(statement, type)) {
			return false;
		}
		statement = type;
		return true;
	}

	/**
	 * Adapts the private getter and setter to the editor's property change mechanism for
	 * PROPERTY_STATEMENT.
	 */
	private static class StatementPropertyChangeOperation
			extends
				AbstractPropertyChangeOperation<JDBCExecuteStatementNode, VarChar> {

		@Override
		protected boolean doSetValue(IDEContext ctx,
				JDBCExecuteStatementNode node, VarChar oldValue, VarChar value) {
			// The old value is not consulted, and the result only reports whether setStatement
			// changed the field.
			return node.setStatement(value);
		}

		@Override
		public String getPropertyName() {
			return PROPERTY_STATEMENT;
		}

		@Override
		public VarChar getValue(IDEContext ctx, JDBCExecuteStatementNode node) {
			return node.getStatement();
		}
	}

}
