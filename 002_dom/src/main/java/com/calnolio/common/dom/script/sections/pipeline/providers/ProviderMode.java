/*
 * Defines the three query kinds a query provider element can use (MDX, RQL and SQL), each bundling
 * its editor syntax, new-node entry, help ID, configuration tab, error texts, minimum DOM version,
 * connection field and row provider. At run time the element asks its mode for a DataRowProvider.
 * The MDX and SQL providers share one flow: init resolves the statement, opens the connection by
 * element ID and executes the query, then start streams rows into the output row until the result
 * ends or the row limit is hit. RQL hands execution to RQLDataRowProvider.
 */
package com.calnolio.common.dom.script.sections.pipeline.providers;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.common.dom.script.elements.ScriptExecutionContext;
import com.calnolio.common.dom.script.elements.properties.FieldValueElement;
import com.calnolio.common.dom.script.elements.providers.DataRowProvider;
import com.calnolio.common.dom.script.elements.providers.QueryProviderElement;
import com.calnolio.common.dom.script.elements.providers.rql.RQLDataRowProvider;
import com.calnolio.common.dom.script.elements.tasks.AbstractConnectionTaskElement;
import com.calnolio.common.dom.script.sections.JDBCConnectionElementField;
import com.calnolio.common.dom.script.sections.CalnoLioRQLConnectionElementField;
import com.calnolio.common.dom.script.sections.MDXConnectionElementField;
import com.calnolio.lisa.application.preview.FeaturePreviewKey;
import com.calnolio.lisa.connections.TableSchemaContainer;
import com.calnolio.lisa.connections.jdbc.JDBCConnection;
import com.calnolio.lisa.connections.jdbc.JDBCResultSet;
import com.calnolio.lisa.connections.jdbc.QueryContext;
import com.calnolio.lisa.connections.jdbc.impl.PostgresJDBCConnection;
import com.calnolio.lisa.connections.olap.OLAPConnection;
import com.calnolio.lisa.connections.test.TestFrameCallback;
import com.calnolio.lisa.datawrapper.data.DataRowMetaData;
import com.calnolio.lisa.datawrapper.data.OutputDataRow;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.resources.SymbolOwner;
import com.calnolio.lisa.util.interrupt.UserAbortedException;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;
import com.calnolio.lisa.widgets.textarea.SyntaxTextAreaType;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.text.Text;
import ln.source.api.ScriptExecutionAbortedException;
import ln.source.api.ScriptExecutionException;

import org.jetbrains.annotations.NotNull;

/**
 * Every constant implements all abstract methods below, and getSymbol returns the constant's own
 * symbol field, so adding a constant means supplying each of them.
 */
public enum ProviderMode implements SymbolOwner {
	
	/**
	 * An MDX Mode
	 */
	MDX{

		// Must stay declared above newNodeConfiguration, because that initializer reads it; the
		// node entry and getSymbol then show the same icon.
		private final Symbol symbol = Symbol.DATABASE_BLUE;
		
		// Binds the element class, menu label, icon and this mode, so a node created from this
		// entry is a QueryProviderElement in MDX mode.
		private final DOMUserActions.NewNodeConfiguration newNodeConfiguration = new DOMUserActions.NewNodeConfiguration<QueryProviderElement>(QueryProviderElement.class, UIText.DE("MDX-Abfrage"), symbol, this);

		/** {@inheritDoc} */
		@Override
		public final SyntaxTextAreaType getSyntaxTextAreaType() {
			return SyntaxTextAreaType.SQL;
		}

		/** {@inheritDoc} */
		@Override
		public final DOMUserActions.NewNodeConfiguration getNewNodeConfiguration() {
			return newNodeConfiguration;
		}

		/** {@inheritDoc} */
		@Override
		public HelpID getHelpID() {
			return HelpID.create("ScriptDesigner.MDXProvider");
		}

		/** {@inheritDoc} */
		@Override
		public QueryProviderElementConfigTab createQueryConfigurationTab(DOMUIContext ctx, DOMDPSectionModel projectModel) {
			return new QueryProviderElementConfigTab(ctx, projectModel, this);
		}

		/** {@inheritDoc} */
		@Override
		@NotNull
		public Data getNoStatementErrorMessage(boolean isStandardStatement) {
			// The flag picks the text: true names the standard statement, false asks for any MDX
			// query.
			return isStandardStatement ? UIText.DE("Bitte geben Sie die Standard-MDX-Abfrage ein!") : UIText.DE("Bitte geben Sie eine MDX-Abfrage ein!");
		}

		/** {@inheritDoc} */
		@Override
		@NotNull
		public Data getNoDependentStatementErrorMessage(FieldValueElement field) {
			// The field's toString result fills the %1 placeholder of the message.
			return UIText.textDE("Bitte geben Sie die bedingte MDX-Abfrage '%1' ein!").param("%1", Text.safeValueOf(field.toString())).build();
		}

		/** {@inheritDoc} */
		@Override
		public DOMVersion getLeastAvailableElementVersion() {
			// MDX query as provider got only available in version 1.0.3
			return DOMVersion.V103;
		}

		/** {@inheritDoc} */
		@NotNull
		@Override
		public Data getTypeName() {
			return UIText.DE("MDX-Abfrage ausführen");
		}

		/** {@inheritDoc} */
		@NotNull
		@Override
		public Data getNoConnectionErrorMessage() {
			return UIText.DE("Bitte wählen Sie eine Verbindung!");
		}

		/** {@inheritDoc} */
		@NotNull
		@Override
		public Data getInvalidConnectionErrorMessage() {
			return AbstractConnectionTaskElement.INVALID_CONNECTION_ERROR_MESSAGE;
		}

		/** {@inheritDoc} */
		@Override
		public DataRowProvider createDataRowProvider(ProcessLogger processLogger, final QueryProviderElement providerElement) throws ScriptExecutionException {
			// Each call returns a fresh provider with its own result set and row counter. init
			// must run before start, because start reads the result set that init assigns.
			return new DataRowProvider(processLogger) {

				private JDBCResultSet resultSet;
				private int rowCount;

				@Override
				public void init(final ScriptExecutionContext context, DataRowMetaData dataRowMetaData) throws ScriptExecutionException {

					try {
						// The statement text comes from the element, resolved against the
						// context's data provider.
						final String sql = providerElement.getStatementToUse(context.getDataProvider(), context);

						// The connection is looked up by the configured connection element's ID
						// and cast to OLAPConnection, so the connection must be an OLAP one for
						// this cast to succeed.
						final OLAPConnection connection = (OLAPConnection) context.openConnection(this, providerElement.getConnectionElement().getElementID());

						resultSet = connection.executeQuery(this, QueryContext.create(sql));
						
					} catch (IOException | SQLException e) {
						// I/O and SQL failures while preparing become a ScriptExecutionException
						// with the original as cause.
						throw new ScriptExecutionException(e);
					} catch (UserAbortedException e) {
						// A user abort is mapped to the aborted subtype so callers can tell
						// cancellation apart from failure.
						throw new ScriptExecutionAbortedException(e);
					}
				}

				@Override
				public void start(OutputDataRow dataRow) throws ScriptExecutionException {
					try {
						while(resultSet.next()) {

							// The counter rises before the limit test, so with a maximum of 100
							// the 101st fetched row causes the break and exactly 100 rows are
							// written.
							rowCount++;
							if(providerElement.hasMaxRowCount()){
								if(rowCount > providerElement.getMaxRowCount()){
									break;
								}
							}

							// Each fetched row overwrites the shared output row, which write()
							// then passes on before the next fetch.
							resultSet.fillDataRow(dataRow);
							dataRow.write();
						}
						// Reached both when the result ends and after a break at the row limit.
						resultSet.close();

					} catch (SQLException | UserAbortedException e) {
						throw new ScriptExecutionException(e);
					}
				}

				// The result set is closed at the end of start, so this hook holds nothing.
				@Override
				public void cleanup(Throwable e) throws Exception {
					// Nothing to cleanup
				}
			};
		}

		/** {@inheritDoc} */
		@Override
		public ConnectionElementField createConnectionElementField(DOMUIContext ctx, PanelModel panelModel, final QueryProviderElementConfigTab tab) {
			// The test frame callback hides the add-table link, allows multiple selection, rejects
			// addTables with UnsupportedOperationException and takes its query callback from the
			// owning configuration tab.
			return new MDXConnectionElementField(ctx, panelModel, "connectionElement", new TestFrameCallback() {
				@Override
				public boolean isAddTableHyperlinkVisible() {
					return false;
				}
				@Override
				public boolean isSingleSelection() {
					return false;
				}
				@Override
				public void addTables(List<TableSchemaContainer> tables) {
					throw new UnsupportedOperationException();
				}
				@Override
				public QueryFrameCallback getJDBCQueryFrameCallback() {
					return tab.createQueryCallback();
				}
			});
		}

		/** {@inheritDoc} */
		@Override
		@NotNull
		public Symbol getSymbol() {
			return symbol;
		}
	},

	/**
	 * An RQL Mode
	 */
	RQL{

		// Composes the text-area icon with the small "new" overlay; SQL builds the same
		// composition as a separate instance.
		private final Symbol symbol = Symbol.createCascadingSymbol(Symbol.TEXTAREA_16, Symbol.SMALL_NEW_16);
		
		// Unlike MDX and SQL, this entry also passes FeaturePreviewKey.SCRIPT_REST to the node
		// configuration.
		private final DOMUserActions.NewNodeConfiguration newNodeConfiguration = new DOMUserActions.NewNodeConfiguration<QueryProviderElement>(QueryProviderElement.class, UIText.DE("RQL-Abfrage"), symbol, FeaturePreviewKey.SCRIPT_REST, this);

		/** {@inheritDoc} */
		@Override
		public final SyntaxTextAreaType getSyntaxTextAreaType() {
			return SyntaxTextAreaType.RQL;
		}

		/** {@inheritDoc} */
		@Override
		public final DOMUserActions.NewNodeConfiguration getNewNodeConfiguration() {
			return newNodeConfiguration;
		}

		/** {@inheritDoc} */
		@Override
		public HelpID getHelpID() {
			return HelpID.create("ScriptDesigner.RQLProvider");
		}

		/** {@inheritDoc} */
		@Override
		public QueryProviderElementConfigTab createQueryConfigurationTab(DOMUIContext ctx, DOMDPSectionModel projectModel) {
			return new QueryProviderElementConfigTab(ctx, projectModel, this);
		}

		/** {@inheritDoc} */
		@Override
		@NotNull
		public Data getNoStatementErrorMessage(boolean isStandardStatement) {
			return isStandardStatement ? UIText.DE("Bitte geben Sie die Standard-RQL-Abfrage ein!") : UIText.DE("Bitte geben Sie eine RQL-Abfrage ein!");
		}

		/** {@inheritDoc} */
		@Override
		@NotNull
		public Data getNoDependentStatementErrorMessage(FieldValueElement field) {
			return UIText.textDE("Bitte geben Sie die bedingte RQL-Abfrage '%1' ein!").param("%1", Text.valueOf(field.toString())).build();
		}

		/** {@inheritDoc} */
		@Override
		public DOMVersion getLeastAvailableElementVersion() {
			// The oldest DOM version in which this mode's element can exist.
			return DOMVersion.V2013_12;
		}

		/** {@inheritDoc} */
		@Override
		public Data getTypeName() {
			return UIText.DE("RQL-Abfrage ausführen");
		}

		/** {@inheritDoc} */
		@Override
		public Data getNoConnectionErrorMessage() {
			// RQL texts speak of a source instead of a connection.
			return UIText.DE("Bitte wählen Sie eine Quelle!");
		}

		/** {@inheritDoc} */
		@Override
		public Data getInvalidConnectionErrorMessage() {
			// RQL uses its own invalid-source text rather than the shared connection-task
			// constant.
			return UIText.DE("Die Quelle ist ungültig!");
		}

		/** {@inheritDoc} */
		@Override
		public DataRowProvider createDataRowProvider(ProcessLogger processLogger, QueryProviderElement providerElement) throws ScriptExecutionException {
			// All statement resolution and row streaming for RQL live in RQLDataRowProvider.
			return new RQLDataRowProvider(processLogger, providerElement);
		}

		/** {@inheritDoc} */
		@Override
		public ConnectionElementField createConnectionElementField(DOMUIContext ctx, PanelModel panelModel, QueryProviderElementConfigTab tab) {
			// No test frame callback is passed here, so the tab argument goes unused for RQL.
			return new CalnoLioRQLConnectionElementField(ctx, panelModel, "connectionElement");
		}

		/** {@inheritDoc} */
		@Override
		@NotNull
		public Symbol getSymbol() {
			return symbol;
		}
	},

	/**
	 * An SQL Mode
	 */
	SQL{

		// A separate icon instance from RQL's, though built from the same two symbols.
		private final Symbol symbol = Symbol.createCascadingSymbol(Symbol.TEXTAREA_16, Symbol.SMALL_NEW_16);
		
		// Same shape as the MDX entry, with the SQL label and this mode.
		private final DOMUserActions.NewNodeConfiguration newNodeConfiguration = new DOMUserActions.NewNodeConfiguration<QueryProviderElement>(QueryProviderElement.class, UIText.DE("SQL-Abfrage"), symbol, this);

		/** {@inheritDoc} */
		@Override
		public final SyntaxTextAreaType getSyntaxTextAreaType() {
			return SyntaxTextAreaType.SQL;
		}

		/** {@inheritDoc} */
		@Override
		public final DOMUserActions.NewNodeConfiguration getNewNodeConfiguration() {
			return newNodeConfiguration;
		}

		/** {@inheritDoc} */
		@Override
		public HelpID getHelpID() {
			return HelpID.create("ScriptDesigner.SQLProvider");
		}

		/** {@inheritDoc} */
		@Override
		public QueryProviderElementConfigTab createQueryConfigurationTab(DOMUIContext ctx, DOMDPSectionModel projectModel) {
			return new QueryProviderElementConfigTab(ctx, projectModel, this);
		}

		/** {@inheritDoc} */
		@Override
		public Data getNoStatementErrorMessage(boolean isStandardStatement) {
			return isStandardStatement ? UIText.DE("Bitte geben Sie die Standard-SQL-Abfrage ein!") : UIText.DE("Bitte geben Sie eine SQL-Abfrage ein!");
		}

		/** {@inheritDoc} */
		@Override
		public Data getNoDependentStatementErrorMessage(FieldValueElement field) {
			return UIText.textDE("Bitte geben Sie die bedingte SQL-Abfrage '%1' ein!").param("%1", Text.valueOf(field.toString())).build();
		}

		/** {@inheritDoc} */
		@Override
		public Data getTypeName() {
			return UIText.DE("SQL-Abfrage ausführen");
		}

		/** {@inheritDoc} */
		@Override
		public Data getNoConnectionErrorMessage() {
			return UIText.DE("Bitte wählen Sie eine Verbindung!");
		}

		/** {@inheritDoc} */
		@Override
		public Data getInvalidConnectionErrorMessage() {
			return AbstractConnectionTaskElement.INVALID_CONNECTION_ERROR_MESSAGE;
		}

		/** {@inheritDoc} */
		@Override
		public DOMVersion getLeastAvailableElementVersion() {
			// SQL query as provider got only available in version 8.0
			return DOMVersion.V8_0;
		}

		/** {@inheritDoc} */
		@Override
		public DataRowProvider createDataRowProvider(ProcessLogger processLogger, final QueryProviderElement providerElement) throws ScriptExecutionException {
			// Unlike the MDX provider, this one keeps the connection in a field, because start
			// needs it after the rows are read for the Postgres commit.
			return new DataRowProvider(processLogger) {

				private JDBCResultSet resultSet;
				private JDBCConnection connection;
				private int rowCount;

				@Override
				public void init(final ScriptExecutionContext context, DataRowMetaData dataRowMetaData) throws ScriptExecutionException {

					try {
						final String sql = providerElement.getStatementToUse(context.getDataProvider(), context);

						// The cast requires the chosen connection element to yield a
						// JDBCConnection.
						connection = (JDBCConnection) context.openConnection(this, providerElement.getConnectionElement().getElementID());

						resultSet = connection.executeQuery(this, QueryContext.create(sql));

					} catch (IOException | SQLException e) {
						// As in MDX, preparation failures are wrapped, keeping the cause.
						throw new ScriptExecutionException(e);
					} catch (UserAbortedException e) {
						throw new ScriptExecutionAbortedException(e);
					}
				}

				@Override
				public void start(OutputDataRow dataRow) throws ScriptExecutionException {
					try {
						while(resultSet.next()) {

							// Same limit rule as MDX: the row past the maximum is fetched,
							// counted, and then dropped by the break.
							rowCount++;
							if(providerElement.hasMaxRowCount()){
								if(rowCount > providerElement.getMaxRowCount()){
									break;
								}
							}

							resultSet.fillDataRow(dataRow);
							dataRow.write();
						}
						// The result set is closed before any commit below.
						resultSet.close();

						// Only Postgres connections that are not in auto-commit mode get the
						// commit, and only when the loop and close finished without an exception;
						// other JDBC connections are left untouched.
						if (PostgresJDBCConnection.isPostgresConnection(connection)) {
							if (!connection.isAutoCommit()) { // After query executions if not autocommit open enlisted transactions are still there.
								connection.commit();// Commit is necessary to reset pending transactions
							}
						}

					} catch (SQLException | UserAbortedException e) {
						throw new ScriptExecutionException(e);
					}
				}

				// Both the result set and any pending Postgres transaction are handled in start,
				// so nothing remains here.
				@Override
				public void cleanup(Throwable e) {
					// Nothing to cleanup
				}
			};
		}

		/** {@inheritDoc} */
		@Override
		public ConnectionElementField createConnectionElementField(DOMUIContext ctx, PanelModel panelModel, final QueryProviderElementConfigTab tab) {
			// Same callback setup as MDX, but with a JDBC connection field.
			return new JDBCConnectionElementField(ctx, panelModel, "connectionElement", new TestFrameCallback() {
				@Override
				public boolean isAddTableHyperlinkVisible() {
					return false;
				}
				@Override
				public boolean isSingleSelection() {
					return false;
				}
				@Override
				public void addTables(List<TableSchemaContainer> tables) {
					throw new UnsupportedOperationException();
				}
				@Override
				public QueryFrameCallback getJDBCQueryFrameCallback() {
					return tab.createQueryCallback();
				}
			});
		}

		/** {@inheritDoc} */
		@Override
		@NotNull
		public Symbol getSymbol() {
			return symbol;
		}
	};

	/**
	 * Selects the highlighting used by the query text area; MDX and SQL both use the SQL syntax.
	 */
	public abstract SyntaxTextAreaType getSyntaxTextAreaType();
	public abstract DOMUserActions.NewNodeConfiguration getNewNodeConfiguration();
	public abstract HelpID getHelpID();
	/**
	 * All three constants build a QueryProviderElementConfigTab and pass themselves in, so the tab
	 * knows which mode it edits.
	 */
	public abstract QueryProviderElementConfigTab createQueryConfigurationTab(DOMUIContext ctx, DOMDPSectionModel model);
	/**
	 * The message getters below are declared non-null; every implementation returns a fixed text
	 * or the shared constant.
	 */
	@NotNull
	public abstract Data getNoStatementErrorMessage(boolean isStandardStatement);
	@NotNull
	public abstract Data getNoDependentStatementErrorMessage(FieldValueElement field);
	/**
	 * Each constant returns a fixed DOMVersion constant: V103 for MDX, V2013_12 for RQL, V8_0 for
	 * SQL.
	 */
	public abstract DOMVersion getLeastAvailableElementVersion();
	@NotNull
	public abstract Data getTypeName();
	@NotNull
	public abstract Data getNoConnectionErrorMessage();
	@NotNull
	public abstract Data getInvalidConnectionErrorMessage();
	/**
	 * None of the implementations here throws while creating the provider; failures surface later
	 * from init or start.
	 */
	public abstract DataRowProvider createDataRowProvider(ProcessLogger processLogger, QueryProviderElement providerElement) throws ScriptExecutionException;
	/**
	 * The tab argument is used only by MDX and SQL, whose callbacks create query callbacks from
	 * it.
	 */
	public abstract ConnectionElementField createConnectionElementField(DOMUIContext ctx, PanelModel panelModel, QueryProviderElementConfigTab tab);
}
