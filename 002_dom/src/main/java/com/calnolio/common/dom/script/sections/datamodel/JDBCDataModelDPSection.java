/*
 * Builds the detail-panel section for a JDBC data model. In DPSECTION mode it adds two links. "Add
 * tables" pops up one action per JDBC connection element found under the model's "connectionRoot".
 * "Synchronize" opens DataModelSyncDialog. Choosing a connection validates it and opens a
 * table-selection frame. The frame's callback resolves the connection config, creates a
 * connection, opens it if it is not already open, and adds each selected table's row metadata to
 * the model's "dataModelElement". It closes the connection only if it opened it. Each failing step
 * is reported in an error dialog, and a failure on one table does not stop the others.
 */
package com.calnolio.common.dom.script.sections.datamodel;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.detailpanel.DefaultDOMDPSection;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.script.elements.connections.InvalidConnectionConfigException;
import com.calnolio.common.dom.script.elements.connections.JDBCConnectionElement;
import com.calnolio.common.dom.script.elements.datamodel.jdbc.JDBCDataModelElement;
import com.calnolio.common.dom.script.elements.properties.FieldValueElement;
import com.calnolio.common.dom.script.util.InternalScriptUtil;
import com.calnolio.lisa.connections.TableSchemaContainer;
import com.calnolio.lisa.connections.jdbc.JDBCConnection;
import com.calnolio.lisa.connections.jdbc.test.JDBCTestFrame;
import com.calnolio.lisa.connections.test.TestFrameCallback;
import com.calnolio.lisa.datawrapper.DataUtil;
import com.calnolio.lisa.datawrapper.data.DataRowMetaData;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.jdbc.JDBCDatabaseConfig;
import com.calnolio.lisa.useraction.AbstractUserAction;
import com.calnolio.lisa.useraction.UserActionList;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNHyperlink;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.Usable;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.tabbedpane.PopupManager;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.connection.JDBCConnectionConfig;
import ln.base_data.exception.LNException;
import ln.base_data.i18n.UIText;
import ln.base_data.i18n.UITextBlock;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JDBCDataModelDPSection extends DefaultDOMDPSection {

  /**
   * Used both as the link caption and as the title of the error dialogs this section shows.
   */
  private final UIText addTablesText = UIText.DE("Tabellen hinzuf\u00fcgen");
  private final LNHyperlink addTablesLink = new LNHyperlink((Data) addTablesText);
  /**
   * Kept so the link listeners can later look up "connectionRoot" and "dataModelElement".
   */
  private final DOMDPSectionModel sectionModel;

  public JDBCDataModelDPSection(DOMUIContext uiContext, DOMDPSectionModel sectionModel, DOMGUIController.Mode configLevel) {
    super(uiContext, sectionModel, HelpID.create("ScriptDesigner.JDBCDataModel"), configLevel);
    this.sectionModel = sectionModel;
    if (configLevel == DOMGUIController.Mode.DPSECTION) {
      LNHyperlink synchronizeLink = new LNHyperlink((Data) UIText.DE("Datenmodell synchronisieren"));
      // Both links share one horizontal inner panel, aligned west in the general panel.
      addGeneralPanelRow(InnerFormPanel.createWithHorizontalEmbeddedDefault(new Component[]{addTablesLink, synchronizeLink}), FormAlignment.WEST);
      addTablesLink.addActionListener(actionEvent -> showConnectionPopup(uiContext));
      synchronizeLink.addActionListener(actionEvent -> synchronizeDataModel(uiContext));
    }
  }

  /**
   * The add-tables link is always made usable, whatever its previous state. Every other component
   * keeps its previous state.
   */
  @Override
  public boolean shouldSetUsable(Usable usable, boolean usableBefore) {
    return usable == addTablesLink || usableBefore;
  }

  /**
   * With no connection elements, the user gets an error message instead of an empty popup.
   */
  private void showConnectionPopup(DOMUIContext uiContext) {
    List<JDBCConnectionElement> scriptJDBCConnections = InternalScriptUtil.getScriptElements((AbstractDOMNode) sectionModel.get("connectionRoot"), JDBCConnectionElement.class);
    if (scriptJDBCConnections.isEmpty()) {
      LNOptionPane.showErrorMessage(getComponent().getXWindowOrNull(), (Data) addTablesText,
          (Data) UIText.DE("Es existieren keine Verbindungen. Bitte legen Sie zun\u00e4chst eine Verbindung an!"));
    } else {
      final UserActionList actions = new UserActionList();
      for (JDBCConnectionElement connection : scriptJDBCConnections) {
        actions.add(new AddTablesAction(uiContext, connection));
      }
      // The offset (0, link height) places the popup just below the link's lower-left corner.
      PopupManager.showPopup(actions, addTablesLink, 0, addTablesLink.getHeight(), false);
    }
  }

  private void synchronizeDataModel(DOMUIContext uiContext) {
    DataModelSyncDialog.show(uiContext, sectionModel);
  }

  /**
   * One action per connection, labelled with the connection's toString text.
   */
  private final class AddTablesAction extends AbstractUserAction {

    private final JDBCConnectionElement connection;
    private final DOMUIContext uiContext;

    private AddTablesAction(DOMUIContext uiContext, JDBCConnectionElement connection) {
      super(uiContext, (Data) Text.safeValueOf(connection.toString()));
      this.connection = connection;
      this.uiContext = uiContext;
    }

    /**
     * validateNode collects problems into the list. The table frame opens only when no problems
     * were found and the connection has a connection element; otherwise an error names the
     * connection.
     */
    protected void execute(ActionEvent event) {
      ArrayList errors = new ArrayList<>();
      connection.validateNode(errors);
      FieldValueElement connectionElement = connection.getConnectionElement();
      if (errors.isEmpty() && connectionElement != null) {
        // Converts the stored field value into the JDBCDatabaseConfig the test frame needs.
        JDBCDatabaseConfig databaseConfig = (JDBCDatabaseConfig) DataUtil.getJavaObject(connectionElement.getValue());
        JDBCTestFrame.createAndShowAndRequestTableInformation(getUIContext(), getUIContext().getUiContainer(), databaseConfig, createTableCallback());
      } else {
        LNOptionPane.showErrorMessage(getUIContext().getXWindow(), (Data) addTablesText,
            (Data) UIText.textDE("Die Tabellen der Verbindung '%1' konnten nicht hinzugef\u00fcgt werden, da die Verbindung nicht vollst\u00e4ndig konfiguriert ist.")
                .param("%1", (Data) Text.valueOf(connection.toString())).build());
      }
    }

    /**
     * The callback allows selecting several tables, shows the add-table link, and supplies no
     * query frame callback.
     */
    private TestFrameCallback createTableCallback() {
      return new TestFrameCallback() {

        public boolean isAddTableHyperlinkVisible() {
          return true;
        }

        public boolean isSingleSelection() {
          return false;
        }

        public QueryFrameCallback getJDBCQueryFrameCallback() {
          return null;
        }

        // Each helper reports its own failure and returns null or false, so this method simply
        // stops at the first failed step. The open state is recorded first, so a connection that
        // was already open is neither reopened nor closed here. Because of the short-circuit,
        // openConnection runs only when the connection was closed.
        public void addTables(List<TableSchemaContainer> arrayList) {
          FieldValueElement connectionElement = findConnectionElement();
          if (connectionElement != null) {
            // Here the field value is cast directly to JDBCConnectionConfig. Further down, the
            // same config is converted through DataUtil into a JDBCDatabaseConfig.
            JDBCConnectionConfig connectionConfig = (JDBCConnectionConfig) connectionElement.getValue();
            JDBCConnection jdbcConnection = createConnection(connectionConfig);
            if (jdbcConnection != null) {
              boolean connectionOpened = jdbcConnection.isOpened();
              if (connectionOpened || this.openConnection(jdbcConnection)) {
                JDBCDatabaseConfig databaseConfig = (JDBCDatabaseConfig) DataUtil.getJavaObject((Data) connectionConfig);
                this.addSelectedTables(arrayList, databaseConfig, jdbcConnection);
                if (!connectionOpened) {
                  jdbcConnection.close();
                }
              }
            }
          }
        }

        private void showConnectionError(@NotNull Data header) {
          LNOptionPane.showErrorMessage(getUIContext().getXWindow(), header,
              (Data) UIText.textDE("Die Verbindung '%1' konnte nicht ge\u00f6ffnet werden. Bitte \u00fcberpr\u00fcfen Sie die Konfiguration!")
                  .param("%1", (Data) Text.valueOf(connection.toString())).build());
        }

        // Qualified as AddTablesAction.this.connection because the local variable of the same name
        // shadows the field. An invalid config shows an error and yields null.
        @Nullable
        private JDBCConnection createConnection(@NotNull JDBCConnectionConfig config) {
          JDBCConnection connection = null;
          try {
            connection = AddTablesAction.this.connection.createConnection(uiContext.getExecutionPropertiesMap(), config);
          } catch (InvalidConnectionConfigException e) {
            showConnectionError((Data) UIText.DE("Tabellen hinzuf\u00fcgen"));
          }
          return connection;
        }

        // The connection element is read again when the tables are added, not taken from execute.
        // A missing element shows an error and yields null.
        @Nullable
        private FieldValueElement findConnectionElement() {
          FieldValueElement connectionElement = connection.getConnectionElement();
          if (connectionElement == null) {
            showConnectionError((Data) UIText.DE("Tabellen hinzuf\u00fcgen"));
          }
          return connectionElement;
        }

        // On an IOException it shows an error and returns false, so no tables are added.
        private boolean openConnection(@NotNull JDBCConnection connection) {
          try {
            connection.open();
            return true;
          } catch (IOException e) {
            showConnectionError((Data) addTablesText);
            return false;
          }
        }

        // Tables are handled one at a time. An SQLException on one table shows a message naming
        // that table and the loop moves on to the next. The data model element is looked up on
        // each pass, and a structure change is signalled after each table added.
        private void addSelectedTables(@NotNull List<TableSchemaContainer> selected, @NotNull JDBCDatabaseConfig databaseConfig,
                                       @NotNull JDBCConnection connection) {
          for (TableSchemaContainer schemaContainer : selected) {
            try {
              DataRowMetaData rowMetaData = connection.getDataRowMetaData(schemaContainer.getTableName());
              JDBCDataModelElement dataModelElement = (JDBCDataModelElement) sectionModel.get("dataModelElement");
              dataModelElement.addTable(uiContext, schemaContainer.getTableName(), rowMetaData);
              uiContext.getCurrentDOMSection().structureChanged(true);
            } catch (SQLException e) {
              LNOptionPane.showErrorMessage(getUIContext().getXWindow(), (Data) addTablesText,
                  (Data) UITextBlock.textDE("Die Tabelle '%1' konnte nicht hinzugef\u00fcgt werden: \n%2")
                      .param("%1", (Data) Text.safeValueOf(schemaContainer.getTableName()))
                      .param("%2", LNException.getMessageDataFrom(e)).build());
            }
          }
        }
      };
    }

  }

}
