/*
 * Shows a data structure's fields in a list editor on a "Konfiguration" tab. The constructor
 * builds the entry model over the section model's "dataStructureEntryList" property and attaches
 * it to the editor. It then adds the rename and legacy-name actions and the comment handler for
 * the same key, and places the editor in a row labelled "Felder:". activate and deactivate are
 * passed on to the entry model, so the model is switched on and off together with the tab.
 */
package com.calnolio.common.ide.sections.rest.datastructure;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.sections.AbstractIDEDetailPanelTab;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.IDEDetailPanelTab;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.listeditor.ListEditor;

import ln.base_data.i18n.UIText;

/**
 * Tab to display the fields of a data structure in a list.
 */
public class DataStructureNodeConfigurationTab extends AbstractIDEDetailPanelTab {

  public static final IDEDetailPanelTab.TabMetaInfo TAB_META_INFO = DataStructureNodeConfigurationTab::new;

  private final ListEditor listEditor = new ListEditor();

  private final IDEDataStructureEntryListEditorModel entryListEditorModel;

  /**
   * Creates a new {@link DataStructureNodeConfigurationTab}.
   *
   * @param context active {@link IDEContext}
   * @param sectionModel section model
   */
  public DataStructureNodeConfigurationTab(IDEContext context, IDEDPSectionModel sectionModel) {
    super(context, sectionModel, UIText.DE("Konfiguration"));
    entryListEditorModel = IDEDataStructureEntryListEditorModel
        .createListEditorModel(context, sectionModel, "dataStructureEntryList");
    listEditor.setModel(entryListEditorModel);
    // This key must match the model's key, so that the legacy-name actions and comments work on
    // the same list the editor displays.
    DataStructureListEditorUtil.addLegacyNameSupport(listEditor, context, sectionModel,
        "dataStructureEntryList");
    addListRow();
  }

  @Override
  public void activate() {
    entryListEditorModel.activate();
  }

  @Override
  public void deactivate() {
    entryListEditorModel.deactivate();
  }

  private void addListRow() {
    addRowWithLabel(LNLabel.createCaption(UIText.DE("Felder:")), listEditor);
  }
}
