package com.calnolio.common.dom.taxonomy.sections;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.dashboard.sections.SimpleSymbolConfigurationTab;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;

import java.util.Arrays;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;

/**
 * The Class DimensionElementElementDPSection.
 */
public class DimensionElementElementDPSection extends DefaultLNTaxDPSection
{

  private static final long serialVersionUID = 3690545644108750090L;

  private LNLabel writeProtectionLabel;
  private TaxonomyWriteProtectionPanel writeProtectionPanel;
  private DefaultDimensionElementElementPanel defaultElementPanel;


  /**
   * Instantiates a new dimension element element DP section.
   *
   * @param uiContext the ui context
   * @param dpSectionModel the dp section model
   * @param displayComponents the display components
   * @param mode the mode
   * @param symbol the symbol
   * @param options the options
   */
  public DimensionElementElementDPSection(final DOMUIContext uiContext,
      final DOMDPSectionModel dpSectionModel, final List<DisplayComponents> displayComponents,
      final DOMGUIController.Mode mode, final Symbol symbol, final DOMGUIController.Options... options)
  {

    super(uiContext, dpSectionModel, displayComponents, HelpID
        .create("ReportBookDesigner.DimensionElement"), mode, options);

    // E-Balance mode is passed to the write protection panel only when the options list
    // TAXONOMY_E_BALANCE_MODE.
    initComponents(dpSectionModel,
        Arrays.asList(options).contains(DOMGUIController.Options.TAXONOMY_E_BALANCE_MODE));

    insertTab(0, new SimpleSymbolConfigurationTab(uiContext, dpSectionModel, mode, null, symbol));

    if (mode.isDPSection())
    {
      // Called directly, so the namespace row is added even without NAMESPACE in
      // displayComponents; passing NAMESPACE as well adds it twice.
      addNamespaceSection();

      addGeneralPanelRow(writeProtectionLabel, FormAlignment.LABEL_WEST, writeProtectionPanel,
          FormAlignment.HORIZONTAL_FILL);
      addGeneralPanelRow(defaultElementPanel, FormAlignment.HORIZONTAL_FILL);

      // Removes rows whose components are all hidden, such as the empty namespace panel outside
      // E-Balance.
      setHideMode(FormLayout.HideMode.REMOVE_EMPTY_ROWS);

      // Index 1 places it right after the symbol tab inserted at 0.
      insertTab(1, new InstanceDocumentTab(uiContext, dpSectionModel, UIText.DE(
          "Dieses Dimensionselement kann von den folgenden Berichtseinheiten verwendet werden:")));
    }
  }

  /**
   * Creates the write protection and default element components.
   *
   * @param dpSectionModel the dp section model
   * @param eBalanceMode the e balance mode
   */
  private void initComponents(final DOMDPSectionModel dpSectionModel, final boolean eBalanceMode)
  {

    writeProtectionLabel = LNLabel.createCaption((Data) UIText.DE("Schreibschutz:"));
    writeProtectionPanel = new TaxonomyWriteProtectionPanel(dpSectionModel, eBalanceMode);

    defaultElementPanel =
        new DefaultDimensionElementElementPanel(dpSectionModel, "defaultDimensionElement");

  }

}
