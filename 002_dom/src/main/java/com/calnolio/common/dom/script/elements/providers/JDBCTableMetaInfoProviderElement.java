/*
 * Supplies a pipeline with one output row for each table that the configured JDBC connection
 * lists, in the fixed layout from JDBCConstants.META_DATA_TABLES. The element has no settings of
 * its own: it uses the default connection-provider edit controller and reads or writes no XML
 * attributes beyond the superclass ones. The catalog and schema come from the connection's
 * database config at run time. createDataRowProvider returns a provider whose init fetches the
 * table result set and whose later start drains it into the output.
 */
package com.calnolio.common.dom.script.elements.providers;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSection;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.section.DOMEditController;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.common.dom.script.elements.ColumnMetaData;
import com.calnolio.common.dom.script.elements.ScriptExecutionContext;
import com.calnolio.common.dom.script.elements.connections.AbstractJDBCConnectionElement;
import com.calnolio.common.dom.script.elements.tasks.jdbc.JDBCSupport;
import com.calnolio.common.dom.script.elements.tasks.pipeline.PipelineEntryElement;
import com.calnolio.common.dom.script.sections.pipeline.providers.JDBCTableMetaInfoProviderElementDPSection;
import com.calnolio.common.dom.script.util.DOMVariableDataProvider;
import com.calnolio.lisa.connections.jdbc.JDBCConnection;
import com.calnolio.lisa.connections.jdbc.JDBCConstants;
import com.calnolio.lisa.connections.jdbc.JDBCResultSet;
import com.calnolio.lisa.datawrapper.data.DataRowMetaData;
import com.calnolio.lisa.datawrapper.data.OutputDataRow;
import com.calnolio.lisa.jdbc.JDBCDatabaseConfig;
import com.calnolio.lisa.util.interrupt.UserAbortedException;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.io.IOException;
import java.sql.SQLException;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.source.api.ScriptExecutionAbortedException;
import ln.source.api.ScriptExecutionException;
import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;

public class JDBCTableMetaInfoProviderElement extends AbstractConnectionProviderElement<AbstractJDBCConnectionElement> {
	/**
	 * One symbol shared by NEW_NODE_CONFIGURATION and doGetSymbol, so the creation entry and the
	 * node show the same icon.
	 */
	private static final Symbol symbol = Symbol.createCascadingSymbol(Symbol.PROPERTIES_16, Symbol.SMALL_NEW_16);
	public static final DOMUserActions.NewNodeConfiguration NEW_NODE_CONFIGURATION = new DOMUserActions.NewNodeConfiguration<JDBCTableMetaInfoProviderElement>(
			JDBCTableMetaInfoProviderElement.class, UIText.DE("Tabelleninformationen"), symbol);

	/**
	 * Static because the table-listing layout is identical for every instance and every
	 * connection.
	 */
	private static final ColumnMetaData columnMetaData = new ColumnMetaData(JDBCConstants.META_DATA_TABLES);
	/**
	 * Only the connection choice is editable; no extra operations are registered.
	 */
	private final DOMEditController editController = new DefaultConnectionProviderElementEditorController<JDBCTableMetaInfoProviderElement>(this);

	/**
	 * Creates a new JDBCTableMetaInfoProviderElement object.
	 */
	public JDBCTableMetaInfoProviderElement() {
		// FIXED output matches the static layout from getOutputMetaData.
		super(PipelineEntryElement.OutputType.FIXED);
	}

	/**
	 * Creates the element from its XML form.
	 */
	public JDBCTableMetaInfoProviderElement(DOMImportExportHandler importExportHandler, LNElement element) {
		// All persisted state belongs to the superclass, so nothing else is read here.
		super(importExportHandler, element);
	}

	/**
	 * Gets the outputMetaData attribute of the JDBCTableMetaInfoProviderElement object.
	 * 
	 * @return The outputMetaData value
	 */
	@Override
	public ColumnMetaData getOutputMetaData() {
		return columnMetaData;
	}

	@Override
	protected Symbol doGetSymbol() {
		return symbol;
	}

	/**
	 * Creates the detail panel section for this element.
	 */
	@Override
	public DOMDPSection createDOMDPSection(DOMUIContext context, DOMDPSectionModel sectionDefinition, boolean tabbed, DOMGUIController.Mode dpmode,
			DOMGUIController.Options... dpOptions) {
		return new JDBCTableMetaInfoProviderElementDPSection(context, sectionDefinition, dpmode, dpOptions);
	}

	/**
	 * Gets the editController attribute of the JDBCTableMetaInfoProviderElement object.
	 * 
	 * @return The editController value
	 */
	@Override
	public DOMEditController getEditController() {
		return editController;
	}

	/**
	 * Gets the typeName attribute of the JDBCTableMetaInfoProviderElement object.
	 * 
	 * @return The typeName value
	 */
	@Override
	@NotNull
	public Data getTypeName() {
		return UIText.DE("SQL-Tabelleninformationen einlesen");
	}

	@Override
	public DataRowProvider createDataRowProvider(final ProcessLogger plog, ClassLoader classloader, DOMVariableDataProvider instanceDataProvider)
			throws ScriptExecutionException {
		// The provider holds the result set from init until start has consumed it.
		return new DataRowProvider(plog) {
			// Stays null if init throws; start reads it without a check, so start depends on a
			// successful init.
			private JDBCResultSet resultSet;

			// Does no work; closing is done at the end of start.
			@Override
			public void cleanup(Throwable exception) throws Exception {
			}

			@Override
			public void init(ScriptExecutionContext context, DataRowMetaData ignored) throws ScriptExecutionException {
				try {

					// Resolves the connection through the execution context using the ID of the
					// configured connection element, then casts it to a JDBC connection.
					JDBCConnection connection = (JDBCConnection) context.openConnection(this, getConnectionElement().getElementID());
					// Without an underlying connection element the run stops at once with a German
					// message asking the user to check the connection details.
					if (getConnectionElement().getConnectionElement() == null) {
						throw new ScriptExecutionException(UIText.DE("Bitte prüfen Sie die Verbindungsinformation!"));
					}
					// Catalog and schema are read from the config as returned; no validation step
					// is applied here.
					JDBCDatabaseConfig config = JDBCSupport.getJdbcDatabaseConfig(context.getDataProvider(), getConnectionElement());
					// Both values narrow the listing to the tables that the database reports for
					// that catalog and schema.
					resultSet = connection.getTablesAsResultSet(config.getCatalogName(), config.getSchemaName());
				} catch (IOException | SQLException e) {
					throw new ScriptExecutionException(e);
				} catch (UserAbortedException e1) {
					throw new ScriptExecutionAbortedException(e1);
				}

			}

			@Override
			public void start(OutputDataRow output) throws ScriptExecutionException {
				try {
					try {
						// One output row per reported table; when nothing is found, no rows are
						// written and the result set is still closed.
						while (resultSet.next()) {
							resultSet.fillDataRow(output);
							output.write();
						}
					} catch (SQLException e) {
						throw e;
					}
					// Closed only after the loop has passed the last row.
					resultSet.close();
				} catch (SQLException | UserAbortedException e) {
					throw new ScriptExecutionException(e);
				}
			}
		};
	}

	/**
	 * Gets the leastAvailableElementVersion attribute of the JDBCTableMetaInfoProviderElement object.
	 * 
	 * @return The leastAvailableElementVersion value
	 */
	@Override
	protected DOMVersion getLeastAvailableElementVersion() {
		// Earliest DOM version that offers this element type.
		return DOMVersion.V8_0;
	}

}
