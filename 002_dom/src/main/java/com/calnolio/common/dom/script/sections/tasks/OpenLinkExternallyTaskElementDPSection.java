/*
 * Adds a first tab to a task element's detail panel with one picker whose selection is stored
 * under the model property "OpenLinkExternallyTaskElementSourceInputFieldElement". Candidates come
 * from the current root's variable folders, and any InputFieldElement is accepted regardless of
 * its data type. The tab exists only in detail-panel mode, and kill deactivates the picker.
 */
package com.calnolio.common.dom.script.sections.tasks;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.detailpanel.DOMTreeSelectionField;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.dashboard.elements.AbstractUIRootNode;
import com.calnolio.common.dom.dashboard.elements.ui.InputFieldElement;
import com.calnolio.common.dom.script.sections.ConfigurationDPSectionTab;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.selection.SelectionException;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.combobox.TreeSelectionFieldTreePath;
import com.calnolio.lisa.widgets.layout.FormLayout;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

public class OpenLinkExternallyTaskElementDPSection extends DefaultTaskElementDPSection {


  public OpenLinkExternallyTaskElementDPSection(DOMUIContext cntxt,
                                                DOMDPSectionModel dpsModel,
                                                DOMGUIController.Mode mode,
                                                HelpID id,
                                                DOMGUIController.Options... options) {

    // The help id is passed before the mode, matching the superclass parameter order.
    super(cntxt, dpsModel, id, mode, options);
    if (mode.isDPSection()) {
      // Inserted at index 0 so the link tab precedes the tabs already present.
      insertTab(0, new OpenLinkExternallyTab(dpsModel, cntxt));
    }
  }


  private static class OpenLinkExternallyTab extends ConfigurationDPSectionTab {

    private final DOMTreeSelectionField linkField;

    private OpenLinkExternallyTab(final DOMDPSectionModel dpsm, final DOMUIContext cntxt) {

      super(false);

      // The cast requires the current root to be an AbstractUIRootNode, otherwise construction
      // throws.
      AbstractDOMNode[] rootElements = ((AbstractUIRootNode) cntxt.getCurrentDOMSection().getCurrentDOMRoot()).getVariableRootFolderElements();

      DOMTreeSelectionField.AbstractValidator inputValidator = new DOMTreeSelectionField.AbstractValidator() {

        @Override
        public void validateSelection(TreeSelectionFieldTreePath t) throws SelectionException {
          Object selectedObject = t.getTreePath().getLastPathComponent();
          // Only the type of the clicked node is checked, so folders and non-input nodes are
          // refused with a SelectionException.
          if ((selectedObject instanceof InputFieldElement) == false) {
            throw new SelectionException((Data) UIText.DE("Bitte wählen Sie ein Feld aus!"));
          }
        }
      };

      // The property key must match the one the task element reads, or the chosen field is not
      // found at run time.
      linkField = new DOMTreeSelectionField(dpsm, "OpenLinkExternallyTaskElementSourceInputFieldElement", inputValidator, rootElements);

      // A single label and field pair fills columns 0 and 1 of row 0.
      add(0, 0, LNLabel.createCaption((Data) UIText.DE("Link:")), FormLayout.LABEL_WEST);
      add(1, 0, linkField);
    }

    @Override
    protected void kill() {
      linkField.deactivate();
    }

  }

}
