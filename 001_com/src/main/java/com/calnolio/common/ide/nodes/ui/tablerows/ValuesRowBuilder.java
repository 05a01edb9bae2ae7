/*
 * Builds the "Werte:" row, a list editor for the values of the section's current table node. Its
 * data comes from a preview data provider and a table provider that reads keyValuesForTable from
 * the section model. Three listeners keep the editor in step with the model. A change of source
 * type re-evaluates whether editing is allowed, which it is only for TableValueSourceType.Input. A
 * change of column metadata rebuilds the table definition. While the row is active, a change of
 * the current execution configuration refires keyValuesForTable if a system table is set, and the
 * table provider forwards that to its data-provider listeners.
 */
package com.calnolio.common.ide.nodes.ui.tablerows;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.dashboard.IDEPreviewDashboardDataProvider;
import com.calnolio.common.ide.data.ColumnMetaData;
import com.calnolio.common.ide.nodes.variables.IDETableNode;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.rows.IDERowPanel;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.components.RowMainComponent;
import com.calnolio.lisa.datawrapper.data.DataRowMetaData;
import com.calnolio.lisa.datawrapper.data.ScriptTable;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.listeditor.ListEditorModel;

import java.awt.Component;

import ln.base_binding.ValueChangeListener;
import ln.base_data.Data;
import ln.base_data.i18n.UIName;
import ln.base_data.modeling.table.ListBasedTable;
import ln.base_data.modeling.table.Row;
import ln.base_data.text.Name;
import ln.base_data.text.Text;

import calnolio.api.dashboard.builder.field_and_table.DashboardListEditorModel;
import calnolio.api.dashboard.builder.field_and_table.DashboardTableProvider;
import calnolio.api.dashboard.builder.field_and_table.TableBuilder;
import calnolio.api.dashboard.configuration.TableColumnsConfiguration;
import calnolio.api.dashboard.data.DashboardDataKey;
import calnolio.api.dashboard.data.TableValueSourceType;
import calnolio.api.dashboard.fidataaccess.DataProvider;
import calnolio.api.dashboard.systemvariable.SystemTableType;

/**
 * this class creates the row to edit values of a table
 */
public class ValuesRowBuilder implements RowBuilder {
  @Override
  public void create(IDERowPanel rowPanel, IDEContext context, IDEDPSectionModel sectionModel) {
    LNLabel label = LNLabel.createCaption((Data) Text.valueOf("Werte:"));

    // The cast expects this row to be shown only for an IDETableNode.
    IDETableNode currentNode = (IDETableNode) sectionModel.getCurrentNode();
    ColumnMetaData columnMetaData = currentNode.getColumnMetaData();
    IDEPreviewDashboardDataProvider previewDataProvider =
        new IDEPreviewDashboardDataProvider(context);
    DashboardDataKey dataKey = currentNode.createDashboardDataKey();
    // The provider's row metadata is built from the node's column metadata, resolved through the
    // context's node resolver.
    DashboardTableProvider tableProvider =
        new ValuesTableProvider(sectionModel, previewDataProvider, dataKey,
            columnMetaData.createDataRowMetaData(context.getExternalAccessManager().getNodeResolver()));
    DashboardListEditorModel model =
        TableBuilder.createListEditorModel(context, currentNode, previewDataProvider,
            currentNode.createTableDefinition(context), tableProvider,
            createColumnsConfiguration(currentNode));
    ValuesListEditor listEditor = new ValuesListEditor(model, sectionModel);
    sectionModel.getPropertyChangeFacade().addPropertyChangeListener(
        "keyTableValueSourceType",
        (evt) -> context.getActionHandler().invokeLater(listEditor::reapplyUsable));
    sectionModel.getPropertyChangeFacade().addPropertyChangeListener(
            "keyColumnMetaDataAsListForTable",
            (evt) -> refreshTableDefinition(context, model, currentNode));
    // The configuration listener refires only when keySystemTable holds a value; with a null
    // system table nothing happens.
    ValueChangeListener executionConfigurationValueChangeListener =
        (observable, oldValue, newValue) -> {
          SystemTableType tableType =
              (SystemTableType) sectionModel.get("keySystemTable");
          if (tableType != null) {
            sectionModel.firePropertyChange("keyValuesForTable");
          }
        };
    // The configuration listener is added in activate and removed in deactivate, so it is attached
    // only between these two calls.
    RowMainComponent mainComponent = new RowMainComponent() {
      @Override
      public void activate() {
        context.getModelManager().propCurrentConfig()
            .addChangeListener(executionConfigurationValueChangeListener);
      }

      @Override
      public void deactivate() {
        context.getModelManager().propCurrentConfig()
            .removeChangeListener(executionConfigurationValueChangeListener);
      }

      @Override
      public Component getComponent() {
        return listEditor;
      }
    };

    rowPanel.addRow(label, mainComponent, FormAlignment.WEST);
    refreshTableDefinition(context, model, currentNode);
  }

  private void refreshTableDefinition(IDEContext context, DashboardListEditorModel model, IDETableNode node) {
    model.setMetaData(node.createTableDefinition(context));
  }

  /**
   * The configuration allows adding, removing, moving, editing and showing every column, and uses
   * UIName.NIL for each column name. The configuration index is looked up by name in the node's
   * column metadata at call time, so it follows later column changes.
   */
  private TableColumnsConfiguration createColumnsConfiguration(IDETableNode tableNode) {
    return new TableColumnsConfiguration() {

      @Override
      public boolean isAddAndRemoveAvailable() {
        return true;
      }

      @Override
      public boolean isMoveAvailable() {
        return true;
      }

      @Override
      public UIName getLocalizedColumnName(int index) {
        return UIName.NIL;
      }

      @Override
      public boolean isColumnEditable(int index) {
        return true;
      }

      @Override
      public boolean isShowColumn(int index) {
        return true;
      }

      @Override
      public int getConfigurationColumnIndex(Name columnMetaDataName) {
        ColumnMetaData columnMetaData = tableNode.getColumnMetaData();
        return columnMetaData.getColumnIndex(columnMetaDataName);
      }

    };
  }

  /**
   * The editor remembers the last requested usable flag so it can be re-evaluated when the source
   * type changes. For example, setUsable(true) while the source type is Input makes it usable.
   * Switching to another type runs reapplyUsable, which passes false to the superclass; switching
   * back to Input makes it usable again.
   */
  private static class ValuesListEditor extends ListEditor {

    public ValuesListEditor(ListEditorModel model, IDEDPSectionModel sectionModel) {
      super(model);
      this.sectionModel = sectionModel;
    }

    @Override
    public void setUsable(boolean usable) {
      usableRequested = usable;
      super.setUsable(usable
          && sectionModel.get("keyTableValueSourceType") == TableValueSourceType.Input);
    }

    private void reapplyUsable() {
      setUsable(usableRequested);
    }

    private final IDEDPSectionModel sectionModel;
    /**
     * The default is false, so a reapplyUsable call before any setUsable leaves the editor
     * unusable.
     */
    private boolean usableRequested = false;
  }

  private static class ValuesTableProvider extends DashboardTableProvider {

    private ValuesTableProvider(IDEDPSectionModel sectionModel, DataProvider dataProvider,
        DashboardDataKey dataKey,
        DataRowMetaData dataRowMetaData) {
      super(dataProvider, dataKey, dataRowMetaData);
      model = sectionModel;
    }

    @Override
    public void registerListener(DataProvider.DataProviderListener listener) {
      // Every registration also adds a property listener that passes the old and new
      // keyValuesForTable values on to this listener. Registering the same listener twice
      // therefore forwards each change twice.
      super.registerListener(listener);
      model.getPropertyChangeFacade().addPropertyChangeListener("keyValuesForTable",
          (evt) -> listener.valuesChanged(evt.getOldValue(), evt.getNewValue()));
    }

    @Override
    public ListBasedTable<? extends Row> getEditableTable() {
      // The stored value must be a ScriptTable. The editor receives the result of createCopy, not
      // the stored instance.
      ScriptTable scriptTable = (ScriptTable) model.get("keyValuesForTable");
      return (ListBasedTable<? extends Row>) scriptTable.createCopy();
    }

    private final IDEDPSectionModel model;
  }
}
