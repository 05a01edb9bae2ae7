/*
 * Supplies a pipeline with one output row for each column that the configured JDBC connection
 * reports for a chosen table, using the fixed layout from JDBCConstants.META_DATA_COLUMNS. The
 * element's own state is the table name. It is read from the "tableName" XML attribute when
 * loading, written back in doFillXMLElement, and edited through a TableNameOperation registered
 * under TABLE_NAME by the inner EditController. At run time, createDataRowProvider returns a
 * provider whose init must run before start. init opens the connection, builds the database config
 * and fetches the column result set, and start copies that result set into the output and closes
 * it.
 */
package com.calnolio.common.dom.script.elements.providers;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSection;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.section.AbstractDOMEditController;
import com.calnolio.common.dom.base.section.DOMEditController;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.common.dom.script.elements.ColumnMetaData;
import com.calnolio.common.dom.script.elements.ScriptExecutionContext;
import com.calnolio.common.dom.script.elements.connections.AbstractJDBCConnectionElement;
import com.calnolio.common.dom.script.elements.tasks.jdbc.JDBCSupport;
import com.calnolio.common.dom.script.elements.tasks.pipeline.PipelineEntryElement;
import com.calnolio.common.dom.script.sections.pipeline.providers.JDBCColumnMetaInfoProviderElementDPSection;
import com.calnolio.common.dom.script.util.DOMVariableDataProvider;
import com.calnolio.lisa.connections.jdbc.JDBCConnection;
import com.calnolio.lisa.connections.jdbc.JDBCConstants;
import com.calnolio.lisa.connections.jdbc.JDBCResultSet;
import com.calnolio.lisa.datawrapper.data.DataRowMetaData;
import com.calnolio.lisa.datawrapper.data.OutputDataRow;
import com.calnolio.lisa.jdbc.JDBCDatabaseConfig;
import com.calnolio.lisa.util.ValidationException;
import com.calnolio.lisa.util.interrupt.UserAbortedException;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_util.Util;
import ln.source.api.ScriptExecutionAbortedException;
import ln.source.api.ScriptExecutionException;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

/**
 * Connection-bound provider element restricted to JDBC connection elements by its type argument;
 * the output columns do not depend on the table chosen.
 */
public class JDBCColumnMetaInfoProviderElement extends AbstractConnectionProviderElement<AbstractJDBCConnectionElement> {
	/**
	 * Entry used to create a new node of this class, with a German label and the same cascading
	 * icon combination that doGetSymbol builds.
	 */
	public static final DOMUserActions.NewNodeConfiguration NEW_NODE_CONFIGURATION = new DOMUserActions.NewNodeConfiguration<JDBCColumnMetaInfoProviderElement>(
			JDBCColumnMetaInfoProviderElement.class, UIText.DE("Spalteninformationen"), Symbol.createCascadingSymbol(Symbol.PROPERTIES_16, Symbol.SMALL_NEW_16));

	/**
	 * Static and shared by every instance, because the column-metadata layout is the same whatever
	 * table is queried; getOutputMetaData hands out this one object.
	 */
	private static final ColumnMetaData columnMetaData = new ColumnMetaData(JDBCConstants.META_DATA_COLUMNS);
	/**
	 * Bound to this element at construction, so the inner EditController's TABLE_NAME operation
	 * always edits this instance.
	 */
	private final DOMEditController editController = new EditController(this);
	/**
	 * Null until set: a new element built with the default constructor has no table, and loading
	 * leaves it null when the XML has no "tableName" attribute.
	 */
	private String tableName;

	/**
	 * Creates a new JDBCColumnMetaInfoProviderElement object.
	 */
	public JDBCColumnMetaInfoProviderElement() {
		// FIXED output matches the static column layout returned by getOutputMetaData.
		super(PipelineEntryElement.OutputType.FIXED);
	}

	/**
	 * Creates the element from its XML form.
	 */
	public JDBCColumnMetaInfoProviderElement(DOMImportExportHandler importExportHandler, LNElement element) {
		super(importExportHandler, element);

		// Runs after the superclass has read the shared attributes, so an element loaded from XML
		// gets back the table name that doFillXMLElement wrote.
		readTableName(element);
	}

	/**
	 * Gets the outputMetaData attribute of the JDBCColumnMetaInfoProviderElement object.
	 * 
	 * @return The outputMetaData value
	 */
	@Override
	public ColumnMetaData getOutputMetaData() {
		return columnMetaData;
	}

	/**
	 * Gets the typeName attribute of the JDBCColumnMetaInfoProviderElement object.
	 * 
	 * @return The typeName value
	 */
	@Override
	@NotNull
	public Data getTypeName() {
		return UIText.DE("SQL-Spalteninformationen einlesen");
	}

	/**
	 * Creates the detail panel section for this element.
	 */
	@Override
	public DOMDPSection createDOMDPSection(DOMUIContext context, DOMDPSectionModel sectionDefinition, boolean tabbed, DOMGUIController.Mode dpmode,
			DOMGUIController.Options... dpOptions) {
		return new JDBCColumnMetaInfoProviderElementDPSection(context, sectionDefinition, dpmode, dpOptions);
	}

	/**
	 * Gets the editController attribute of the JDBCColumnMetaInfoProviderElement object.
	 * 
	 * @return The editController value
	 */
	@Override
	public DOMEditController getEditController() {
		return editController;
	}

	/**
	 * Builds a fresh symbol on each call from the same two parts used in NEW_NODE_CONFIGURATION,
	 * so the menu entry and the node show the same icon.
	 */
	@Override
	protected Symbol doGetSymbol() {
		return Symbol.createCascadingSymbol(Symbol.PROPERTIES_16, Symbol.SMALL_NEW_16);
	}

	/**
	 * The classloader and instanceDataProvider arguments are not used; all inputs come from the
	 * connection element and the ScriptExecutionContext passed to init.
	 */
	@Override
	public DataRowProvider createDataRowProvider(final ProcessLogger plog, ClassLoader classloader, DOMVariableDataProvider instanceDataProvider)
			throws ScriptExecutionException {
		return new DataRowProvider(plog) {
			// Set by init and read by start, so start depends on init having finished without an
			// exception.
			private JDBCResultSet resultSet;

			// Does no work; the result set is closed by start once the last row has been written.
			@Override
			public void cleanup(Throwable exception) throws Exception {
			}

			@Override
			public void init(ScriptExecutionContext context, DataRowMetaData ignored) throws ScriptExecutionException {
				try {

					// Looks the connection up by the ID of the configured connection element; the
					// cast expects the context to return a JDBC connection for it.
					JDBCConnection connection = (JDBCConnection) context.openConnection(this, getConnectionElement().getElementID());
					// A connection element that has no underlying connection element is reported
					// as a validation problem, which the catch below turns into a
					// ScriptExecutionException.
					if (getConnectionElement().getConnectionElement() == null) {
						throw new ValidationException(UIText.DE("Bitte prüfen Sie die Verbindungsinformation!"));
					}

					// Builds the catalog and schema settings from the runtime data provider and
					// the connection element. validate() throws ValidationException before any
					// metadata query is made.
					JDBCDatabaseConfig config = JDBCSupport.getJdbcDatabaseConfig(context.getDataProvider(), getConnectionElement());
					config.validate();
					// The stored table name is passed through replace with the execution context
					// before the query, and the catalog and schema narrow which columns are
					// returned.
					resultSet = connection.getColumnsAsResultSet(config.getCatalogName(), config.getSchemaName(), replace(tableName, context));
				} catch (IOException | SQLException | ValidationException e) {
					throw new ScriptExecutionException(e);
				} catch (UserAbortedException e1) {
					throw new ScriptExecutionAbortedException(e1);
				}

			}

			@Override
			public void start(OutputDataRow output) throws ScriptExecutionException {
				try {
					try {
						// Writes one output row per result row; an empty result, for example an
						// unknown table, writes nothing and still closes the result set.
						while (resultSet.next()) {
							resultSet.fillDataRow(output);
							output.write();
						}
					} catch (SQLException e) {
						throw e;
					}
					// Releases the result set after the loop has delivered the last row.
					resultSet.close();
				} catch (SQLException | UserAbortedException e) {
					throw new ScriptExecutionException(e);
				}
			}
		};
	}

	/**
	 * Gets the leastAvailableElementVersion attribute of the JDBCColumnMetaInfoProviderElement object.
	 * 
	 * @return The leastAvailableElementVersion value
	 */
	@Override
	protected DOMVersion getLeastAvailableElementVersion() {
		// Earliest DOM version in which this element type is available.
		return DOMVersion.V8_0;
	}

	@Override
	protected void doFillXMLElement(LNElement element) {
		// Writes the superclass attributes first and then adds "tableName", the attribute that
		// readTableName reads back.
		super.doFillXMLElement(element);
		element.setAttribute("tableName", XMLUtil.toString(tableName));
	}

	/**
	 * Only a real change updates the field and calls nodeChanged, so setting the same name again
	 * sends no change notification.
	 */
	private void setTableName(DOMUIContext context, String string) {
		if (!Util.equals(this.tableName, string)) {
			this.tableName = string;
			nodeChanged(context);
		}
	}

	private String getTableName() {
		return tableName;
	}

	private void readTableName(LNElement element) {
		this.tableName = XMLUtil.getStringOrNull(element, "tableName");
	}

	/**
	 * Adds the table-name operation on top of the default connection-provider editing operations.
	 */
	public class EditController
			extends AbstractConnectionProviderElement.DefaultConnectionProviderElementEditorController<JDBCColumnMetaInfoProviderElement> {
		/**
		 * Key for the editable property; it is the same text as the XML attribute name.
		 */
		public static final String TABLE_NAME = "tableName";

		/**
		 * Creates a new EditController object.
		 */
		public EditController(JDBCColumnMetaInfoProviderElement me) {
			super(me);
			// Registered in the constructor, so the operation exists as soon as the element's
			// editController field is initialised.
			registerEditControllerOperation(TABLE_NAME, new TableNameOperation());
		}

	}

	/**
	 * Reads and writes the table name of the element.
	 */
	private static class TableNameOperation extends AbstractDOMEditController.AbstractEditControllerOperation<JDBCColumnMetaInfoProviderElement, String> {

		@Override
		protected List<String> setValue(DOMUIContext domUIContext, JDBCColumnMetaInfoProviderElement element, String tableName) {
			// Delegates to setTableName, which decides whether a change notification is sent.
			element.setTableName(domUIContext, tableName);
			// Always reports TABLE_NAME as the affected key, even when setTableName found the
			// value unchanged.
			return Collections.singletonList(EditController.TABLE_NAME);
		}

		@Override
		protected String getValue(DOMUIContext domUIContext, JDBCColumnMetaInfoProviderElement element) {
			return element.getTableName();
		}
	}
}
