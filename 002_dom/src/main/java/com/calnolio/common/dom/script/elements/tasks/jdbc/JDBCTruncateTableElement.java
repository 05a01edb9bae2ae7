/*
 * Defines a script task element that truncates a list of tables over a JDBC connection. The table
 * names are read from a TableNames XML child in the import constructor and written back the same
 * way by doFillXMLElement. The detail panel edits the list through the edit controller's
 * TABLE_NAMES operation, which only signals the change. At run time the task opens the connection
 * once, then resolves each name with replace and truncates the tables in list order.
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
import com.calnolio.common.dom.script.elements.tasks.AbstractConnectionTaskElement;
import com.calnolio.common.dom.script.elements.tasks.Task;
import com.calnolio.common.dom.script.sections.tasks.jdbc.JDBCTruncateTableElementDPSection;
import com.calnolio.lisa.connections.jdbc.JDBCConnection;
import com.calnolio.lisa.util.interrupt.UserAbortedException;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.source.api.ScriptExecutionAbortedException;
import ln.source.api.ScriptExecutionException;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

public class JDBCTruncateTableElement extends AbstractConnectionTaskElement {

	/**
	 * Raw table names as entered; they are resolved against the execution context only when the
	 * task runs.
	 */
	private List<String> tableNames = new ArrayList<>();
	private DOMEditController editController;

	public JDBCTruncateTableElement() {
		super();
	}

	public JDBCTruncateTableElement(DOMImportExportHandler importer, LNElement element) {
		super(importer, element);
		// The names are read after the super constructor has handled the common connection task
		// data.
		loadTableNames(element);
	}

	@Override
	@NotNull
	public Data getTypeName() {
		return UIText.DE("SQL-Tabelle leeren");
	}

	/**
	 * Returns the element's own list rather than a copy, so the detail panel's edits change the
	 * element directly.
	 */
	public List<String> getTableNameList() {
		return tableNames;
	}

	@Override
	public DOMEditController getEditController() {
		// Created lazily on first request and then reused for every caller.
		if (editController == null) {
			editController = new JDBCTruncateTableEditController(this);
		}
		return editController;
	}

	@Override
	public DOMDPSection createDOMDPSection(DOMUIContext uiContext, DOMDPSectionModel sectionModel, boolean tabbed,
			DOMGUIController.Mode designMode, DOMGUIController.Options... options) {
		return new JDBCTruncateTableElementDPSection(uiContext, sectionModel, designMode, options);
	}

	@Override
	protected DOMVersion doGetLeastAvailableElementVersion() {
		return DOMVersion.V8_0;
	}

	@Override
	protected Symbol doGetSymbol() {
		return Symbol.createCascadingSymbol(Symbol.TABLE_16, Symbol.SMALL_EMPTY);
	}

	@Override
	protected Task doCreateTask(ProcessLogger logger, ClassLoader taskClassLoader) throws ScriptExecutionException {
		return new Task(logger, this.toString()) {
			@Override
			public void doExecute(ScriptExecutionContext context) throws ScriptExecutionException {
				try {
					// The connection is opened once before the loop; with an empty list it is
					// still opened but nothing is truncated.
					JDBCConnection jdbcConnection = (JDBCConnection) context.openConnection(this,
							getConnectionElement().getElementID());

					// Tables are truncated one by one in list order; an exception on one name
					// stops the loop, so later tables are left untouched while earlier ones stay
					// truncated.
					for (String simpleTableName : tableNames) {
						String tableName = replace(simpleTableName, context);
						jdbcConnection.truncateTable(this, tableName);
					}
				} catch (IOException | SQLException e) {
					throw new ScriptExecutionException(e);
				} catch (UserAbortedException e) {
					throw new ScriptExecutionAbortedException(e);
				}
			}
		};
	}

	@Override
	protected void doFillXMLElement(LNElement element) {
		super.doFillXMLElement(element);
		// The TableNames wrapper is always written, even with no names, with one TableName child
		// per entry carrying the name attribute.
		LNElement tableNodesXMLElement = new LNElement("TableNames");
		element.addChild(tableNodesXMLElement);

		for (String sourceName : tableNames) {
			LNElement tableXMLElement = new LNElement("TableName");
			tableXMLElement.setAttribute("name", XMLUtil.toString(sourceName));
			tableNodesXMLElement.addChild(tableXMLElement);
		}

	}

	@Override
	public void validateNode(List<Data> result) {
		super.validateNode(result);
		ConnectionElement connection = getConnectionElement();
		// Only read-only JDBC connections produce a message; other connection types pass without
		// one.
		if (connection instanceof JDBCConnectionElement && ((JDBCConnectionElement) connection).isReadOnly()) {
			result.add(UIText.DE("Die Verbindung erlaubt nur Leseoperationen!"));
		}
	}

	private void loadTableNames(LNElement element) {
		// Every child of TableNames is read, whatever its tag, and each one's name attribute is
		// appended, so list order follows document order.
		LNElement tablesElement = element.getChild("TableNames");
		List<LNElement> children = tablesElement.getChildren();
		for (LNElement tableElement : children) {
			String tableName = XMLUtil.getString(tableElement, "name");
			this.tableNames.add(tableName);
		}
	}

	public static class JDBCTruncateTableEditController
			extends AbstractConnectionTaskElementEditController<JDBCTruncateTableElement> {

		/**
		 * {@value}.
		 */
		public static final String TABLE_NAMES = "tableNames";

		public JDBCTruncateTableEditController(JDBCTruncateTableElement element) {
			super(element);
			// The single operation is registered under TABLE_NAMES, the key the detail panel uses
			// to reach the list.
			registerEditControllerOperation(TABLE_NAMES, new TableNamesOperation());
		}
	}

	private static class TableNamesOperation
			extends AbstractDOMEditController.AbstractForcedPropertyEditControllerOperation<JDBCTruncateTableElement, List<String>> {

		@Override
		protected List<String> setValue(DOMUIContext uiContext, JDBCTruncateTableElement element, List<String> value) {
			// The passed value is not stored: getValue hands out the element's own list, which is
			// edited in place, so this only calls nodeChanged and reports the property as changed.
			element.nodeChanged(uiContext);
			return Collections.singletonList(JDBCTruncateTableEditController.TABLE_NAMES);
		}

		@Override
		protected List<String> getValue(DOMUIContext uiContext, JDBCTruncateTableElement element) {
			return element.getTableNameList();
		}
	}

}
