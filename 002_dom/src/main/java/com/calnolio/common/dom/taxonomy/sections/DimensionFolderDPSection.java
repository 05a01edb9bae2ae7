package com.calnolio.common.dom.taxonomy.sections;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.detailpanel.SumNamePanel;
import com.calnolio.common.dom.taxonomy.elements.DimensionElementFolderElement;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.panelwidgets.PanelCheckBox;
import com.calnolio.lisa.widgets.layout.FormAlignment;

import java.util.Arrays;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

/**
 * The Class DimensionFolderDPSection.
 */
public class DimensionFolderDPSection extends DefaultLNTaxDPSection {

  private static final long serialVersionUID = 5951888478971208183L;

  /**
   * Instantiates a new dimension folder DP section.
   *
   * @param uiContext the ui context
   * @param dpSectionModel the dp section model
   * @param mode the mode
   * @param options the options
   */
  public DimensionFolderDPSection(final DOMUIContext uiContext,
      final DOMDPSectionModel dpSectionModel, final DOMGUIController.Mode mode,
      final DOMGUIController.Options... options) {
    super(uiContext, dpSectionModel, Arrays.asList(DisplayComponents.SYMBOL_FORMAT,
        DisplayComponents.ID), HelpID.create("ReportBookDesigner.Folder"), mode, options);
    // Not listened to here; the sum name panel toggles itself from the "showSum" model key.
    final PanelCheckBox sumCheckBox =
        new PanelCheckBox((Data) UIText.DE("Summe aller Dimensionselemente des Ordners anzeigen"));
    sumCheckBox.setModelAndKey(dpSectionModel, "showSum");
    addGeneralPanelRow(sumCheckBox, FormAlignment.WEST);

    // Only show a text box for the sum name when the show sum checkbox is true:
    addGeneralPanelRow(
        SumNamePanel.createSumNamePanelWithPropertyToggledVisibility("showSum", dpSectionModel),
        FormAlignment.WEST);

    insertTab(0, new FolderConfigurationTab(dpSectionModel));
    // The usage tab appears only for dimension element folders, not for other folder nodes using
    // this section.
    if (dpSectionModel.getCurrentNode() instanceof DimensionElementFolderElement) {
      insertTab(1, new InstanceDocumentTab(uiContext, dpSectionModel, UIText.DE(
          "Diese Regel kann von den folgenden Berichtseinheiten verwendet werden:")));
    }
  }

}
