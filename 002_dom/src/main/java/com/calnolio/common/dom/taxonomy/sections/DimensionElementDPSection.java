/*
 * Adds show-sum and default-element controls to a dimension element's detail section. The section
 * registers itself for "property/selected" on its checkboxes. Each change re-reads the model value
 * "defaultElementCheckBox" to show or hide the default element field, then clears a chosen
 * DimensionElement whose sum is off. The field's validator allows an empty choice and rejects
 * formula elements. It also rejects dimension elements and dimension folders that do not show
 * their sum. Any other node type is accepted.
 */
package com.calnolio.common.dom.taxonomy.sections;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.detailpanel.DOMTreeSelectionField;
import com.calnolio.common.dom.base.detailpanel.SumNamePanel;
import com.calnolio.common.dom.taxonomy.elements.DimensionElement;
import com.calnolio.common.dom.taxonomy.elements.DimensionElementFolderElement;
import com.calnolio.common.dom.taxonomy.elements.FormulaDimensionElementElement;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.panelwidgets.PanelCheckBox;
import com.calnolio.lisa.selection.SelectionException;
import com.calnolio.lisa.widgets.combobox.TreeSelectionField;
import com.calnolio.lisa.widgets.combobox.TreeSelectionFieldTreePath;
import com.calnolio.lisa.widgets.layout.FormAlignment;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;

import org.jetbrains.annotations.Nullable;

/**
 * The Class DimensionElementDPSection.
 */
public class DimensionElementDPSection extends TaxonomyUsageProviderDOMDPSection
    implements PropertyChangeListener {

  private static final long serialVersionUID = 7984939138335253445L;
  /**
   * Bound to the model key "defaultElement"; only visible while the model's
   * "defaultElementCheckBox" value is true.
   */
  private final TreeSelectionField defaultElementField;
  /**
   * Kept so that visibility can be re-read from the model after construction.
   */
  private final DOMDPSectionModel model;

  /**
   * Instantiates a new dimension element elem DP section.
   *
   * @param uiContext
   *          the ui context
   * @param dpSectionModel
   *          the dp section model
   * @param displayComponents
   *          the display components
   * @param helpID
   *          the help id
   * @param mode
   *          the mode
   * @param symbol
   *          the symbol
   * @param options
   *          the options
   */
  public DimensionElementDPSection(final DOMUIContext uiContext,
      final DOMDPSectionModel dpSectionModel, @Nullable final List<DisplayComponents> displayComponents,
      final HelpID helpID, final DOMGUIController.Mode mode, final Symbol symbol,
      final DOMGUIController.Options... options) {

    super(uiContext, dpSectionModel, displayComponents, helpID, mode, options);

    this.model = dpSectionModel;

    final PanelCheckBox sumCheckBox =
        new PanelCheckBox((Data) UIText.DE("Summe aller Dimensionselemente anzeigen"));
    sumCheckBox.setModelAndKey(dpSectionModel, "showSum");
    // Toggling show-sum also re-runs visibility and the clearing of a default element that no
    // longer shows its sum.
    sumCheckBox.getPropertyChangeFacade().addPropertyChangeListener("property/selected", this);
    addGeneralPanelRow(sumCheckBox, FormAlignment.WEST);

    // Only show a text box for the sum name when the show sum checkbox is true:
    addGeneralPanelRow(
        SumNamePanel.createSumNamePanelWithPropertyToggledVisibility("showSum", dpSectionModel),
        FormAlignment.WEST);

    // In other modes this checkbox is not created. The field is still built, and its visibility
    // still follows the model value.
    if ( mode == DOMGUIController.Mode.DPSECTION ) {
      final PanelCheckBox defaultElementCheckBox =
          new PanelCheckBox((Data) UIText.DE("Standardelement f\u00fcr Hintergrunddimension festlegen"));
      defaultElementCheckBox.setModelAndKey(dpSectionModel, "defaultElementCheckBox");
      defaultElementCheckBox.getPropertyChangeFacade().addPropertyChangeListener("property/selected", this);
      addGeneralPanelRow(defaultElementCheckBox, FormAlignment.WEST);
    }

    addTabSimpleSymbolConfigurationTab(uiContext, dpSectionModel, mode, 0, symbol);

    final DOMTreeSelectionField.Validator defaultElementValidator = new DOMTreeSelectionField.Validator() {

      @Override
      public void validateSelection(final TreeSelectionFieldTreePath selection)
          throws SelectionException {

        final Object node = selection.getTreePath().getLastPathComponent();

        // Example: a folder with isShowSum false is rejected, while the same folder with isShowSum
        // true passes.
        if (node instanceof DimensionElementFolderElement
            && !((DimensionElementFolderElement) node).isShowSum()) {
          requireSelection();
        }
        if (node instanceof DimensionElement && !(( DimensionElement )node ).isShowSum()) {
          requireSelection();
        }

        // Formula elements are rejected whatever their sum setting is.
        if (node instanceof FormulaDimensionElementElement) {
          requireSelection();
        }
      }

      @Override
      public boolean isEmptySelectionAllowed() {
        // Returning true lets the user clear the default element entirely.
        return true;
      }

      private void requireSelection() throws SelectionException {
        throw new SelectionException(
            (Data) UIText.DE("Bitte w\u00e4hlen Sie ein Dimensionselement oder ein Element mit aktivierter Summenfunktion!"));
      }

    };
    // The field is built over the model's current node, so choices come from that node's tree.
    defaultElementField =
        new DOMTreeSelectionField(dpSectionModel, "defaultElement", defaultElementValidator, dpSectionModel
            .getCurrentNode());
    addGeneralPanelRow(defaultElementField, FormAlignment.WEST);

    // This must come last, because it needs defaultElementField to exist. It sets the initial
    // visibility from the model.
    updateDefaultElementVisibility();
  }

  @Override
  public void propertyChange(final PropertyChangeEvent evt) {
    if ( evt.getPropertyName().equals("property/selected") ) {
      updateDefaultElementVisibility();
      // Visibility is updated before the stale selection is cleared.
      clearHiddenSumSelection();
    }
  }

  private void clearHiddenSumSelection() {
    final TreeSelectionFieldTreePath previousSelection =
        (TreeSelectionFieldTreePath) defaultElementField.getSelectedItem();
    if ( previousSelection != null ) {
      final Object node = previousSelection.getTreePath().getLastPathComponent();
      // Only a DimensionElement with isShowSum false is cleared; other node types stay selected.
      if(node instanceof DimensionElement &&  !(( DimensionElement ) node).isShowSum()) {
        defaultElementField.setSelectedItem(null);
      }
    }
  }

  /**
   * Shows the default element field depending on the default element check box
   */
  private void updateDefaultElementVisibility() {
    // The model value is cast to Boolean and unboxed, so this key must hold a Boolean.
    final boolean visible = (Boolean) model.getValue("defaultElementCheckBox");
    defaultElementField.setVisible(visible);
  }
}
