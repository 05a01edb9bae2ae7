/*
 * Builds the detail panel section for a data structure element, with the ID display component, the
 * data-structure help page and a "Feldgruppe:" row holding a field group chooser on the same UI
 * context and model. In detail panel mode the passed UI configuration tab is inserted as the first
 * tab; in other modes it is not added.
 */
package com.calnolio.common.dom.taxonomy.sections;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.dashboard.sections.uiconfiguration.UIConfigurationTab;
import com.calnolio.common.dom.taxonomy.widgets.FieldGroupChooser;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.layout.FormAlignment;

import java.util.Arrays;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

public class DataStructureElementDPSection extends DefaultLNTaxDPSection {

  private static final long serialVersionUID = 4983222192409100525L;

  public DataStructureElementDPSection(DOMUIContext ui, DOMDPSectionModel model, UIConfigurationTab tab, DOMGUIController.Mode mode,
                                       DOMGUIController.Options... options) {
    super(ui, model, Arrays.asList(DisplayComponents.ID), HelpID.create("ReportBookDesigner.DataStructure"), mode, options);

    if (mode.isDPSection()) {
      insertTab(0, tab);
    }
    addGeneralPanelRow(LNLabel.createCaption((Data) UIText.DE("Feldgruppe:")), FormAlignment.LABEL_WEST, new FieldGroupChooser(ui,model), FormAlignment.WEST);
  }

}
