package com.calnolio.common.dom.script.sections.datamodel;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMTreeSelectionField;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.AbstractDOMRootNode;
import com.calnolio.common.dom.script.elements.Script;
import com.calnolio.common.dom.script.elements.connections.JDBCConnectionElement;
import com.calnolio.common.dom.script.elements.datamodel.jdbc.DataModelSynchronizer;
import com.calnolio.common.dom.script.elements.datamodel.jdbc.JDBCDataModelElement;
import com.calnolio.common.dom.script.elements.properties.FieldValueElement;
import com.calnolio.lisa.connections.jdbc.JDBCConnection;
import com.calnolio.lisa.connections.jdbc.JDBCConnectionFactory;
import com.calnolio.lisa.connections.jdbc.test.JDBCTestFrame;
import com.calnolio.lisa.datawrapper.DataUtil;
import com.calnolio.lisa.jdbc.JDBCDatabaseConfig;
import com.calnolio.lisa.selection.SelectionException;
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
import com.calnolio.lisa.widgets.combobox.TreeSelectionFieldTreePath;
import com.calnolio.lisa.widgets.field.NaturalFormattedNumberField;
import com.calnolio.lisa.widgets.layout.FormAlignment;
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

import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;
import ln.ui_x.XWindow;
import ln.ui_x.dialog.DialogBuilder;

import lombok.SneakyThrows;

/**
 * Modal dialog that syncs the JDBC data model of the current section with a database chosen by the
 * user. Instances are created only through show, which builds the content before the dialog is
 * opened.
 */
final class DataModelSyncDialog {

  private static final int rowCrunchWeight = 50;
  private static final int columnCrunchWeight = 50;

  /**
   * Shows the dialog.
   *
   * @param context {@link DOMUIContext} where the {@link DataModelSyncDialog} is shown in.
   * @param model {@link DOMDPSectionModel} which contains the data model.
   */
  static void show(DOMUIContext context, DOMDPSectionModel model) {
    DataModelSyncDialog dialog = new DataModelSyncDialog(context, model);
    //@formatter:off
    DialogBuilder.forSimple(context)
        .owner(context.getXWindow())
        .title(UIText.DE("Datenmodell synchronisieren"))
        .content(dialog.contentPanel)
        .create()
        .show();
    //@formatter:on
  }

  /** Context the dialog is shown in. */
  private final DOMUIContext context;
  /** Model that is handled in the dialog. */
  private final DOMDPSectionModel model;
  /** Content-pane of the dialog. */
  private final LNPanel contentPanel = new LNPanel();
  /** Panel that contains all input-fields for the configuration of the model-synchronization. */
  private final FormPanel configForm = new FormPanel(UIText.DE("Konfiguration"), true);
  /** {@link DOMTreeSelectionField} which contains the selected connection. */
  private final DOMTreeSelectionField connectionField;
  /** {@link LNHyperlink} to test the given connection from {@link #connectionField}. */
  private final LNHyperlink testConnectionLink = new LNHyperlink(UIText.DE("Verbindung testen"));
  /** {@link LNCheckBox} that determines whether not existing tables in the database should be deleted from the model. */
  private final LNCheckBox deleteTablesCheckBox =
      new LNCheckBox(UIText.DE("In der Datenbank nicht vorhandene Tabellen löschen"));
  /** {@link LNCheckBox} that determines whether new tables from the database should be added to the model. */
  private final LNCheckBox addTablesCheckBox =
      new LNCheckBox(UIText.DE("Fehlende Tabellen aus der Datenbank übernehmen"));
  /** checkbox to determine whether example data should be loaded */
  private final LNCheckBox loadExampleDataCheckBox = new LNCheckBox(UIText.DE("Beispieldaten einlesen"));
  /** label to describe {@link #rowCountField} */
  private final LNLabel rowCountLabel = LNLabel.createCaption(UIText.DE("Anzahl Datensätze:"));
  /** field which determines how much data should be loaded into the tables */
  private final NaturalFormattedNumberField rowCountField =
      new NaturalFormattedNumberField(new NaturalFormattedNumber(1L, true), 1d, 100d);
  /** Button that cancels the dialog, or closes it once the synchronization has run. */
  private final LNButton cancelButton = new LNButton(UIText.DE("Abbrechen"));
  /** {@link ProcessLoggerDetailsButton} that toggles the detail-panel of the execution-panel. */
  private final ProcessLoggerDetailsButton detailsButton =
      new ProcessLoggerDetailsButton(this::getExecutionPanel, this::packWindow);
  /** {@link ProcessLoggerExecutionPanel} that displays the process of data-model-synchronisation. */
  private final ProcessLoggerExecutionPanel executionPanel;

  /**
   * Constructor.
   *
   * @param context {@link DOMUIContext} where the {@link DataModelSyncDialog} is shown in.
   * @param model {@link DOMDPSectionModel} which contains the data model.
   */
  private DataModelSyncDialog(DOMUIContext context, DOMDPSectionModel model) {
    super();
    this.context = context;
    this.model = model;
    AbstractDOMRootNode root = context.getCurrentDOMSection().getCurrentDOMRoot();
    // The connection tree is taken from this root, which is cast to Script just below.
    assert root != null;

    //@formatter:off
    this.connectionField =
        DOMTreeSelectionField.createCellEditor(((Script) root).getConnectionRoot(),
                new DOMTreeSelectionField.AbstractValidator() {

                        @Override
                        public void validateSelection(TreeSelectionFieldTreePath treePathToValidate)
                            throws SelectionException {
                          Object last = treePathToValidate.getTreePath().getLastPathComponent();
                          // Rejects folders and other non-connection nodes in the connection tree,
                          // so later casts to JDBCConnectionElement hold.
                          if (!(last instanceof JDBCConnectionElement)) {
                            throw new SelectionException(UIText.DE("Bitte wählen Sie eine Verbindung"));
                          }
                        }

                    });
    //@formatter:on
    this.connectionField.activate();
    this.executionPanel = new ProcessLoggerExecutionPanel(context, false, UIText.DE("Datenmodell synchronisieren"));
    this.executionPanel.setDetailButtonVisibilityCallback(this.detailsButton::setVisible);
    // Cancels the enclosing dialog, which is looked up at click time because the panel is not in a
    // dialog while it is being built.
    this.cancelButton.addActionListener(e -> LNSwingUtilities.getXDialogAncestor(this.contentPanel).cancel());
    this.testConnectionLink.addActionListener(e -> testConnection());

    buildLayout();
  }

  /**
   * @return the {@link ProcessLoggerExecutionPanel} registered in {@link #executionPanel}.
   */
  private ProcessLoggerExecutionPanel getExecutionPanel() {
    return this.executionPanel;
  }

  /**
   * Updates the controls of the dialog.
   */
  private void updateControls() {
    // The test link is usable only while some node is selected. The count label and field are
    // shown only while example data is requested.
    this.testConnectionLink.setUsable(this.connectionField.getSelectedDOMNode() != null);
    this.rowCountLabel.setVisible(this.loadExampleDataCheckBox.isSelected());
    this.rowCountField.setVisible(this.loadExampleDataCheckBox.isSelected());
  }

  /**
   * Tests the connection from the {@link #connectionField}.
   */
  private void testConnection() {
    AbstractDOMNode selectedNode = this.connectionField.getSelectedDOMNode();
    // The cast assumes the validator let only JDBCConnectionElement nodes through. A null
    // selection and a missing connection element lead to the same message.
    FieldValueElement connectionField =
        selectedNode == null ? null : ((JDBCConnectionElement) selectedNode).getConnectionElement();
    if (connectionField == null) {
      LNOptionPane.showErrorMessage(this.contentPanel, UIText.DE("Verbindung testen"),
          UIText.DE("Bitte wählen Sie eine valide Verbindung!"));
      return;
    }

    // The stored field value is converted back into its Java object. It is expected to be a
    // JDBCDatabaseConfig; otherwise the cast fails.
    JDBCDatabaseConfig config = (JDBCDatabaseConfig) DataUtil.getJavaObject(connectionField.getValue());
    JDBCTestFrame.createAndCheckConnectionAndShowTestFrame(this.context, this.contentPanel, config);
  }

  /**
   * Packs the window.
   */
  private void packWindow() {
    // Before the dialog is shown, the panel has no window yet, so packing is skipped in that case.
    Optional.ofNullable(this.contentPanel.getXWindowOrNull()).ifPresent(XWindow::pack);
  }

  /**
   * Builds the layout of the dialog.
   */
  private void buildLayout() {
    FormLayout layout = FormLayout.createDefault(this.contentPanel);
    InnerFormPanel ipButtons = new InnerFormPanel();
    HorizontalFormFlowLayout layoutButtons = HorizontalFormFlowLayout.createEmbeddedDefault(ipButtons);
    layoutButtons.addColumn(this.detailsButton);
    layoutButtons.addFillableColumn(new InnerFormPanel());
    layoutButtons.addColumn(this.cancelButton);

    InnerFormPanel ipExecution = new InnerFormPanel();
    FormLayout layoutExecute = FormLayout.createEmbeddedDefault(ipExecution);
    layoutExecute.add(0, 0, this.executionPanel, FormAlignment.BOTH_FILL);
    layoutExecute.add(0, 1, ipButtons, FormAlignment.EAST);
    layoutExecute.addRowToFillIfSpaceAvailable(0);
    layoutExecute.addColumnToFillIfSpaceAvailable(0);
    // Equal crunch weights let the execution row and column shrink evenly when space runs short.
    layoutExecute.setRowToCrunchIfNecessary(0, rowCrunchWeight);
    layoutExecute.setColumnToCrunchIfNecessary(0, columnCrunchWeight);

    this.configForm.add(0, 0, LNLabel.createCaption(UIText.DE("Verbindung:")), FormAlignment.LABEL_WEST);
    this.configForm.add(1, 0, this.connectionField);
    this.configForm.add(2, 0, this.testConnectionLink);
    this.configForm.add(0, 1, 3, 1, this.deleteTablesCheckBox);
    this.configForm.add(0, 2, 3, 1, this.addTablesCheckBox);

    InnerFormPanel ipExampleData = new InnerFormPanel();
    FormLayout layoutExampleData = FormLayout.createEmbeddedDefault(ipExampleData);
    layoutExampleData.add(0, 0, this.loadExampleDataCheckBox);
    layoutExampleData.add(1, 0, this.rowCountLabel, FormAlignment.LABEL_WEST);
    layoutExampleData.add(2, 0, this.rowCountField);
    this.configForm.add(0, 3, 3, 1, ipExampleData);

    // Defaults: deleting and adding tables are on, and example data is off. This state is set
    // before updateControls, so the row-count controls start hidden.
    this.deleteTablesCheckBox.setSelected(true);
    this.addTablesCheckBox.setSelected(true);
    this.loadExampleDataCheckBox.setSelected(false);

    layout.add(0, 0, configForm, FormAlignment.HORIZONTAL_FILL);
    layout.add(0, 1, ipExecution, FormAlignment.BOTH_FILL);
    // Only the execution area grows or shrinks with the dialog. The configuration form keeps its
    // preferred height.
    layout.setRowToCrunchIfNecessary(ipExecution, 100);
    layout.setColumnToCrunchIfNecessary(ipExecution, 100);
    layout.addColumnToFillIfSpaceAvailable(ipExecution);
    layout.addRowToFillIfSpaceAvailable(ipExecution);

    // Brings the controls in line with the defaults once. The listeners below keep them in sync
    // afterwards.
    updateControls();

    PropertyChangeListener updateControlsListener = e -> updateControls();
    this.loadExampleDataCheckBox.getPropertyChangeFacade().addPropertyChangeListener("property/selected",
        updateControlsListener);
    this.connectionField.getLNComboBoxModel().getPropertyChangeFacade()
        .addPropertyChangeListener("selectionChanged", updateControlsListener);

    // canStart re-checks the selection each time before starting, because the field may have been
    // cleared or may point to an element without a connection.
    this.executionPanel.setProcessLoggerTask(createSyncTask(), "DataModel.Synchronize",
        new ProcessLoggerExecutionPanel.Hook() {

          @Override
          public void stopped(boolean success) {
            // Re-enables the cancel button, which lockUI disabled, whether or not the run
            // succeeded.
            DataModelSyncDialog.this.cancelButton.setEnabled(true);
          }

          @Override
          public boolean canStart() {
            return hasValidConnection();
          }
        });
  }

  /**
   * Checks whether the {@link #connectionField} has a valid connection.
   *
   * @return <code>true</code> if the {@link #connectionField} has a valid connection, otherwise <code>false</code>.
   */
  private boolean hasValidConnection() {
    // Shows the reason to the user and returns false, so the task is not started. The instanceof
    // check also covers a null selection.
    AbstractDOMNode selectedNode = DataModelSyncDialog.this.connectionField.getSelectedDOMNode();
    if (!(selectedNode instanceof JDBCConnectionElement)) {
      LNOptionPane.showErrorMessage(DataModelSyncDialog.this.contentPanel, Text.NIL,
        UIText.DE("Bitte wählen Sie eine Verbindung aus!"));
      return false;
    }
    if (((JDBCConnectionElement) selectedNode).getConnectionElement() == null) {
      LNOptionPane.showErrorMessage(DataModelSyncDialog.this.contentPanel, Text.NIL,
        UIText.DE("Bitte wählen Sie eine gültige Verbindung!"));
      return false;
    }

    return true;
  }

  /**
   * Locks the user-interface.
   */
  private void lockUI() {
    this.cancelButton.setEnabled(false);
    LNSwingUtilities.updateUsability(this.configForm, null, false);
  }

  /**
   * Creates the process, which runs the synchronization. <br>
   * <br>
   * Tables that do not exist in the database are deleted from the data-model, if the user decided to do so.
   * Afterwards the existing tables of the data-model are synchronized with the database. Thirdly, all missing tables
   * from the database will be added to the data-model, depending on the decision of the user. <br>
   * <br>
   * After all, the relations between all tables are added. A decision of the user can determine whether
   * example-data should be loaded.
   *
   * @return {@link ProcessLoggerTask} that runs the process of synchronization.
   */
  private ProcessLoggerTask createSyncTask() {
    @SuppressWarnings("serial")
    ProcessLoggerTask synchronizeTask = new ProcessLoggerTask() {

      @Override
      @SneakyThrows
      public void execute() throws UserAbortedException {
        // Disables the cancel button and the configuration form while the task runs, so the
        // options read below cannot change mid-run. The form stays disabled afterwards, and only
        // the cancel button is enabled again by the hook's stopped callback.
        lockUI();
        try {
          AbstractDOMNode selectedNode = connectionField.getSelectedDOMNode();
          if (selectedNode == null) {
            logError(UIText.DE("Der gewählte Knoten ist null!"));
            return;
          }
          // The cast relies on the validator of connectionField, which only accepts
          // JDBCConnectionElement selections. If the element has no connection, the task ends
          // without logging anything.
          FieldValueElement connectionElement = ((JDBCConnectionElement) selectedNode).getConnectionElement();
          if (connectionElement != null) {
            JDBCDatabaseConfig config = (JDBCDatabaseConfig) DataUtil.getJavaObject(connectionElement.getValue());

            JDBCConnection connection = JDBCConnectionFactory.createConnection(config);

            try {
              connection.open();
              // The section model is expected to have a JDBCDataModelElement as its current node.
              // Any other node type throws a ClassCastException here, which is not caught by the
              // SQL/IO handler.
              JDBCDataModelElement rootNode = (JDBCDataModelElement) model.getCurrentNode();
              DataModelSynchronizer synchronizer = new DataModelSynchronizer(context, rootNode, config, connection);

              // The order matters: missing tables are removed first, so the remaining ones are
              // synchronized, and tables added from the database are not compared twice. Relations
              // are added after all tables exist, so both ends of each relation are present.
              if (deleteTablesCheckBox.isSelected()) {
                synchronizer.deleteTables(logProcess(UIText.DE("Tabellen löschen")));
              }
              synchronizer.synchronizeExistingTables(logProcess(UIText.DE("Tabellen synchronisieren")));
              if (addTablesCheckBox.isSelected()) {
                synchronizer.addTables(logProcess(UIText.DE("Tabellen hinzufügen")));
              }
              // The relations step always runs, even when neither checkbox is selected.
              synchronizer.addTableRelations(logProcess(Text.valueOf("Tabellenbeziehungen hinzufügen")));
              if (loadExampleDataCheckBox.isSelected()) {
                // The field is bounded to 1..100, so the int conversion cannot overflow. For
                // example, a value of 25 loads 25 example rows per table.
                int rowCount = ((Number) rowCountField.getValue()).intValue();
                synchronizer.loadExampleData(logProcess(UIText.DE("Beispieldaten laden")), rowCount);
              }
            } catch (SQLException | IOException e) {
              logError(e);
            } finally {
              connection.close();
            }
          }
        } finally {
          // Runs on every exit, including the early return and failures. The button then closes
          // the dialog instead of cancelling a run that has already happened.
          cancelButton.setText(UIText.DE("OK"));
        }
      }
    };
    return synchronizeTask;
  }

}
