/*
 * Detail panel section for a row-to-column transformer element, using its own help id. When the
 * mode is a detail panel section, it adds an error handling choice to the general panel and places
 * the column mapping tab first. Its input/output tab is an InputFixedOutputTab.
 */
package com.calnolio.common.dom.script.sections.pipeline.transformers.rowtocolumntransformer;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionTab;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.script.sections.pipeline.InputFixedOutputTab;
import com.calnolio.common.dom.script.sections.pipeline.transformers.AbstractTransformerDPSection;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.panelwidgets.PanelComboBoxModel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.layout.FormAlignment;

import ln.base_data.i18n.UIText;
import ln.source.api.ErrorHandling;

public class RowToColumnTransformerElementDPSection extends AbstractTransformerDPSection {

  public RowToColumnTransformerElementDPSection(DOMUIContext context, DOMDPSectionModel model, DOMGUIController.Mode mode, DOMGUIController.Options... options) {
    super(context, model, HelpID.create("ScriptDesigner.RowToColumnTransformer"), mode, options);

    // In other modes neither the error handling field nor the column mapping tab is created.
    if (mode.isDPSection()) {
      // Error Handling
      PanelComboBoxModel errorHandlingComboBoxModel = new PanelComboBoxModel(model, "errorHandling");
      // The choices are every ErrorHandling value, and the selection is stored under the model's
      // "errorHandling" key.
      errorHandlingComboBoxModel.setItemList(ErrorHandling.values());

      ListSelectionField errorHandlingField = new ListSelectionField();
      errorHandlingField.setModel(errorHandlingComboBoxModel);
      errorHandlingField.activate();

      addGeneralPanelRow(LNLabel.createCaption(UIText.DE("Fehlerbehandlung")), FormAlignment.LABEL_WEST, errorHandlingField, FormAlignment.WEST);

      // Index 0 puts the column mapping tab ahead of tabs already added.
      insertTab(0, new ColumnMappingTab(context, model));
    }

  }

  @Override
  protected DOMDPSectionTab createInputOutputTab(DOMUIContext context, DOMDPSectionModel model) {
    return new InputFixedOutputTab(model, context);
  }
}
