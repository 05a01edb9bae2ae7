/*
 * Defines a script task that creates a database table over a JDBC connection. Its columns come
 * either from the element's own list of column configurations or from a referenced table
 * definition node. Execution always reads the local dataColumns list; choosing a definition or a
 * change notification from it rewrites that list, and deleting the definition clears it.
 * validateNode checks for columns, SQL-compatible types, a table name and a connection that is not
 * read-only. doCreateTask builds the runtime Task, which opens the connection, optionally drops an
 * existing table, creates the table and, in definition mode, its indices; the element is saved as
 * XML and restores the definition reference through the import handler.
 */
package com.calnolio.common.dom.script.elements.tasks.jdbc;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSection;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.node.DOMNode;
import com.calnolio.common.dom.base.node.DOMNodeListener;
import com.calnolio.common.dom.base.section.AbstractDOMEditController;
import com.calnolio.common.dom.base.section.DOMEditController;
import com.calnolio.common.dom.script.elements.ScriptExecutionContext;
import com.calnolio.common.dom.script.elements.connections.ConnectionElement;
import com.calnolio.common.dom.script.elements.connections.JDBCConnectionElement;
import com.calnolio.common.dom.script.elements.datamodel.jdbc.JDBCDataModelTableElement;
import com.calnolio.common.dom.script.elements.properties.ColumnConfiguration;
import com.calnolio.common.dom.script.elements.properties.FieldValueElement;
import com.calnolio.common.dom.script.elements.tasks.AbstractConnectionTaskElement;
import com.calnolio.common.dom.script.elements.tasks.Task;
import com.calnolio.common.dom.script.sections.tasks.jdbc.JDBCCreateTableElementDPSection;
import com.calnolio.lisa.connections.jdbc.JDBCConnection;
import com.calnolio.lisa.datawrapper.data.DataColumn;
import com.calnolio.lisa.util.interrupt.UserAbortedException;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.InvalidDataException;
import ln.base_data.JDBCCapableDataType;
import ln.base_data.JDBCTypeFactory;
import ln.base_data.i18n.UIText;
import ln.base_data.jdbc.impl.VendorIndependentJDBCTypeFactory;
import ln.base_data.other.Symbol;
import ln.base_data.other.UUID;
import ln.base_data.other.UserDefinedDataType;
import ln.base_util.StringUtil;
import ln.base_util.Util;
import ln.source.api.ScriptExecutionAbortedException;
import ln.source.api.ScriptExecutionException;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

/**
 * Diese Task erzeugt eine neue Tabelle in einer Datenbank. Wahlweise werden die Spaltendaten direkt in der Task angegeben
 * oder ein globale Spaltenformat verwendet. Unter anderem kann auch ausgewählt werden, ob bereits existierende Tabellen
 * mit demselben Namen gelöscht werden sollen.
 *
 * @see ColumnConfiguration
 * @see JDBCDataModelTableElement
 *
 */
public class JDBCCreateTableElement extends AbstractConnectionTaskElement {

	/**
	 * Unresolved table name; it is passed through replace against the execution context only when
	 * the task runs.
	 */
	private String tableName;
	private boolean deleteIfExists = false;
	/**
	 * Column configurations the table is created from; in definition mode setGlobalColumnFormat
	 * and subjectChanged fill it with the definition's columns, and nodeKilled clears it.
	 */
	private List<ColumnConfiguration> dataColumns;
	private boolean useGlobalFormat = false;
	/**
	 * Referenced table definition; null when none is chosen or after the referenced node was
	 * deleted.
	 */
	private JDBCDataModelTableElement globalColumnFormat = null;

	/**
	 * Created on the first getEditController call and reused afterwards.
	 */
	private DOMEditController editController;

	/** Standardkonstruktor */
	public JDBCCreateTableElement() {
		super();
		// The list must exist before any editing adds columns to it.
		this.dataColumns = new ArrayList<ColumnConfiguration>();
	}

	/**
	 * Erlaubt das Laden des Elements aus einem XML-Dokument.
	 *
	 * @param handler
	 *            der umgebende Importer
	 * @param element
	 *            das umgebende XML-Element
	 */
	public JDBCCreateTableElement(DOMImportExportHandler handler, LNElement element) {
		super(handler, element);
		// Created before loadFromElement, which appends the columns read from XML to this list.
		this.dataColumns = new ArrayList<ColumnConfiguration>();
		loadFromElement(handler, element);
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(DOMUIContext context, String tableName) {
		// Equal values return early, so nodeChanged fires only on a real change; the other setters
		// follow the same rule.
		if (Util.equals(this.tableName, tableName)) {
			return;
		}
		this.tableName = tableName;
		nodeChanged(context);
	}

	public List<ColumnConfiguration> getDataColumnList() {
		return dataColumns;
	}

	public boolean isDeleteIfExists() {
		return deleteIfExists;
	}

	public void setDeleteIfExists(DOMUIContext context, boolean deleteIfExists) {
		if (this.deleteIfExists == deleteIfExists) {
			return;
		}
		this.deleteIfExists = deleteIfExists;
		nodeChanged(context);
	}

	public boolean isUseGlobalFormat() {
		return useGlobalFormat;
	}

	public void setUseGlobalFormat(DOMUIContext context, boolean useGlobalFormat) {
		if (this.useGlobalFormat == useGlobalFormat) {
			return;
		}
		this.useGlobalFormat = useGlobalFormat;
		nodeChanged(context);
	}

	public JDBCDataModelTableElement getGlobalColumnFormat() {
		return globalColumnFormat;
	}

	public final void setGlobalColumnFormat(DOMExecutionContext context, JDBCDataModelTableElement globalColumnFormat) {
		if (Util.equals(this.globalColumnFormat, globalColumnFormat)) {
			return;
		}
		this.globalColumnFormat = globalColumnFormat;
		// A null definition leaves the current columns in place; a non-null one replaces them with
		// the configurations from its column metadata.
		if (globalColumnFormat != null) {
			dataColumns.clear();
			dataColumns.addAll(globalColumnFormat.getColumnMetaData().getColumnList());
		}
		nodeChanged(context);
	}

	@NotNull
	@Override
	public Data getTypeName() {
		return UIText.DE("SQL-Tabelle erzeugen");
	}

	@Override
	public void validateNode(List<Data> messages) {
		super.validateNode(messages);
		// In definition mode the checks run on the definition's own data columns, not on
		// dataColumns.
		if (useGlobalFormat) {
			if (globalColumnFormat == null) {
				messages.add(UIText.DE("Bitte w\u00e4hlen Sie eine Tabellendefinition aus!"));
			}
			else if (globalColumnFormat.getDataColumns().isEmpty()) {
				messages.add(UIText.DE("Das gew\u00e4hlte globale Spaltenformat enth\u00e4lt keine Spalten!"));
			}
			else {
				// These flags make each kind of problem appear at most once: two unnamed columns
				// still produce a single message.
				boolean wrongNamePresent = false;
				boolean wrongDataTypePresent = false;
				VendorIndependentJDBCTypeFactory jdbcTypeFactory = new VendorIndependentJDBCTypeFactory();
				for (DataColumn column : globalColumnFormat.getDataColumns()) {
					UserDefinedDataType dataType = column.getDataType();
					if (!wrongNamePresent && StringUtil.isEmpty(column.getColumnName())) {
						messages.add(UIText
								.DE("Die gew\u00e4hlte Tabellendefiniton enth\u00e4lt Spalten ohne Namen. Bitte geben Sie jeder Spalte einen Namen!"));
						wrongNamePresent = true;
					}
					// Once an incompatible type has been reported, the flag skips the
					// compatibility test for the remaining columns.
					if (!wrongDataTypePresent && !isSqlCompatible(messages, jdbcTypeFactory, dataType)) {
						messages.add(UIText
								.DE("Die gew\u00e4hlte Tabellendefinition enth\u00e4lt Datentypen, die nicht SQL-kompatibel sind. Bitte w\u00e4hlen Sie eine Tabellendefinition, die nur SQL-kompatible Datentypen verwendet!"));
						wrongDataTypePresent = true;
					}
				}
			}
		}
		else if (dataColumns.isEmpty()) {
			messages.add(UIText.DE("Bitte geben Sie die zu erzeugenden Spalten ein!"));
		}
		else {
			VendorIndependentJDBCTypeFactory jdbcTypeFactory = new VendorIndependentJDBCTypeFactory();
			boolean sqlCompatibleColumns = true;
			// The loop stops at the first incompatible column, so one message is added however
			// many columns fail.
			for (ColumnConfiguration config : dataColumns) {
				UserDefinedDataType dataType = config.getDataTypeBuilder().getDataType();
				if (!isSqlCompatible(messages, jdbcTypeFactory, dataType)) {
					sqlCompatibleColumns = false;
					break;
				}
			}
			if (!sqlCompatibleColumns) {
				messages.add(UIText.DE("Bitte w\u00e4hlen Sie nur Datentypen, die SQL-kompatibel sind!"));
			}
		}

		// The table name is required in both modes.
		if (StringUtil.isEmpty(tableName)) {
			messages.add(UIText.DE("Bitte geben Sie eine Tabelle an!"));
		}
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

	@Override
	public void register(Set<DOMNodeListener.Subject> subjects) {
		super.register(subjects);
		// Adds the definition among the subjects, the counterpart of the globalColumnFormat check
		// in subjectChanged.
		subjects.add(globalColumnFormat);
		for (ColumnConfiguration config : dataColumns) {
			config.register(subjects);
		}
	}

	@Override
	public void subjectChanged(DOMExecutionContext context, DOMNodeListener.Subject subject) {
		super.subjectChanged(context, subject);
		// A change of the referenced definition copies its current columns again and schedules
		// revalidation of this node, since the new column set may be empty or contain incompatible
		// types.
		if (Util.equals(subject, globalColumnFormat)) {
			// aktualisiert die Spaltendefinitionen
			dataColumns.clear();
			dataColumns.addAll(globalColumnFormat.getColumnMetaData().getColumnList());

			context.getNodeValidationManager().scheduleValidation(this);
		}
		// Every column configuration is told about the change, including those just copied from
		// the definition.
		for (ColumnConfiguration config : dataColumns) {
			config.subjectChanged(subject);
		}
	}

	@Override
	public void nodeKilled(DOMExecutionContext context, AbstractDOMNode killedNode, AbstractDOMNode parent) {
		super.nodeKilled(context, killedNode, parent);
		// Deleting the referenced format empties the column list and clears the reference field;
		// validation then reports the missing format.
		if (Util.equals(killedNode, globalColumnFormat)) {
			// entfernt die Spalten des gelöschten Spaltenformats
			dataColumns.clear();
			globalColumnFormat = null;
		}
		// Remaining columns are informed of each deleted node; after the definition itself is
		// deleted the list is empty, so none are.
		for (ColumnConfiguration config : dataColumns) {
			config.nodeKilled(killedNode);
		}
	}

	@Override
	public DOMEditController getEditController() {
		// Lazy creation gives one controller per element.
		if (editController == null) {
			editController = new JDBCCreateElementEditController(this);
		}
		return editController;
	}

	@Override
	public DOMDPSection createDOMDPSection(DOMUIContext context, DOMDPSectionModel detailPanelController, boolean tabbed,
			DOMGUIController.Mode mode, DOMGUIController.Options... options) {
		return new JDBCCreateTableElementDPSection(context, detailPanelController, mode, options);
	}

	@Override
	protected DOMVersion doGetLeastAvailableElementVersion() {
		return DOMVersion.V2013_10;
	}

	@Override
	protected Symbol doGetSymbol() {
		return Symbol.createCascadingSymbol(new Symbol[] { Symbol.TABLE_16, Symbol.SMALL_NEW_16 });
	}

	@Override
	protected Task doCreateTask(ProcessLogger logger, ClassLoader classLoader) throws ScriptExecutionException {
		return new Task(logger, toString()) {
			@Override
			public void doExecute(ScriptExecutionContext context) throws ScriptExecutionException {
				// The table name is resolved once and the same result is used for the existence
				// check, drop, create and index steps.
				String resolvedTableName = replace(tableName, context);
				try {
					JDBCConnectionElement connectionElement = (JDBCConnectionElement) getConnectionElement();
					JDBCConnection connection = (JDBCConnection) context.openConnection(this, connectionElement.getElementID());
					// The existence check makes the drop conditional, so a missing table is no
					// error; the connection's FieldValueElement must be present first, or the task
					// ends asking to check the connection data.
					if (deleteIfExists) {
						FieldValueElement jdbcElement = connectionElement.getConnectionElement();
						if (jdbcElement == null) {
							throw new ScriptExecutionException(UIText.DE("Bitte pr\u00fcfen Sie die Verbindungsinformation!"));
						}
						if (connection.tableExists(resolvedTableName)) {
							connection.dropTable(this, resolvedTableName);
						}
					}
					// A DataColumn is built from each configuration when the task executes, so the
					// table follows the column list as it stands then, not when doCreateTask ran.
					List<DataColumn> columns = new ArrayList<DataColumn>();
					for (ColumnConfiguration config : dataColumns) {
						DataColumn metaColumn = config.createDataColumn();
						columns.add(metaColumn);
					}
					connection.createTable(this, resolvedTableName, columns);
					// Only definition mode adds indices, taken from the definition; inline columns
					// get no index step.
					if (useGlobalFormat) {
						globalColumnFormat.createTableIndices(this, connection, resolvedTableName);
					}
				}
				catch (IOException | SQLException ex) {
					throw new ScriptExecutionException(ex);
				}
				catch (UserAbortedException e) {
					throw new ScriptExecutionAbortedException(e);
				}
			}
		};
	}

	@Override
	protected void doFillXMLElement(LNElement elem) {
		super.doFillXMLElement(elem);
		// These attribute names must match those read back in loadFromElement.
		elem.setAttribute("tableName", XMLUtil.toString(tableName));
		elem.setAttribute("deleteIfExists", XMLUtil.toString(deleteIfExists));
		elem.setAttribute("useGlobalFormat", XMLUtil.toString(useGlobalFormat));
		// Only the definition's element ID is stored; loadFromElement resolves it back to the
		// node.
		if (globalColumnFormat != null) {
			elem.setAttribute("globalColumnFormatID", XMLUtil.toString(globalColumnFormat.getElementID()));
		}
		// The DataColumns child is written even when the list is empty, and loadFromElement reads
		// it without a null check.
		LNElement columnsElem = new LNElement("DataColumns");
		elem.addChild(columnsElem);
		for (ColumnConfiguration config : dataColumns) {
			LNElement child = config.getLNXMLElement("DataColumn");
			columnsElem.addChild(child);
		}
	}

	private void loadFromElement(DOMImportExportHandler handler, LNElement element) {
		tableName = XMLUtil.getStringOrNull(element, "tableName");
		deleteIfExists = XMLUtil.getBoolean(element, "deleteIfExists", false);
		useGlobalFormat = XMLUtil.getBoolean(element, "useGlobalFormat", false);
		// The reference is restored only in definition mode, although doFillXMLElement writes the
		// ID whenever a definition is set.
		if (useGlobalFormat) {
			UUID globalColFormatID = XMLUtil.getUUIDOrNull(element, "globalColumnFormatID");
			if (globalColFormatID != null) {
				// The node is not looked up here; the handler calls this setter with the node for
				// the ID, and setGlobalColumnFormat then replaces the columns loaded below with
				// the definition's, since globalColumnFormat is still null.
				handler.addReferenceSetter(globalColFormatID, new DOMImportExportHandler.DefaultReferenceSetter() {
					@Override
					public void setReference(DOMNode node) {
						setGlobalColumnFormat(handler.getDOMExecutionContext(), (JDBCDataModelTableElement) node);
					}
				});
			}
		}
		LNElement columnsElem = element.getChild("DataColumns");
		List<LNElement> columnElements = columnsElem.getChildren("DataColumn");
		for (LNElement columnElem : columnElements) {
			ColumnConfiguration config = new ColumnConfiguration(handler, columnElem);
			dataColumns.add(config);
		}
	}

	/**
	 * Returns true only when the base type is JDBC-capable and building a JDBC type from the user
	 * type's constraints with the given factory does not throw InvalidDataException.
	 */
	private boolean isSqlCompatible(List<Data> messages, JDBCTypeFactory jdbcTypeFactory, UserDefinedDataType dataType) {
		DataType plainDataType = dataType.getBaseDataType();
		if (plainDataType instanceof JDBCCapableDataType) {
			try {
				((JDBCCapableDataType) plainDataType).createJDBCType(dataType.getConstraints(), jdbcTypeFactory);
			}
			catch (InvalidDataException ex) {
				return false;
			}
		}
		else {
			return false;
		}
		return true;
	}

	/**
	 * Dieser Edit-Controller erlaubt das Bearbeiten der Eigenschaften der Task.
	 */
	public static class JDBCCreateElementEditController extends AbstractConnectionTaskElementEditController<JDBCCreateTableElement> {

		/**
		 * Unter diesem Schlüssel wird der Tabellen-Name bearbeitet.
		 */
		public static final String TABLE_NAME = "tableName";
		/**
		 * Unter diesem Schlüssel wird die Einstellung "Tabelle ggf. löschen aktiv" bearbeitet.
		 */
		public static final String DELETE_IF_EXISTS = "deleteIfExists";
		/**
		 * Unter diesem Schlüssel wird die Einstellung "Globales Spaltenformat aktiv" bearbeitet.
		 */
		public static final String USE_GLOBAl_FORMAT = "useGlobalFormat";
		/**
		 * Unter diesem Schlüssel wird das globale Spaltenformat bearbeitet.
		 */
		public static final String GLOBAL_FORMAT = "globalFormat";
		/**
		 * Unter diesem Schlüssel wird die Liste der zu erzeugenden Spalten bearbeitet.
		 */
		public static final String DATA_COLUMNS = "dataColumns";

		/**
		 * Registers one operation per key; each operation's setValue returns the keys whose values
		 * it changed.
		 */
		public JDBCCreateElementEditController(JDBCCreateTableElement dataModel) {
			super(dataModel);
			registerEditControllerOperation(TABLE_NAME, new TableNameOperation());
			registerEditControllerOperation(USE_GLOBAl_FORMAT, new UseGlobalFormatOperation());
			registerEditControllerOperation(GLOBAL_FORMAT, new GlobalColumnFormatOperation());
			registerEditControllerOperation(DATA_COLUMNS, new DataColumnsOperation());
			registerEditControllerOperation(DELETE_IF_EXISTS, new DeleteIfExistsOperation());
		}

	}

	private static class TableNameOperation extends AbstractDOMEditController.AbstractEditControllerOperation<JDBCCreateTableElement, String> {

		@Override
		protected List<String> setValue(DOMUIContext context, JDBCCreateTableElement element, String value) {
			element.setTableName(context, value);
			return Collections.singletonList(JDBCCreateElementEditController.TABLE_NAME);
		}

		@Override
		protected String getValue(DOMUIContext context, JDBCCreateTableElement element) {
			return element.getTableName();
		}
	}

	private static class DeleteIfExistsOperation extends AbstractDOMEditController.AbstractEditControllerOperation<JDBCCreateTableElement, Boolean> {

		@Override
		protected List<String> setValue(DOMUIContext context, JDBCCreateTableElement element, Boolean value) {
			element.setDeleteIfExists(context, value);
			return Collections.singletonList(JDBCCreateElementEditController.DELETE_IF_EXISTS);
		}

		@Override
		protected Boolean getValue(DOMUIContext context, JDBCCreateTableElement element) {
			return element.isDeleteIfExists();
		}
	}

	private static class UseGlobalFormatOperation extends AbstractDOMEditController.AbstractEditControllerOperation<JDBCCreateTableElement, Boolean> {

		@Override
		protected List<String> setValue(DOMUIContext context, JDBCCreateTableElement element, Boolean value) {
			element.setUseGlobalFormat(context, value);
			return Collections.singletonList(JDBCCreateElementEditController.USE_GLOBAl_FORMAT);
		}

		@Override
		protected Boolean getValue(DOMUIContext context, JDBCCreateTableElement element) {
			return element.isUseGlobalFormat();
		}
	}

	private static class GlobalColumnFormatOperation extends AbstractDOMEditController.AbstractEditControllerOperation<JDBCCreateTableElement, JDBCDataModelTableElement> {

		@Override
		protected List<String> setValue(DOMUIContext context, JDBCCreateTableElement element, JDBCDataModelTableElement value) {
			element.setGlobalColumnFormat(context, value);
			// Both keys are reported because setGlobalColumnFormat also rewrites the column list.
			return Arrays.asList(JDBCCreateElementEditController.GLOBAL_FORMAT, JDBCCreateElementEditController.DATA_COLUMNS);
		}

		@Override
		protected JDBCDataModelTableElement getValue(DOMUIContext context, JDBCCreateTableElement element) {
			return element.getGlobalColumnFormat();
		}
	}

	private static class DataColumnsOperation
			extends AbstractDOMEditController.AbstractForcedPropertyEditControllerOperation<JDBCCreateTableElement, List<ColumnConfiguration>> {

		@Override
		protected List<String> setValue(DOMUIContext context, JDBCCreateTableElement element, List<ColumnConfiguration> value) {
			// The value is ignored: getValue hands out the element's live column list, so edits
			// already act on it and only the change notification remains.
			element.nodeChanged(context);
			return Collections.singletonList(JDBCCreateElementEditController.DATA_COLUMNS);
		}

		@Override
		protected List<ColumnConfiguration> getValue(DOMUIContext context, JDBCCreateTableElement element) {
			return element.getDataColumnList();
		}
	}

}
