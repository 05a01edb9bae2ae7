/*
 * Defines a script task element that runs one SQL statement over a JDBC connection, and that can
 * swap in another statement depending on field values. The statement text and the
 * field-to-statement map are read from XML in the import constructor and written back by
 * doFillXMLElement. Edits from the detail panel go through the edit controller's two registered
 * operations, which update the element and call nodeChanged. At run time doCreateTask returns a
 * Task that picks the statement, passes it through replace with the execution context, opens the
 * element's connection and executes it.
 */
package com.calnolio.common.dom.script.elements.tasks.jdbc;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSection;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.section.AbstractDOMEditController;
import com.calnolio.common.dom.base.section.DOMEditController;
import com.calnolio.common.dom.script.elements.ScriptExecutionContext;
import com.calnolio.common.dom.script.elements.connections.ConnectionElement;
import com.calnolio.common.dom.script.elements.connections.JDBCConnectionElement;
import com.calnolio.common.dom.script.elements.properties.FieldValueElement;
import com.calnolio.common.dom.script.elements.tasks.AbstractConnectionTaskElement;
import com.calnolio.common.dom.script.elements.tasks.Task;
import com.calnolio.common.dom.script.sections.tasks.jdbc.JDBCExecuteStatementElementDPSection;
import com.calnolio.lisa.connections.jdbc.JDBCConnection;
import com.calnolio.lisa.util.interrupt.UserAbortedException;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;
import ln.base_data.other.Symbol;
import ln.base_data.other.UUID;
import ln.base_data.text.TextBlock;
import ln.base_util.Util;
import ln.source.api.ScriptExecutionAbortedException;
import ln.source.api.ScriptExecutionException;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

public class JDBCExecuteStatementElement extends AbstractConnectionTaskElement {

	private String statement;
	/**
	 * Maps each referenced field value element to the statement used instead of the main one; the
	 * LinkedHashMap keeps insertion order, which decides which entry wins when several match.
	 */
	private Map<FieldValueElement, String> dependentStatements = new LinkedHashMap<>();
	/**
	 * Created lazily by getEditController and then reused, so every caller gets the same
	 * controller instance.
	 */
	private DOMEditController editController;

	public JDBCExecuteStatementElement() {
		super();
	}

	public JDBCExecuteStatementElement(DOMImportExportHandler importer, LNElement element) {
		super(importer, element);
		// Entries of the dependent map are only added once the importer resolves the referenced
		// IDs, so the map may still be empty right after construction.
		loadDependentStatements(importer, element);
	}

	public String getStatement() {
		return statement;
	}

	/**
	 * Returns the element's own map rather than a copy, so changes made through it act on the
	 * element directly.
	 */
	Map<FieldValueElement, String> getDependentStatements() {
		return dependentStatements;
	}

	@Override
	@NotNull
	public Data getTypeName() {
		return UIText.DE("SQL-Statement ausführen");
	}

	@Override
	public void validateNode(List<Data> result) {
		// Adds a message for a read-only JDBC connection; connections of any other type pass this
		// check without a message.
		super.validateNode(result);
		ConnectionElement connection = getConnectionElement();
		if (connection instanceof JDBCConnectionElement && ((JDBCConnectionElement) connection).isReadOnly()) {
			result.add(UIText.DE("Die Verbindung erlaubt nur Leseoperationen!"));
		}
	}

	@Override
	public DOMEditController getEditController() {
		if (editController == null) {
			editController = new JDBCExecuteStatementEditController(this);
		}
		return editController;
	}

	@Override
	public DOMDPSection createDOMDPSection(DOMUIContext uiContext, DOMDPSectionModel sectionModel, boolean tabbed,
			DOMGUIController.Mode designMode, DOMGUIController.Options... options) {
		return new JDBCExecuteStatementElementDPSection(uiContext, sectionModel, designMode, options);
	}

	@Override
	protected DOMVersion doGetLeastAvailableElementVersion() {
		return DOMVersion.V8_0;
	}

	@Override
	protected Symbol doGetSymbol() {
		return Symbol.createCascadingSymbol(Symbol.TABLE_16, Symbol.SMALL_PLAY);
	}

	@Override
	protected Task doCreateTask(ProcessLogger logger, ClassLoader taskClassLoader) throws ScriptExecutionException {

		return new Task(logger, this.toString()) {
			@Override
			public void doExecute(ScriptExecutionContext context) throws ScriptExecutionException {
				// The statement is chosen and resolved on each execution, so field values current
				// at that moment decide which text runs.
				String finalStatement = calculateStatementToUse(context);
				try {
					setDebugDetails(TextBlock.safeValueOf("JDBC-Statement: " + finalStatement));
					// The connection comes from the context by the connection element's ID and is
					// cast to JDBCConnection, so the element must refer to a JDBC connection.
					JDBCConnection jdbcConnection = (JDBCConnection) context.openConnection(this,
							getConnectionElement().getElementID());
					jdbcConnection.executeStatement(this, finalStatement);
				} catch (IOException | SQLException e) {
					throw new ScriptExecutionException(e);
				} catch (UserAbortedException e) {
					throw new ScriptExecutionAbortedException(e);
				}
			}

			public String calculateStatementToUse(ScriptExecutionContext context) {
				// Entries are checked in map order and the first field whose value equals the Bool
				// built from isExecuteOnTrue() wins; for example, with that flag true and two
				// entries whose fields hold false and true, the second entry's statement is used.
				for (Map.Entry<FieldValueElement, String> entry : dependentStatements.entrySet()) {
					FieldValueElement fieldValueElement = entry.getKey();
					if (fieldValueElement.getValue().equals(Bool.valueOf(isExecuteOnTrue()))) {
						return replace(entry.getValue(), context);
					}
				}
				// With no dependent entries, or none matching, the main statement is used.
				return replace(statement, context);
			}
		};
	}

	@Override
	protected void doFillXMLElement(LNElement xml) {
		super.doFillXMLElement(xml);
		xml.setAttribute("statement", XMLUtil.toString(statement));

		// Writes one DependentStatement child per map entry, holding the key element's ID and its
		// statement, which is the shape loadDependentStatements reads back.
		for (Map.Entry<FieldValueElement, String> entry : dependentStatements.entrySet()) {
			LNElement statementElement = new LNElement("DependentStatement");
			statementElement.setAttribute("id", XMLUtil.toString(entry.getKey().getElementID()));
			statementElement.setAttribute("statement", XMLUtil.toString(entry.getValue()));
			xml.addChild(statementElement);
		}

	}

	private void loadDependentStatements(DOMImportExportHandler importer, LNElement xml) {
		// The main statement is read here rather than in the super constructor, and is null when
		// the attribute is absent.
		this.statement = XMLUtil.getStringOrNull(xml, "statement");
		List<LNElement> dependantStatements = xml.getChildren("DependentStatement");
		for (LNElement statementElement : dependantStatements) {
			UUID id = XMLUtil.getUUIDOrNull(statementElement, "id");
			String statement = XMLUtil.getString(statementElement, "statement");
			// Each setter runs when the importer resolves the ID to a field value element and only
			// then puts the pair into the map.
			importer.addReferenceSetter(id, new DOMImportExportHandler.DefaultReferenceSetter<FieldValueElement>() {
				@Override
				public void setReference(FieldValueElement reference) {
					dependentStatements.put(reference, statement);
				}
			});
		}
	}

	/**
	 * Registers one operation per editable property under the keys STATEMENT and
	 * ADDITIONAL_STATEMENT.
	 */
	public static class JDBCExecuteStatementEditController
			extends AbstractConnectionTaskElementEditController<JDBCExecuteStatementElement> {

		/**
		 * {@value}.
		 */
		public static final String STATEMENT = "statement";
		/**
		 * {@value}.
		 */
		public static final String ADDITIONAL_STATEMENT = "additionalStatement";

		public JDBCExecuteStatementEditController(JDBCExecuteStatementElement element) {
			super(element);
			registerEditControllerOperation(STATEMENT, new StatementOperation());
			registerEditControllerOperation(ADDITIONAL_STATEMENT, new DependentStatementsOperation());
		}
	}

	private static final class StatementOperation
			extends AbstractDOMEditController.AbstractEditControllerOperation<JDBCExecuteStatementElement, String> {
		@Override
		protected List<String> setValue(DOMUIContext uiContext, JDBCExecuteStatementElement element, String value) {
			// Setting an equal value returns an empty list and skips nodeChanged, so no change is
			// reported.
			if (Util.equals(element.statement, value)) {
				return Collections.emptyList();
			}
			element.statement = value;
			element.nodeChanged(uiContext);
			return Collections.singletonList(JDBCExecuteStatementEditController.STATEMENT);
		}

		@Override
		protected String getValue(DOMUIContext uiContext, JDBCExecuteStatementElement element) {
			return element.getStatement();
		}
	}

	private final static class DependentStatementsOperation extends
			AbstractDOMEditController.AbstractForcedPropertyEditControllerOperation<JDBCExecuteStatementElement, Map<FieldValueElement, String>> {
		@Override
		protected List<String> setValue(DOMUIContext uiContext, JDBCExecuteStatementElement element,
				Map<FieldValueElement, String> value) {
			// The operation expects the very map instance held by the element, already changed in
			// place, so it stores nothing and only reports the change.
			assert element.dependentStatements == value
					: "PanelSQLSyntaxTextArea already set dependentStatements in writeDependentStatementToModel()";
			element.nodeChanged(uiContext);
			return Collections.singletonList(JDBCExecuteStatementEditController.ADDITIONAL_STATEMENT);
		}

		@Override
		protected Map<FieldValueElement, String> getValue(DOMUIContext uiContext, JDBCExecuteStatementElement element) {
			return element.dependentStatements;
		}
	}

}
