/*
 * Supplies a pipeline with one output row for each data type that the configured JDBC connection
 * reports as supported, in the fixed layout from JDBCConstants.META_DATA_TYPES. Each row is
 * completed with DATA_TYPE_NAME, a readable name derived from the numeric DATA_TYPE. Only the
 * connection is used: no catalog, schema or database config is involved, and the element keeps no
 * settings beyond the superclass ones. As in the other metadata providers, init must run before
 * start, which drains and closes the result set.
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
import com.calnolio.common.dom.script.elements.tasks.pipeline.PipelineEntryElement;
import com.calnolio.common.dom.script.sections.pipeline.providers.JDBCTypeMetaInfoProviderElementDPSection;
import com.calnolio.common.dom.script.util.DOMVariableDataProvider;
import com.calnolio.lisa.connections.jdbc.JDBCConnection;
import com.calnolio.lisa.connections.jdbc.JDBCConstants;
import com.calnolio.lisa.connections.jdbc.JDBCResultSet;
import com.calnolio.lisa.datawrapper.data.DataRowMetaData;
import com.calnolio.lisa.datawrapper.data.OutputDataRow;
import com.calnolio.lisa.jdbc.JDBCTypes;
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

public class JDBCTypeMetaInfoProviderElement extends AbstractConnectionProviderElement<AbstractJDBCConnectionElement> {
	/**
	 * Shared by NEW_NODE_CONFIGURATION and doGetSymbol so both show the same icon.
	 */
	private static final Symbol symbol = Symbol.createCascadingSymbol(Symbol.PROPERTIES_16, Symbol.SMALL_NEW_16);
	public static final DOMUserActions.NewNodeConfiguration NEW_NODE_CONFIGURATION = new DOMUserActions.NewNodeConfiguration<JDBCTypeMetaInfoProviderElement>(JDBCTypeMetaInfoProviderElement.class,
			UIText.DE("Unterstützte Datentypen"), symbol);

	/**
	 * Static because the supported-types layout does not depend on the instance or the connection.
	 */
	private static final ColumnMetaData columnMetaData = new ColumnMetaData(JDBCConstants.META_DATA_TYPES);
	/**
	 * Only the connection choice is editable.
	 */
	private final DOMEditController editController = new DefaultConnectionProviderElementEditorController<JDBCTypeMetaInfoProviderElement>(this);

	/**
	 * Creates a new JDBCTypeMetaInfoProviderElement object.
	 */
	public JDBCTypeMetaInfoProviderElement() {
		// FIXED output matches the static layout returned by getOutputMetaData.
		super(PipelineEntryElement.OutputType.FIXED);
	}

	/**
	 * Creates the element from its XML form.
	 */
	public JDBCTypeMetaInfoProviderElement(DOMImportExportHandler importExportHandler, LNElement element) {
		// The superclass reads all persisted state; this element stores nothing of its own.
		super(importExportHandler, element);

	}

	/**
	 * Gets the outputMetaData attribute of the JDBCTypeMetaInfoProviderElement object.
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
	 * Gets the editController attribute of the JDBCTypeMetaInfoProviderElement object.
	 * 
	 * @return The editController value
	 */
	@Override
	public DOMEditController getEditController() {
		return editController;
	}

	/**
	 * Gets the typeName attribute of the JDBCTypeMetaInfoProviderElement object.
	 * 
	 * @return The typeName value
	 */
	@Override
	@NotNull
	public Data getTypeName() {
		return UIText.DE("Unterstützte SQL-Datentypen einlesen");
	}

	/**
	 * Creates the detail panel section for this element.
	 */
	@Override
	public DOMDPSection createDOMDPSection(DOMUIContext context, DOMDPSectionModel sectionDefinition, boolean tabbed, DOMGUIController.Mode dpmode,
			DOMGUIController.Options... dpOptions) {
		return new JDBCTypeMetaInfoProviderElementDPSection(context, sectionDefinition, dpmode, dpOptions);
	}

	@Override
	public DataRowProvider createDataRowProvider(final ProcessLogger plog, ClassLoader classloader, DOMVariableDataProvider instanceDataProvider)
			throws ScriptExecutionException {
		// The provider keeps the result set between init and start.
		return new DataRowProvider(plog) {
			// Null until init succeeds, and start reads it without a check.
			private JDBCResultSet resultSet;

			// Does no work; start closes the result set after writing.
			@Override
			public void cleanup(Throwable exception) throws Exception {
			}

			@Override
			public void init(ScriptExecutionContext context, DataRowMetaData ignored) throws ScriptExecutionException {
				try {

					// Looks up the configured connection by element ID and casts it to
					// JDBCConnection.
					JDBCConnection connection = (JDBCConnection) context.openConnection(this, getConnectionElement().getElementID());
					// The query takes no arguments, so the listing depends only on the connected
					// database.
					resultSet = connection.getSupportedTypesAsResultSet();
				} catch (IOException | SQLException e) {
					throw new ScriptExecutionException(e);
				} catch (UserAbortedException e1) {
					throw new ScriptExecutionAbortedException(e1);
				}

			}

			@Override
			public void start(OutputDataRow output) throws ScriptExecutionException {
				try {
					// One output row per supported type; an empty list writes nothing.
					while (resultSet.next()) {
						resultSet.fillDataRow(output);
						// Must come after fillDataRow, which supplies DATA_TYPE, and before write.
						// For example, a DATA_TYPE of 12 (java.sql.Types.VARCHAR) is passed to
						// JDBCTypes.getTypeName and the result is stored in DATA_TYPE_NAME.
						output.set("DATA_TYPE_NAME", JDBCTypes.getTypeName(output.getInt("DATA_TYPE")));
						output.write();
					}
					// Closed once the last row has been written.
					resultSet.close();
				} catch (SQLException | UserAbortedException e) {
					throw new ScriptExecutionException(e);
				}
			}
		};
	}

	/**
	 * Gets the leastAvailableElementVersion attribute of the JDBCTypeMetaInfoProviderElement object.
	 * 
	 * @return The leastAvailableElementVersion value
	 */
	@Override
	protected DOMVersion getLeastAvailableElementVersion() {
		// Earliest DOM version that offers this element type.
		return DOMVersion.V8_0;
	}

}
