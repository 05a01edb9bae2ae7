/*
 * Builds a form with two sections: system variables and IMDB modules. The first section is a
 * multi-editor panel that holds a variable editor and a table editor. Nothing is filled until
 * bindModel is called. Each call creates new list-editor models over the panel model's properties
 * "systemVariableSettings", "systemTableSettings" and "systemModuleSettings", and installs them in
 * place of the previous ones. The variable and table lists are fixed: their row creators throw,
 * and add, remove and move are switched off. Module rows are created as SystemModuleSetting
 * objects tied to the project root node.
 */
package com.calnolio.common.ide.execution.configuration;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.execution.configuration.systemsetting.SystemModuleSetting;
import com.calnolio.common.ide.execution.configuration.systemsetting.SystemSetting;
import com.calnolio.common.ide.execution.configuration.systemsetting.SystemVariableSetting;
import com.calnolio.common.ide.nodes.rest.IMDBModuleNode;
import com.calnolio.common.ide.nodes.structure.ProjectNode;
import com.calnolio.common.ide.widgets.listeditormodel.ColumnBasedPanelListEditorModel;
import com.calnolio.common.ide.widgets.listeditormodel.IDColumn;
import com.calnolio.common.ide.widgets.listeditormodel.ModuleColumn;
import com.calnolio.common.ide.widgets.listeditormodel.TableValueColumn;
import com.calnolio.common.ide.widgets.listeditormodel.VariableNameColumn;
import com.calnolio.common.ide.widgets.listeditormodel.VariableValueColumn;
import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.listeditor.AbstractColumnBasedListEditorModel;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.listeditor.MultiListEditorsPanel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;

import calnolio.api.dashboard.systemvariable.SystemVariableType;

/**
 * Panel to display system settings.
 */
class SystemSettingsPanel extends FormPanel {

  /** The context of the current IDE. */
  private final IDEContext ideContext;

  /** Holds the editors for the settings. */
  private final MultiListEditorsPanel listEditorsPanel;
  /** Holds the systemmodules. */
  private final ListEditor moduleEditor;

  /**
   * Create a new SystemSettingsPanel for the given IDE Context.
   *
   * @param ideContext
   *        The context of the current IDE. Must not be {@code null}.
   */
  SystemSettingsPanel(final IDEContext ideContext) {
    super(UIText.DE("Systemvariablen"), false);
    this.ideContext = ideContext;
    this.listEditorsPanel = new MultiListEditorsPanel(true);
    // Created without a model; populateEditors supplies its model, so the editor shows no bound
    // data before bindModel runs.
    this.moduleEditor = new ListEditor();
    buildLayout();
  }


  /**
   * Bind the given model to all fields of this panel.
   *
   * @param model
   *        The panel model holding the system settings.
   */
  void bindModel(final PanelModel model) {
    // Each call rebuilds every editor model from the given model, so calling it again rebinds the
    // panel to another configuration.
    populateEditors(model);
  }


  /** Builds the layout. */
  private void buildLayout() {
    // Uses a two-column form: captions in column 0 and editors in column 1, with system variables
    // in row 0 and modules in row 1.
    final FormLayout layout = FormLayout.createDefault(this);
    layout.setRowToCrunchIfNecessary(0, 50);
    layout.add(0, 0, LNLabel.createCaption(UIText.DE("Systemvariablen:")),
               FormAlignment.LABEL_WEST);
    layout.add(1, 0, listEditorsPanel, FormLayout.HORIZONTAL_FILL);
    layout.add(0, 1, LNLabel.createCaption(UIText.DE("IMDB-Module:")), FormAlignment.LABEL_WEST);
    layout.add(1, 1, moduleEditor, FormAlignment.HORIZONTAL_FILL);
    // Extra horizontal space goes to the editor column, not to the captions.
    layout.addColumnToFillIfSpaceAvailable(1);
  }


  /**
   * Populates the editors with the content.
   *
   * @param model
   *        The panel model to get the setting from. Must not be
   *        {@code null}.
   */
  private void populateEditors(final PanelModel model) {
    // Each variable row gets a name column and a value column; this is a raw list because the
    // model constructor receives it untyped.
    final List columns = new ArrayList<>();
    columns.add(new VariableNameColumn());
    columns.add(new VariableValueColumn(ideContext));
    // Binds the rows to the "systemVariableSettings" property. Row copies are made with
    // SystemSetting::createCopy.
    final ColumnBasedPanelListEditorModel modelVariable =
        new ColumnBasedPanelListEditorModel<SystemSetting<SystemVariableSetting, SystemVariableType, Data>>(0, ideContext, model,
                                                                   "systemVariableSettings",
                                                                   columns, (index, o) -> {
                                                                     // Rows can never be added here; the editor also
                                                                     // hides add and remove.
                                                                     throw new UnsupportedOperationException(
                                                                                                             "It is illegal to create new system variables.");
                                                                   },
                                                                   SystemSetting::createCopy) {

          // In addition to the super behavior, notify that the values of
          // the column changed.
          @Override
          public void setValue(final int rowIndex, final int colNum, final Object aValue) {
            // The super call runs first, so column listeners see the stored value when the change
            // event fires.
            super.setValue(rowIndex, colNum, aValue);
            fireColumnValueChanged(colNum);
          }
        };
    final ListEditor editorVariable = new ListEditor(modelVariable);
    editorVariable.setAddAndRemoveAvailable(false);
    editorVariable.setMoveAvailable(false);
    editorVariable.setPrintAvailable(false);
    // Table settings use the same name column, but TableValueColumn for values, and bind to
    // "systemTableSettings".
    final List columnsTable = new ArrayList<>();
    columnsTable.add(new VariableNameColumn());
    columnsTable.add(new TableValueColumn(ideContext));
    final ColumnBasedPanelListEditorModel modelTable =
        new ColumnBasedPanelListEditorModel<SystemSetting>(0, ideContext, model,
                                                                "systemTableSettings", columnsTable,
                                                                (index, o) -> {
                                                                  throw new UnsupportedOperationException(
                                                                                                          "It is illegal to create new system variables.");
                                                                }, SystemSetting::createCopy);
    final ListEditor editorTable = new ListEditor(modelTable);
    editorTable.setAddAndRemoveAvailable(false);
    editorTable.setMoveAvailable(false);
    editorTable.setPrintAvailable(false);
    // The variable editor comes first and the table editor second; column labels are refreshed
    // after the list is set so they match the new editors.
    listEditorsPanel.setListEditorList(Arrays.asList(editorVariable, editorTable));
    listEditorsPanel.refreshColumnLabels();
    final List modules = new ArrayList<>();
    // The module column's format is taken from the IDE's current node at bind time, so it reflects
    // whichever node was selected when bindModel ran.
    modules.add(new ModuleColumn(
                                 ideContext,
                                 ModuleColumn.createFormat(
                                                           ideContext,
                                                           (IDENode) ideContext.getIDEPanel().propCurrentNode().get(),
                                                           Bool.FALSE)));
    modules.add(new IDColumn(ideContext));
    // Ignores the index and casts the given object to IMDBModuleNode, so any other object type
    // throws ClassCastException. The new setting belongs to the IDE's root ProjectNode.
    final AbstractColumnBasedListEditorModel.NewRowObjectCreator creator = (index, o) -> {
      final SystemModuleSetting s =
          new SystemModuleSetting((ProjectNode) ideContext.getIDEPanel().propRootNode().get());
      s.setModule(ideContext, (IMDBModuleNode) o);
      return s;
    };
    final ColumnBasedPanelListEditorModel listModel =
        new ColumnBasedPanelListEditorModel<>(0, ideContext, model, "systemModuleSettings", modules,
                                              creator, orig -> {
                                                // Copies a module row by resolving its module
                                                // through the node resolver and passing it to the
                                                // same creator.
                                                final SystemModuleSetting origModule =
                                                    (SystemModuleSetting) orig;
                                                final SystemModuleSetting c =
                                                    (SystemModuleSetting) creator.createNewObject(0, origModule.getModule(ideContext.getExternalAccessManager().getNodeResolver()));
                                                // Copies the original's IMDB module ID onto the new
                                                // setting, since the creator sets only the module.
                                                c.setImdbModuleID(origModule.getImdbModuleID());
                                                return c;
                                              });
    // Replaces the module editor's model on each bind.
    moduleEditor.setModel(listModel);

  }
}
