/*
 * Adds two rows to a row panel: a list editor of SQL table names stored under
 * elementsToDeleteList, and a hyperlink that opens a table picker for the connection at
 * keyConnectionReferenceProperty. It follows the same add-tables flow as the drop-tables tab, but
 * keeps no fields. The editor, its model and the section model are locals captured by the click
 * listener and the callback, so the shared ROW_BUILDER instance can build rows for any number of
 * panels.
 */
package com.calnolio.common.ide.sections.tasks.connection;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.action.CompoundAction;
import com.calnolio.common.ide.action.list.simple.AddSimpleListRowAction;
import com.calnolio.common.ide.nodes.connections.JDBCConnectionNode;
import com.calnolio.common.ide.nodes.tasks.jdbc.JDBCTruncateTableNode;
import com.calnolio.common.ide.nodes.variables.IDEFieldNode;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.rows.IDERowPanel;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.components.DefaultMainComponent;
import com.calnolio.common.ide.widgets.listeditormodel.TextDataListEditorModel;
import com.calnolio.lisa.connections.TableSchemaContainer;
import com.calnolio.lisa.connections.jdbc.test.JDBCTestFrame;
import com.calnolio.lisa.connections.test.TestFrameCallback;
import com.calnolio.lisa.datawrapper.DataUtil;
import com.calnolio.lisa.jdbc.JDBCDatabaseConfig;
import com.calnolio.lisa.widgets.LNHyperlink;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.listeditor.ListEditorModel;

import java.util.List;

import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;

public class JDBCTablesListRowBuilder implements RowBuilder {

  @Override
  public void create(final IDERowPanel rowPanel, final IDEContext ideContext, final IDEDPSectionModel dpSectionModel) {
    final ListEditor tablesListEditor = new ListEditor();
    // The caption depends on the current node: a JDBCTruncateTableNode gets the "to empty" name
    // and any other node the "to delete" name. Both variants store into the same key.
    final UIName fieldName;
    if (dpSectionModel.getCurrentNode() instanceof JDBCTruncateTableNode) {
      fieldName = UIName.DE("Zu leerende SQL-Tabellen");
    }
    else {
      fieldName = UIName.DE("Zu l\u00f6schende SQL-Tabellen");
    }
    final ListEditorModel tablesListEditorModel = new TextDataListEditorModel(ideContext,
                                                                              dpSectionModel,
                                                                              "elementsToDeleteList",
                                                                              fieldName);
    tablesListEditor.setModel(tablesListEditorModel);

    LNHyperlink addTableHyperlink = new LNHyperlink(UIText.DE("SQL-Tabellen hinzuf\u00fcgen"));
    addTableHyperlink.addActionListener((e) -> {
      // The cast assumes the referenced node is a JDBCConnectionNode; null means no connection has
      // been chosen.
      final JDBCConnectionNode conNode = (JDBCConnectionNode) dpSectionModel.get("keyConnectionReferenceProperty");
      if (conNode == null) {
        LNOptionPane.showErrorMessage(ideContext.getIDEPanel(), Text.NIL, UIText.DE("Bitte w\u00e4hlen Sie die Quell-Verbindung!"));
      }
      else {
        final IDEFieldNode conFieldNode = conNode.getConnectionFieldNode(ideContext.getExternalAccessManager().getNodeResolver());
        // An unresolvable connection field node is reported with the same message as a missing
        // selection.
        if (conFieldNode == null) {
          LNOptionPane.showErrorMessage(ideContext.getIDEPanel(), Text.NIL, UIText.DE("Bitte w\u00e4hlen Sie die Quell-Verbindung!"));
        }
        else {
          final JDBCDatabaseConfig sourceConfig = DataUtil.getJavaObject(conFieldNode.getValue());

          // A new callback is built per click and captures this panel's editor and model, so
          // tables go into the list that was clicked.
          TestFrameCallback tableCallback = createTableCallback(ideContext, dpSectionModel, tablesListEditor, tablesListEditorModel);
          // The IDE panel is the parent for both the error dialogs and the picker, since a row
          // builder has no panel of its own.
          JDBCTestFrame.createAndShowAndRequestTableInformation(ideContext, ideContext.getIDEPanel(), sourceConfig, tableCallback);
        }
      }
    });

    rowPanel.addRow(LNLabel.createCaption(UIText.DE("SQL-Tabellen:")), new DefaultMainComponent(tablesListEditor), FormAlignment.WEST);
    // The empty caption puts the hyperlink in the editor column with no label beside it.
    rowPanel.addRow(LNLabel.createCaption(), new DefaultMainComponent(addTableHyperlink), FormAlignment.WEST);
  }

  private TestFrameCallback createTableCallback(final IDEContext ideContext, final IDEDPSectionModel dpSectionModel, final ListEditor tablesListEditor, final ListEditorModel tablesListEditorModel) {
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
        // Appending starts at the current row count. For example, 2 existing rows plus 3 chosen
        // tables gives inserts at indices 2, 3 and 4, in list order.
        final int insertRowIndex = tablesListEditorModel.getRowCount();
        // One CompoundAction holds every insert, so the handler executes them as a single action.
        final CompoundAction actions = new CompoundAction();
        for (int i = 0; i < tables.size(); i++) {
          final TableSchemaContainer schemaContainer = tables.get(i);
          actions.addAction(new AddSimpleListRowAction(dpSectionModel.getCurrentNode(),
                                                       "elementsToDeleteList",
                                                       Text.valueOf(schemaContainer.getTableName()),
                                                       insertRowIndex + i));
        }
        ideContext.getActionHandler().executeAction(ideContext, actions);
        // Focus moves to the last row after execution, so it lands on the last appended table.
        tablesListEditor.focusLastRow();
      }
    };
  }

  /**
   * Shared instance; the builder keeps no fields, so one object serves every panel.
   */
  public final static RowBuilder ROW_BUILDER = new JDBCTablesListRowBuilder();

}
