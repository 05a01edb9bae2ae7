/*
 * Extends the shared taxonomy section for field groups with a write-protection row. The row is
 * added only when the mode is a detail-panel section. In any other mode the section is just what
 * the superclass builds from the given components, help ID and options.
 */
package com.calnolio.common.dom.taxonomy.sections;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.layout.FormAlignment;

import java.util.Arrays;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.Nullable;

/**
 * DPSection for field group elements, adds a Schreibschutz-Settings at the end.
 */
public class FieldGroupElementDPSection extends DefaultLNTaxDPSection {

  private static final long serialVersionUID = -1146732386099375243L;

  public FieldGroupElementDPSection(DOMUIContext uiContext, DOMDPSectionModel sectionModel,
                                    @Nullable List<DisplayComponents> displayComponents,
                                    @Nullable HelpID helpID, DOMGUIController.Mode mode,
                                    DOMGUIController.Options... options) {
    super(uiContext, sectionModel, displayComponents, helpID, mode, options);
    if (mode.isDPSection()) {
      // The e-balance flag is looked up in the varargs, so an empty options array gives false. The
      // flag is handed to the write-protection panel.
      boolean taxonomyHasEBalanceMode = Arrays.asList(options).contains(DOMGUIController.Options.TAXONOMY_E_BALANCE_MODE);

      TaxonomyWriteProtectionPanel writeProtectionPanel = new TaxonomyWriteProtectionPanel(sectionModel, taxonomyHasEBalanceMode);
      writeProtectionPanel.setImportCheckBoxVisible(false);

      // The caption sits with LABEL_WEST and the panel with WEST in one row of the general panel,
      // added after the superclass constructor has run.
      addGeneralPanelRow(LNLabel.createCaption((Data) UIText.DE("Schreibschutz:")), FormAlignment.LABEL_WEST,
                         writeProtectionPanel, FormAlignment.WEST);
    }

  }
}
