/*
 * Builds a dialog that lines up the data model in the current section with a chosen JDBC database
 * and runs the work as a logged task. The static entry point makes an instance: the constructor
 * clears the connection choice in the shared section model and creates the connection picker,
 * execution panel and details button, and then buildLayout arranges the controls and wires their
 * listeners. When the execution panel starts the task, the hook's canStart first checks the chosen
 * connection. The task then locks the form, opens a connection and calls the synchronizer steps in
 * a fixed order before closing the connection. The stopped hook turns the cancel button back on.
 */
package com.calnolio.common.ide.sections.datamodel.jdbc;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.connections.JDBCConnectionNode;
import com.calnolio.common.ide.nodes.datamodel.jdbc.JDBCDataModelNode;
import com.calnolio.common.ide.nodes.datamodel.jdbc.synchronizing.DataModelSynchronizer;
import com.calnolio.common.ide.nodes.variables.IDEFieldNode;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.NodeReferencePanel;
import com.calnolio.common.ide.util.IDEPredicates;
import com.calnolio.lisa.connections.jdbc.JDBCConnection;
import com.calnolio.lisa.connections.jdbc.JDBCConnectionFactory;
import com.calnolio.lisa.connections.jdbc.JDBCConnectionNodeExternalAccessManagerUtil;
import com.calnolio.lisa.connections.jdbc.test.JDBCTestFrame;
import com.calnolio.lisa.datawrapper.DataUtil;
import com.calnolio.lisa.jdbc.JDBCDatabaseConfig;
import com.calnolio.lisa.util.NaturalFormattedNumber;
import com.calnolio.lisa.util.interrupt.UserAbortedException;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNButton;
import com.calnolio.lisa.widgets.LNHyperlink;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.LNPanel;
import com.calnolio.lisa.widgets.button.LNCheckBox;
import com.calnolio.lisa.widgets.field.NaturalFormattedNumberField;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormGap;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.layout.HorizontalFormFlowLayout;
import com.calnolio.lisa.widgets.processlogger.ProcessLoggerTask;
import com.calnolio.lisa.widgets.processlogger.ui.ProcessLoggerDetailsButton;
import com.calnolio.lisa.widgets.processlogger.ui.ProcessLoggerExecutionPanel;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Optional;

import ln.base_data.connection.JDBCConnectionConfig;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;
import ln.ui_x.XWindow;
import ln.ui_x.dialog.DialogBuilder;

/**
 * Holds the widgets, the section model and the context that the listeners and the sync task share.
 */
final class DataModelSyncDialog {
	private static final int DIALOG_WIDTH = 750;
	private static final int DIALOG_HEIGHT = 700;
	/**
	 * These weights go to the crunch setters for the single row and column of the inner log panel,
	 * while the outer layout gives the whole log panel a weight of 100.
	 */
	private static final int ROW_CRUNCH_WEIGHT = 50;
	private static final int COLUMN_CRUNCH_WEIGHT = 50;

	private final LNPanel panel = new LNPanel();
	private final IDEContext context;
	private final IDEDPSectionModel model;

	private final FormPanel form = new FormPanel(UIText.DE("Konfiguration"), true);
	private final NodeReferencePanel connectionPanel;
	private final LNHyperlink testConnectionLink = new LNHyperlink(UIText.DE("Verbindung testen"));
	private final LNCheckBox deleteMissingTablesBox = new LNCheckBox(
			UIText.DE("In der Datenbank nicht vorhandene Tabellen löschen"));
	private final LNCheckBox addMissingTablesBox = new LNCheckBox(
			UIText.DE("Fehlende Tabellen aus der Datenbank übernehmen"));
	private final LNCheckBox loadExampleDataBox = new LNCheckBox(UIText.DE("Beispieldaten einlesen"));
	private final LNLabel recordCountLabel = LNLabel.createCaption(UIText.DE("Datensatzanzahl:"));
	/**
	 * Starts at 1 and allows values from 1 to 100; the sync task reads it as an int record count
	 * for the example data.
	 */
	private final NaturalFormattedNumberField recordCountField = new NaturalFormattedNumberField(
			new NaturalFormattedNumber(1L, true), 1d, 100d);

	private final LNButton cancelButton = new LNButton(UIText.DE("Abbrechen"));
	private final ProcessLoggerDetailsButton detailsButton;
	private final ProcessLoggerExecutionPanel executionPanel;

	/**
	 * The only way in: it builds the dialog and shows it owned by the given context.
	 */
	static void show(IDEContext context, IDEDPSectionModel model) {
		new DataModelSyncDialog(context, model).show(context);
	}

	private void show(IDEContext context) {
		DialogBuilder.forSimple(context) //
				.owner(context) //
				.title(UIText.DE("Datenmodell synchronisieren")) //
				.preferredSize(DIALOG_WIDTH, DIALOG_HEIGHT) //
				.content(panel) //
				.create() //
				.show();
	}

	private DataModelSyncDialog(IDEContext context, IDEDPSectionModel model) {
		this.context = context;
		this.model = model;

		// Clearing the shared model property means each opening starts with no connection chosen,
		// so the listener registered in buildLayout first runs with null and leaves the test link
		// unusable.
		model.set("propertyConnectionReference", null);
		this.connectionPanel = NodeReferencePanel.createPanel(context, model,
				"propertyConnectionReference", NodeClassType.CONNECTION,
				IDEPredicates.filterConnectionDataType(JDBCConnectionConfig.TYPE));

		this.executionPanel = new ProcessLoggerExecutionPanel(context, false,
				UIText.DE("Datenmodell synchronisieren"));
		// The supplier and the pack callback let the details button reach the execution panel and
		// resize the dialog; executionPanel is assigned first so the supplier never returns null.
		this.detailsButton = new ProcessLoggerDetailsButton(() -> executionPanel, this::packDialog);
		this.executionPanel.setDetailButtonVisibilityCallback(detailsButton::setVisible);

		buildLayout();
	}

	private void buildLayout() {
		// Closing depends on the panel having an enclosing dialog at click time; after a run the
		// same listener serves the button relabelled "OK".
		cancelButton.addActionListener(
				event -> LNSwingUtilities.getXDialogAncestor(panel).cancel());

		FormLayout pl = FormLayout.createDefault(panel);

		InnerFormPanel buttonPanel = new InnerFormPanel();
		HorizontalFormFlowLayout bl = HorizontalFormFlowLayout.createEmbeddedDefault(buttonPanel);
		bl.addColumn(detailsButton);
		bl.addFillableColumn(cancelButton, FormAlignment.EAST);
		// Stays hidden until the execution panel calls the visibility callback set in the
		// constructor.
		detailsButton.setVisible(false);

		InnerFormPanel logClosePanel = new InnerFormPanel();
		FormLayout lcl = FormLayout.createEmbeddedDefault(logClosePanel);
		int logRow = 0;
		int closeRow = logRow + 1;
		lcl.add(0, logRow, executionPanel, FormAlignment.BOTH_FILL);
		lcl.add(0, closeRow, buttonPanel, FormAlignment.EAST);
		lcl.addRowToFillIfSpaceAvailable(0);
		lcl.addColumnToFillIfSpaceAvailable(0);
		lcl.setRowToCrunchIfNecessary(0, ROW_CRUNCH_WEIGHT);
		lcl.setColumnToCrunchIfNecessary(0, COLUMN_CRUNCH_WEIGHT);

		int connRow = 0;
		form.add(0, connRow, LNLabel.createCaption(UIText.DE("Verbindung:")), FormAlignment.LABEL_WEST);
		form.add(1, connRow, connectionPanel);
		form.add(2, connRow, testConnectionLink);

		int fillRow = connRow + 1;
		form.add(0, fillRow, 3, 1, deleteMissingTablesBox);

		int addRow = fillRow + 1;
		form.add(0, addRow, 3, 1, addMissingTablesBox);

		int optionsRow = addRow + 1;
		InnerFormPanel optionsPanel = new InnerFormPanel();
		FormLayout ol = FormLayout.createEmbeddedDefault(optionsPanel);
		// Deferred to a later event-queue pass, so it runs after layout construction has finished.
		LNSwingUtilities
				.invokeLater(() -> loadExampleDataBox.setMinimumHeightLike(recordCountField));
		ol.add(0, 0, loadExampleDataBox);
		ol.add(1, 0, recordCountLabel, FormAlignment.LABEL_WEST);
		ol.add(2, 0, recordCountField);
		form.add(0, optionsRow, 3, 1, optionsPanel);
		form.setVerticalGapBefore(optionsRow, FormGap.MINOR_GAP);

		// With example data off by default, updateControls hides the record count label and field
		// at first.
		deleteMissingTablesBox.setSelected(true);
		addMissingTablesBox.setSelected(true);
		loadExampleDataBox.setSelected(false);

		pl.add(0, 0, form, FormAlignment.HORIZONTAL_FILL);
		pl.add(0, 1, logClosePanel, FormAlignment.BOTH_FILL);

		pl.setRowToCrunchIfNecessary(logClosePanel, 100);
		pl.setColumnToCrunchIfNecessary(logClosePanel, 100);

		pl.addColumnToFillIfSpaceAvailable(logClosePanel);
		pl.addRowToFillIfSpaceAvailable(logClosePanel);

		// The listener runs once right away with the current value, which the constructor set to
		// null, and again on each selection change.
		model.registerAndExecutePropertyChangeListener(
				"propertyConnectionReference",
				e -> updateControls((JDBCConnectionNode) e.getNewValue()));

		testConnectionLink.addActionListener(e -> testConnection());

		// The checkbox event carries no connection, so the selection is read again from the model
		// to keep the test link state correct.
		PropertyChangeListener listener = e -> updateControls(getSelectedConnection());
		loadExampleDataBox.getPropertyChangeFacade().addPropertyChangeListener(
				"property/selected", listener);

		executionPanel.setProcessLoggerTask(createSyncTask(), "DataModel.Synchronize",
				new ProcessLoggerExecutionPanel.Hook() {
					@Override
					public boolean canStart() {
						// Rejects a start when no connection is chosen or its field node can't be
						// resolved, showing an error instead; the task then never runs.
						JDBCConnectionNode connectionNode = getSelectedConnection();
						if (connectionNode == null) {
							LNOptionPane.showErrorMessage(panel, Text.NIL,
									UIText.DE("Bitte wählen Sie eine Verbindung!"));
							return false;
						}

						IDEFieldNode fieldNode = connectionNode
								.getConnectionFieldNode(
										context.getExternalAccessManager().getNodeResolver());
						if (fieldNode == null) {
							LNOptionPane.showErrorMessage(panel, Text.NIL,
									UIText.DE("Bitte wählen Sie eine gültige Verbindung!"));
							return false;
						}

						return true;
					}

					@Override
					public void stopped(boolean abortedByUser) {
						cancelButton.setEnabled(true);
					}
				});
	}

	private void packDialog() {
		// Packs only when the panel already sits in a window; before that the call does nothing.
		Optional.ofNullable(panel.getXWindowOrNull()).ifPresent(XWindow::pack);
	}

	private void testConnection() {
		JDBCConnectionNode connectionNode = getSelectedConnection();
		// The null check on the node comes first, so a missing selection and an unresolvable field
		// both lead to the same error message.
		IDEFieldNode fieldNode = connectionNode == null ? null
				: connectionNode.getConnectionFieldNode(
						context.getExternalAccessManager().getNodeResolver());

		if (fieldNode == null) {
			LNOptionPane.showErrorMessage(panel, UIText.DE("Verbindung testen"),
					UIText.DE("Bitte wählen Sie eine gültige Verbindung!"));
			return;
		}

		// Casts on the assumption that the field value wraps a JDBCDatabaseConfig, which the test
		// frame then uses to try a connection.
		JDBCDatabaseConfig connectionData = (JDBCDatabaseConfig) DataUtil
				.getJavaObject(fieldNode.getValue());
		JDBCTestFrame.createAndCheckConnectionAndShowTestFrame(context, panel, connectionData);
	}

	private void updateControls(IDENode selectedConnection) {
		// The argument only decides whether testing is possible; the record count controls follow
		// the checkbox alone.
		testConnectionLink.setUsable(selectedConnection != null);
		recordCountLabel.setVisible(loadExampleDataBox.isSelected());
		recordCountField.setVisible(loadExampleDataBox.isSelected());
	}

	private void disableForSync() {
		cancelButton.setEnabled(false);
		// Turns off usability for the whole configuration form, so the connection, checkboxes and
		// count can't change during a run.
		LNSwingUtilities.updateUsability(form, null, false);
	}

	private JDBCConnectionNode getSelectedConnection() {
		return (JDBCConnectionNode) model.get("propertyConnectionReference");
	}

	private ProcessLoggerTask createSyncTask() {
		return new ProcessLoggerTask() {
			@Override
			public void execute() throws UserAbortedException {
				// Runs before anything else, so the checkbox states read later in this method stay
				// as they were at start.
				disableForSync();
				try {
					JDBCConnectionNode nodeReference = getSelectedConnection();
					IDEFieldNode configField = nodeReference == null ? null
							: nodeReference.getConnectionFieldNode(
									context.getExternalAccessManager().getNodeResolver());
					if (configField != null) {
						JDBCDatabaseConfig config = (JDBCDatabaseConfig) DataUtil
								.getJavaObject(configField.getValue());
						// The config is checked and read through the access manager utility before
						// the factory builds the connection object.
						JDBCConnection connection = JDBCConnectionFactory
								.createConnection(JDBCConnectionNodeExternalAccessManagerUtil
										.checkAndReadConnectionNodeConfig(config));
						try {
							// Opening inside the try means the finally block closes the connection
							// even when opening throws.
							connection.open();
							JDBCDataModelNode dataModelNode = (JDBCDataModelNode) model
									.getCurrentNode();
							DataModelSynchronizer synchronizer = new DataModelSynchronizer(
									context,
									dataModelNode,
									config,
									connection);
							try {
								// Deleting runs before the existing tables are synchronized and
								// new ones are added, so removed tables are not processed in the
								// later steps.
								if (deleteMissingTablesBox.isSelected()) {
									synchronizer
											.deleteTables(logProcess(UIText.DE("Tabellen löschen")));
								}
							} catch (SQLException e) {
								// asSqlException hands back the same exception, so this rethrow
								// reaches the outer catch, which logs it and skips every later
								// step.
								throw asSqlException(e);
							}

							try {
								synchronizer.synchronizeExistingTables(
										logProcess(UIText.DE("Tabellen synchronisieren")));
								if (addMissingTablesBox.isSelected()) {
									synchronizer.addTables(
											logProcess(UIText.DE("Tabellen hinzufügen")));
								}
							} catch (SQLException e) {
								throw asSqlException(e);
							}

							// Table relations are always added, whatever the checkboxes say, after
							// all tables have been handled.
							synchronizer.addTableRelations(
									logProcess(Text.valueOf("Tabellenbeziehungen hinzufügen")));

							if (loadExampleDataBox.isSelected()) {
								// The field limits the value to 1 to 100, so for example an entry
								// of 25 loads 25 records.
								int count = ((Number) recordCountField.getValue()).intValue();
								synchronizer.loadExampleData(
										logProcess(UIText.DE("Beispieldaten laden")),
										count);
							}
							// Called only after every chosen step has succeeded; an earlier
							// failure jumps straight to the catch.
							synchronizer.finish();
						} catch (SQLException | IOException e) {
							// SQL and I/O failures are written to the process log instead of being
							// thrown, while UserAbortedException still leaves the method.
							logError(e);
						} finally {
							connection.close();
						}
					} else if (nodeReference == null) {
						logError(UIText.DE("Das gewählte Element ist null!"));
					}
				} finally {
					// Relabelled on every outcome, including abort and error, to show the run is
					// over.
					cancelButton.setText(UIText.DE("OK"));
				}
			}

			// Returns its argument unchanged.
			private SQLException asSqlException(SQLException e) {
				return e;
			}
		};
	}
}
