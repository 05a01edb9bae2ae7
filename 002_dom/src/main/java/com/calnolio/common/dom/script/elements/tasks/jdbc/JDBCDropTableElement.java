/*
 * Defines a script task that drops database tables over a JDBC connection, taking the table names
 * from the delete list kept by its superclass. At run time each name is passed through replace and
 * dropped. With error suppression a table is dropped only if it exists; otherwise dropTable is
 * called for every name. validateNode adds a read-only check on the connection to the inherited
 * checks.
 */
package com.calnolio.common.dom.script.elements.tasks.jdbc;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSection;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.section.DOMEditController;
import com.calnolio.common.dom.script.elements.ScriptExecutionContext;
import com.calnolio.common.dom.script.elements.connections.ConnectionElement;
import com.calnolio.common.dom.script.elements.connections.JDBCConnectionElement;
import com.calnolio.common.dom.script.elements.properties.FieldValueElement;
import com.calnolio.common.dom.script.elements.tasks.Task;
import com.calnolio.common.dom.script.sections.tasks.AbstractDeleteElementTaskElement;
import com.calnolio.common.dom.script.sections.tasks.jdbc.JDBCDropTableElementDPSection;
import com.calnolio.lisa.connections.jdbc.JDBCConnection;
import com.calnolio.lisa.util.interrupt.UserAbortedException;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.source.api.ScriptExecutionAbortedException;
import ln.source.api.ScriptExecutionException;
import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;

/**
 * This Task deletes tables inside a JDBC database.
 *
 */
public class JDBCDropTableElement extends AbstractDeleteElementTaskElement {

	/**
	 * Created on the first getEditController call and reused afterwards.
	 */
	private DOMEditController editController;

	/** Standardkonstruktor */
	public JDBCDropTableElement() {
		super();
	}

	/**
	 * Erlaubt das Laden des Elements aus einem XML-Dokument.
	 *
	 * @param handler
	 *            der umgebende Importer
	 * @param element
	 *            das umgebende XML-Element
	 */
	public JDBCDropTableElement(DOMImportExportHandler handler, LNElement element) {
		super(handler, element);
	}

	@NotNull
	@Override
	public Data getTypeName() {
		return UIText.DE("SQL-Tabelle l\u00f6schen");
	}

	@Override
	public DOMEditController getEditController() {
		if (editController == null) {
			// Uses the generic controller for delete tasks, typed to this element.
			editController = new DeleteElementEditController<JDBCDropTableElement>(this);
		}
		return editController;
	}

	@Override
	public DOMDPSection createDOMDPSection(DOMUIContext context, DOMDPSectionModel detailPanelController, boolean tabbed,
			DOMGUIController.Mode mode, DOMGUIController.Options... options) {
		return new JDBCDropTableElementDPSection(context, detailPanelController, mode, options);
	}

	@Override
	protected DOMVersion doGetLeastAvailableElementVersion() {
		return DOMVersion.V8_0;
	}

	@Override
	protected Symbol doGetSymbol() {
		return Symbol.createCascadingSymbol(new Symbol[] { Symbol.TABLE_16, Symbol.SMALL_DELETE_16 });
	}

	@Override
	protected Task doCreateTask(ProcessLogger logger, ClassLoader classLoader) throws ScriptExecutionException {
		return new Task(logger, toString()) {
			@Override
			public void doExecute(ScriptExecutionContext context) throws ScriptExecutionException {
				try {
					JDBCConnectionElement jdbcElement = (JDBCConnectionElement) getConnectionElement();
					JDBCConnection connection = (JDBCConnection) context.openConnection(this, jdbcElement.getElementID());
					// Names are processed in list order, and an exception on one name ends the
					// loop, leaving later tables untouched.
					for (String path : getElementsToDeleteList()) {
						String resolvedPath = replace(path, context);
						// With suppressed errors a missing table is skipped through the existence
						// check, but a missing FieldValueElement on the connection still ends the
						// task with a message.
						if (isSuppressErrors()) {
							FieldValueElement fve = jdbcElement.getConnectionElement();
							if (fve == null) {
								throw new ScriptExecutionException(UIText.DE("Bitte pr\u00fcfen Sie die Verbindungsinformation!"));
							}
							if (connection.tableExists(resolvedPath)) {
								connection.dropTable(this, resolvedPath);
							}
						}
						else {
							// Without suppression the drop is attempted for every name, so any
							// exception from dropTable stops the task.
							connection.dropTable(this, resolvedPath);
						}
					}
				}
				catch (IOException ex) {
					throw new ScriptExecutionException(ex);
				}
				catch (SQLException ex) {
					throw new ScriptExecutionException(ex);
				}
				catch (UserAbortedException e) {
					throw new ScriptExecutionAbortedException(e);
				}
			}
		};
	}

	@Override
	public void validateNode(List<Data> messages) {
		super.validateNode(messages);
		ConnectionElement connection = getConnectionElement();
		// A null connection or one that is not a JDBC connection element fails instanceof and adds
		// no message here.
		if (connection instanceof JDBCConnectionElement) {
			JDBCConnectionElement jdbcConnection = (JDBCConnectionElement) connection;
			if (jdbcConnection.isReadOnly()) {
				messages.add(UIText.DE("Die Verbindung erlaubt nur Leseoperationen!"));
			}
		}
	}
}
