/*
 * Provides a configuration tab that edits three things, all bound to keys of the section model: a
 * JDBC connection reference, a list of SQL table names to drop, and a flag that suppresses errors
 * for tables that do not exist. The constructor builds each editor against the model, then addRows
 * places them and wires the hyperlink. Clicking the hyperlink resolves the selected connection to
 * its JDBCDatabaseConfig and opens a table picker. The callback from createTableCallback then
 * appends every chosen table name to the list through one CompoundAction run by the IDE's action
 * handler.
 */
package com.calnolio.common.ide.sections.tasks.connection;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.action.CompoundAction;
import com.calnolio.common.ide.action.list.simple.AddSimpleListRowAction;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.connections.JDBCConnectionNode;
import com.calnolio.common.ide.nodes.variables.IDEFieldNode;
import com.calnolio.common.ide.sections.AbstractIDEDetailPanelTab;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.IDEDetailPanelTab;
import com.calnolio.common.ide.sections.NodeReferencePanel;
import com.calnolio.common.ide.util.IDEPredicates;
import com.calnolio.common.ide.widgets.listeditormodel.TextDataListEditorModel;
import com.calnolio.lisa.connections.TableSchemaContainer;
import com.calnolio.lisa.connections.jdbc.test.JDBCTestFrame;
import com.calnolio.lisa.connections.test.TestFrameCallback;
import com.calnolio.lisa.datawrapper.DataUtil;
import com.calnolio.lisa.jdbc.JDBCDatabaseConfig;
import com.calnolio.lisa.panelwidgets.PanelDataField;
import com.calnolio.lisa.widgets.LNHyperlink;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.field.datafield.renderinghints.BoolCheckBoxRenderingHint;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.listeditor.ListEditorModel;

import java.util.List;

import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.Text;

public class JDBCDropTablesTab extends AbstractIDEDetailPanelTab {

  /**
   * Tab factory: the constructor reference matches the (context, model) parameters, so a tab is
   * built from just those two arguments.
   */
  public final static IDEDetailPanelTab.TabMetaInfo TAB_META_INFO = JDBCDropTablesTab::new;

  private final NodeReferencePanel connectionReferencePanel;
  /**
   * Created with the field; its model is attached in the constructor once the model exists.
   */
  private final ListEditor elementsListEditor = new ListEditor();
  private final ListEditorModel elementsListEditorModel;
  private final PanelDataField suppressErrorsField;

  private final LNHyperlink addTableHyperlink = new LNHyperlink(UIText.DE("SQL-Tabellen hinzuf\u00fcgen"));

  public JDBCDropTablesTab(final IDEContext context, final IDEDPSectionModel dpSectionModel) {
    super(context, dpSectionModel, UIText.DE("Konfiguration"));

    // The filter admits only JDBCConnectionNode instances. The click handler relies on this when
    // it casts the referenced node.
    connectionReferencePanel = NodeReferencePanel.createPanel(context,
                                                              dpSectionModel,
                                                              "keyConnectionReferenceProperty",
                                                              NodeClassType.CONNECTION,
                                                              IDEPredicates.filterClass(JDBCConnectionNode.class));

    // The list lives under elementsToDeleteList, the same key the table callback writes new rows
    // to.
    elementsListEditorModel = new TextDataListEditorModel(context,
                                                          dpSectionModel,
                                                          "elementsToDeleteList",
                                                          UIName.DE("Zu l\u00f6schende SQL-Tabellen"));
    elementsListEditor.setModel(elementsListEditorModel);

    suppressErrorsField = new PanelDataField(context, UserDefinedDataType.valueOf(Bool.TYPE));
    // The label comes from a rendering hint, so the Bool field shows as a checkbox with this text.
    BoolCheckBoxRenderingHint.setLabelText(suppressErrorsField,
                                           UIText.DE("Fehlermeldung unterdr\u00fccken, wenn SQL-Tabelle nicht vorhanden ist"));
    suppressErrorsField.setModelAndKey(getDPSectionModel(), "deleteElementsSuppressErrors");

    addRows();
  }

  /**
   * Activation and deactivation do nothing here; every editor is set up once in the constructor.
   */
  @Override
  public void activate() {}

  @Override
  public void deactivate() {}

  /**
   * Rows are added in display order: connection, table list, suppress-errors checkbox, then the
   * add-tables hyperlink.
   */
  private void addRows() {
    this.addRowWithLabel(LNLabel.createCaption(UIText.DE("Verbindung:")), connectionReferencePanel, FormAlignment.WEST);
    this.addRowWithLabel(LNLabel.createCaption(UIText.DE("SQL-Tabellen:")), elementsListEditor, FormAlignment.WEST);
    this.addRow(suppressErrorsField, FormAlignment.WEST);
    this.addRow(addTableHyperlink, FormAlignment.WEST);

    addTableHyperlink.addActionListener((e) -> {
      // The cast assumes the property holds a JDBCConnectionNode or null, which the reference
      // panel's class filter selects for. A null value means no connection is chosen yet.
      final JDBCConnectionNode conNode = (JDBCConnectionNode) getDPSectionModel().get("keyConnectionReferenceProperty");
      if (conNode == null) {
        LNOptionPane.showErrorMessage(getPanel(), Text.NIL, UIText.DE("Bitte w\u00e4hlen Sie die Quell-Verbindung!"));
      }
      else {
        // A connection node whose field node cannot be resolved gets the same error as an empty
        // selection.
        final IDEFieldNode conFieldNode =
            conNode.getConnectionFieldNode(getIDEContext().getExternalAccessManager().getNodeResolver());
        if (conFieldNode == null) {
          LNOptionPane.showErrorMessage(getPanel(), Text.NIL, UIText.DE("Bitte w\u00e4hlen Sie die Quell-Verbindung!"));
        }
        else {
          // The field node's value is unwrapped to the Java JDBCDatabaseConfig object that the
          // table picker receives.
          final JDBCDatabaseConfig sourceConfig = DataUtil.getJavaObject(conFieldNode.getValue());

          JDBCTestFrame.createAndShowAndRequestTableInformation(getIDEContext(), getPanel(), sourceConfig, createTableCallback());
        }
      }
    });
  }

  /**
   * Each click makes a fresh callback that allows selecting several tables, shows the add-table
   * hyperlink and supplies no query-frame callback.
   */
  private TestFrameCallback createTableCallback() {
    return new TestFrameCallback() {
      @Override
      public boolean isAddTableHyperlinkVisible() {
        return true;
      }

      @Override
      public boolean isSingleSelection() {
        return false;
      }

      @Override
      public QueryFrameCallback getJDBCQueryFrameCallback() {
        return null;
      }

      @SuppressWarnings("boxing")
      @Override
      public void addTables(final List<TableSchemaContainer> tables) {
        // New rows go after the existing ones. For example, with 3 rows already present and 2
        // tables chosen, the names land at indices 3 and 4, in the order the list gives them.
        final int insertRowIndex = elementsListEditorModel.getRowCount();
        // All rows are gathered into one CompoundAction, so the action handler runs a single
        // action instead of one per table.
        final CompoundAction actions = new CompoundAction();
        for (int i = 0; i < tables.size(); i++) {
          final TableSchemaContainer schemaContainer = tables.get(i);
          actions.addAction(new AddSimpleListRowAction(getDPSectionModel().getCurrentNode(),
                                                       "elementsToDeleteList",
                                                       Text.valueOf(schemaContainer.getTableName()),
                                                       insertRowIndex + i));
        }
        getIDEContext().getActionHandler().executeAction(getIDEContext(), actions);
        // Focus moves to the last row only after the action has run, so it lands on the last
        // appended name.
        elementsListEditor.focusLastRow();
      }
    };
  }

}
