/*
 * Builds a detail section for enum elements that can refer to a dimension. It offers a tree
 * selection field bound to "keySelectedDimension" over the DimensionRootElement child of the
 * current DOM root, and that field accepts only DimensionElement nodes. It also adds a checkbox
 * bound to "keyDisplayDimensionFormula". The field exists only when a DOM root is present, whereas
 * the label and checkbox are always created. A single componentsVisible flag, applied at the end
 * of construction, shows or hides all of them together.
 */
package com.calnolio.common.dom.taxonomy.sections;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.detailpanel.DOMTreeSelectionField;
import com.calnolio.common.dom.base.node.AbstractDOMRootNode;
import com.calnolio.common.dom.taxonomy.elements.DimensionElement;
import com.calnolio.common.dom.taxonomy.elements.DimensionRootElement;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.panelwidgets.PanelCheckBox;
import com.calnolio.lisa.selection.SelectionException;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.combobox.TreeSelectionField;
import com.calnolio.lisa.widgets.combobox.TreeSelectionFieldTreePath;
import com.calnolio.lisa.widgets.layout.FormAlignment;

import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;

import org.jetbrains.annotations.Nullable;

/**
 * The Class EnumElementDPSection.
 */
public class EnumElementDPSection extends TaxonomyUsageProviderDOMDPSection {

  private static final long serialVersionUID = 7984939138335253445L;

  private final LNLabel dimensionLabel;
  private final PanelCheckBox formulaCheckBox;
  /**
   * This stays null when the UI context has no current DOM root, so code using it must check for
   * null.
   */
  private TreeSelectionField dimensionField;

  /**
   * Instantiates a new enum element DP section.
   *
   * @param uiContext
   *          the ui context
   * @param dpSectionModel
   *          the dp section model
   * @param displayComponents
   *          the display components
   * @param helpID the help id
   * @param mode
   *          the mode
   * @param symbol
   *          the symbol
   * @param componentsVisible
   *          whether the dimension components are visible
   * @param options
   *          the options
   */
  public EnumElementDPSection(final DOMUIContext uiContext,
      final DOMDPSectionModel dpSectionModel,
      @Nullable final List<DisplayComponents> displayComponents,
      final HelpID helpID, final DOMGUIController.Mode mode,
      final Symbol symbol, final boolean componentsVisible, final DOMGUIController.Options... options) {
    super(uiContext, dpSectionModel, displayComponents, helpID, mode, options);

    dimensionLabel = LNLabel.createCaption((Data) UIText.DE("Dimension:"));
    formulaCheckBox =
        new PanelCheckBox((Data) UIText.DE("Dimensionselemente vom Typ 'Formel' anzeigen"));

    // The root comes from the UI context's current section, not from the section model.
    final AbstractDOMRootNode rootNode =
        uiContext.getCurrentDOMSection().getCurrentDOMRoot();

    if (rootNode != null) {
      dimensionField =
          new DOMTreeSelectionField(dpSectionModel,
              "keySelectedDimension", new DOMTreeSelectionField.AbstractValidator() {
                @Override
                public void validateSelection(
                    final TreeSelectionFieldTreePath selection)
                    throws SelectionException {
                  final Object selectedNode = selection
                      .getTreePath().getLastPathComponent();
                  // A DimensionRootElement or any other non-DimensionElement node is rejected with
                  // a SelectionException.
                  if (!(selectedNode instanceof DimensionElement)) {
                    throw new SelectionException((Data) UIText.DE(
                        "Bitte w\u00e4hlen Sie eine Dimension aus!"));
                  }
                }
              }, rootNode.getChildByClassType(DimensionRootElement.class));

      // The label and field row is added only together with the field, although the label is
      // always created.
      addGeneralPanelRow(dimensionLabel, FormAlignment.LABEL_WEST,
          dimensionField, FormAlignment.WEST);
    }
    formulaCheckBox.setModelAndKey(dpSectionModel,
        "keyDisplayDimensionFormula");
    // Uses the indexed overload with index 1, unlike the dimension row, which is appended.
    addGeneralPanelRow(1,formulaCheckBox, FormAlignment.WEST);
    addTabSimpleSymbolConfigurationTab(uiContext, dpSectionModel, mode, 0,
        symbol);

    // This is called last so that every component exists; a null dimensionField is tolerated
    // inside.
    setComponentsVisible(componentsVisible);

  }
 

  private void setComponentsVisible(final boolean componentsVisible) {
    dimensionLabel.setVisible(componentsVisible);
    // the dimension field is only created when a DOM root exists
    if (dimensionField != null) {
      dimensionField.setVisible(componentsVisible);
    }
    formulaCheckBox.setVisible(componentsVisible);
    // When the flag is false the checkbox is made unusable as well as hidden.
    formulaCheckBox.setUsable(componentsVisible);
  }
}
