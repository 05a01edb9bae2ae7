/*
 * Builds the detail panel section for a currency dimension element. It binds a decimal-digits
 * field (0 to 10) to "decimalDigits" and shows a "cannot be changed later" hint only in the
 * creation dialog. A symbol configuration tab is always inserted first. In detail panel mode it
 * adds, when the reconciliation root has a group currency reconciliation element, a checkbox bound
 * to "groupCurrency" that locks once checked; it also adds the default dimension element panel and
 * an instance document tab. shouldSetUsable keeps the digits field usable only during creation and
 * the checkbox only while "groupCurrency" is false.
 */
package com.calnolio.common.dom.taxonomy.sections;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.dashboard.sections.SimpleSymbolConfigurationTab;
import com.calnolio.common.dom.taxonomy.elements.ReconciliationRootElement;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.panelwidgets.PanelCheckBox;
import com.calnolio.lisa.panelwidgets.PanelNaturalFormattedNumberField;
import com.calnolio.lisa.util.NaturalFormattedNumber;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.Usable;
import com.calnolio.lisa.widgets.field.FormattedNumberField;
import com.calnolio.lisa.widgets.layout.FormAlignment;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_util.ArrayUtil;

public class CurrencyDimensionElementNodeDPSection extends DefaultLNTaxDPSection {

  private static final long serialVersionUID = -5790510465302800343L;

  private final PanelNaturalFormattedNumberField decimalDigitsField;
  private final PanelCheckBox groupCurrencyCheckBox = new PanelCheckBox((Data) UIText.DE("Transaktionsw\u00e4hrung entspricht der Konzernw\u00e4hrung"));

  public CurrencyDimensionElementNodeDPSection(DOMUIContext ui, DOMDPSectionModel earlSectionModel,
      DOMGUIController.Mode mode, Symbol localizableNameSymbol, DOMGUIController.Options... optionsIn) {
    // NO_LOCALIZABLE_NAME is appended to whatever options the caller passes, so the base section
    // always receives it.
    super(ui, earlSectionModel, null, HelpID.create("ReportBookDesigner.Dimension"), mode,
        ArrayUtil.addToArray(optionsIn, DOMGUIController.Options.NO_LOCALIZABLE_NAME));

    // Starts at 0 and accepts values from 0.0 to 10.0.
    decimalDigitsField = new PanelNaturalFormattedNumberField(FormattedNumberField.WIDTH_SMALL_NUMBER_FIELD,
        new NaturalFormattedNumber(0L, true), 0.0, 10.0);
    decimalDigitsField.setModelAndKey(earlSectionModel, "decimalDigits");

    LNLabel infoLabel = new LNLabel((Data) UIText.DE("(kann nachtr\u00e4glich nicht mehr ge\u00e4ndert werden)"));

    InnerFormPanel innerPanel = InnerFormPanel.createWithHorizontalEmbeddedDefault(decimalDigitsField, infoLabel);

    addGeneralPanelRow(LNLabel.createCaption((Data) UIText.DE("Anzahl der Nachkommastellen:")), FormAlignment.LABEL_WEST, innerPanel,
        FormAlignment.WEST);
    // The hint shows only when the digits field is usable, since shouldSetUsable allows editing
    // only in the creation dialog.
    infoLabel.setVisible(mode.isCreationDialog());

    insertTab(0, new SimpleSymbolConfigurationTab(ui, earlSectionModel, mode, null, localizableNameSymbol));
    if (mode.isDPSection()) {
      ReconciliationRootElement reconciliationRootElement = earlSectionModel.getCurrentNode().getDOMRootNode()
          .getChildByClassType(ReconciliationRootElement.class);
      if (reconciliationRootElement.hasGroupCurrencyReconciliationElement()) {
        groupCurrencyCheckBox.setModelAndKey(earlSectionModel, "groupCurrency");
        addGeneralPanelRow(groupCurrencyCheckBox, FormAlignment.WEST);
        // Once the checkbox becomes checked it is made unusable; unchecking is not handled here,
        // so it stays locked, in line with shouldSetUsable.
        earlSectionModel.getPropertyChangeFacade().addPropertyChangeListener("groupCurrency",
            new PropertyChangeListener() {
          @Override
          public void propertyChange(PropertyChangeEvent evt) {
            if (groupCurrencyCheckBox.isSelected()) {
              groupCurrencyCheckBox.setUsable(false);
            }
          }
        });
      }
      InnerFormPanel defaultCurrencyPanel = new DefaultDimensionElementElementPanel(earlSectionModel, "defaultDimensionElement");
      addGeneralPanelRow(defaultCurrencyPanel, FormAlignment.HORIZONTAL_FILL);
      // Index 1 places the instance document tab directly after the symbol configuration tab
      // inserted at index 0.
      insertTab(1,
          new InstanceDocumentTab(ui, earlSectionModel, UIText.DE("Dieses Dimensionselement kann von den folgenden Berichtseinheiten verwendet werden:")));
    }
  }

  @Override
  public boolean shouldSetUsable(Usable panel, boolean newUsable) {
    if (panel == decimalDigitsField) {
      return getMode().isCreationDialog();
    } else if (panel == groupCurrencyCheckBox) {
      // The checkbox is usable only while the model's "groupCurrency" value is false, so any
      // usability request is refused after it is set.
      return !((Boolean) getDPSectionModel().get("groupCurrency"));
    }
    return super.shouldSetUsable(panel, newUsable);
  }
}
