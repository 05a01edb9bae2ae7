/*
 * Builds the general panel of a detail-panel section for taxonomy nodes, driven by a list of
 * display components given to the constructor. Of the enum values, only NAMESPACE changes anything
 * here: it adds a namespace selection row, and only when the current DOM root is an E-Balance
 * taxonomy. That row binds a tree selection field to the model key "keyNamespace" and accepts only
 * NamespaceElement nodes. kill deactivates that field if one was created.
 */
package com.calnolio.common.dom.taxonomy.sections;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.detailpanel.DOMTreeSelectionField;
import com.calnolio.common.dom.base.detailpanel.DefaultDOMDPSection;
import com.calnolio.common.dom.base.node.AbstractDOMRootNode;
import com.calnolio.common.dom.taxonomy.elements.NamespaceElement;
import com.calnolio.common.dom.taxonomy.elements.NamespaceRootElement;
import com.calnolio.common.dom.taxonomy.elements.Taxonomy;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.selection.SelectionException;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.combobox.TreeSelectionFieldTreePath;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;

import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.Nullable;

/**
 * The Class DefaultLNTaxDPSection.
 */
public class DefaultLNTaxDPSection extends DefaultDOMDPSection {

  private static final long serialVersionUID = 1194413443582314265L;

  /**
   * Only NAMESPACE is acted on in this class; SYMBOL_FORMAT and ID pass through
   * addDisplayComponent without effect.
   */
  public enum DisplayComponents {
    SYMBOL_FORMAT,
    NAMESPACE,
    ID
  }

  /**
   * Stays null unless addNamespaceSection ran against an E-Balance taxonomy, and holds only the
   * field from the most recent such call.
   */
  DOMTreeSelectionField namespaceSelector;

  /**
   * Instantiates a new default LN tax DP section.
   * @param uiContext
   *            the ui context
   * @param dpSectionModel
   *            the dp section model
   * @param displayComponents
   *            the display components
   * @param helpID the help id
   * @param mode
   *            the mode
   * @param options
   *            the options
   */
  public DefaultLNTaxDPSection(final DOMUIContext uiContext, final DOMDPSectionModel dpSectionModel,
      @Nullable final List<DisplayComponents> displayComponents,
      final HelpID helpID, final DOMGUIController.Mode mode, final DOMGUIController.Options... options) {

    super(uiContext, dpSectionModel, helpID, mode, options);

    // A null list adds no rows; otherwise rows are added in list order, after the base section is
    // set up.
    if (displayComponents != null) {
      for (final DisplayComponents displayComponent : displayComponents) {
        addDisplayComponent(displayComponent);
      }
    }
  }

  @Override
  public void kill() {
    // The null check is needed because the selector exists only in E-Balance mode.
    super.kill();
    if (namespaceSelector != null) {
      namespaceSelector.deactivate();
    }
  }

  /**
   * Adds the namespace selection row for E-Balance taxonomies.
   */
  void addNamespaceSection() {
    // The mode is taken from the UI context's current DOM root, not from the section model.
    final AbstractDOMRootNode rootNode = getUiContext().getCurrentDOMSection().getCurrentDOMRoot();
    // Any root that is not a Taxonomy, including null, counts as non-E-Balance, and the method
    // then adds no row.
    final boolean isEBalanceMode = rootNode instanceof Taxonomy && ((Taxonomy) rootNode).isEBalance();

    final InnerFormPanel innerPanel = new InnerFormPanel();

    final FormLayout formLayout = FormLayout.createEmbeddedDefault(innerPanel);

    // only an E-Balance taxonomy gets a keyNamespace selection
    if (isEBalanceMode) {
      // The tree is built over the root's NamespaceRootElement child, and the chosen value is
      // written to "keyNamespace".
      namespaceSelector = new DOMTreeSelectionField(getDPSectionModel(), "keyNamespace",
          new DOMTreeSelectionField.AbstractValidator() {
            @Override
            public void validateSelection(final TreeSelectionFieldTreePath selection)
                throws SelectionException {
              Object selectedNode = selection.getTreePath().getLastPathComponent();
              // Anything other than a NamespaceElement as the last path component is rejected with
              // a SelectionException. This includes a NamespaceRootElement node.
              if (!(selectedNode instanceof NamespaceElement)) {
                throw new SelectionException((Data) UIText.DE("Bitte w\u00e4hlen Sie ein Namensraum!"));
              }
            }
          }, rootNode.getChildByClassType(NamespaceRootElement.class));
      // The field goes in cell 0,0 of the inner panel and may widen its column when space allows.
      formLayout.add(0, 0, namespaceSelector);
      formLayout.addColumnToFillIfSpaceAvailable(namespaceSelector);

      // The caption sits at the north-west, and the inner panel holding the selector fills the row
      // horizontally.
      addGeneralPanelRow(LNLabel.createCaption((Data) UIText.DE("Namensraum:")), FormAlignment.NORTHWEST,
          innerPanel, FormAlignment.HORIZONTAL_FILL);

    }
  }

  private void addDisplayComponent(final DisplayComponents component) {
    if (component == DisplayComponents.NAMESPACE) {
      addNamespaceSection();
    }
  }

}
