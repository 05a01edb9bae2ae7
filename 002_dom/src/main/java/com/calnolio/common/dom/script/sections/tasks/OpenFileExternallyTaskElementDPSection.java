/*
 * Adds a first tab to a task element's detail panel that configures two model properties,
 * "binaryElement" and "fileNameElement", by picking nodes from the current root's variable
 * folders. Each picker has its own validator, so a selection is stored only if it is a
 * FieldValueElement of the right parameter type: Binary for the file content, FileURI for the file
 * name. The tab exists only in detail-panel mode, and kill deactivates both pickers.
 */
package com.calnolio.common.dom.script.sections.tasks;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.data.ParameterDataType;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.detailpanel.DOMTreeSelectionField;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.dashboard.elements.AbstractUIRootNode;
import com.calnolio.common.dom.script.elements.properties.FieldValueElement;
import com.calnolio.common.dom.script.sections.ConfigurationDPSectionTab;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.selection.SelectionException;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.combobox.TreeSelectionFieldTreePath;
import com.calnolio.lisa.widgets.layout.FormLayout;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Binary;
import ln.base_data.uri.FileURI;
import ln.base_util.Util;

public class OpenFileExternallyTaskElementDPSection extends DefaultTaskElementDPSection {


  public OpenFileExternallyTaskElementDPSection(DOMUIContext cntxt,
                                                DOMDPSectionModel dpsModel,
                                                DOMGUIController.Mode mode,
                                                HelpID id,
                                                DOMGUIController.Options... options) {

    // The superclass takes the help id before the mode, so the arguments are reordered here rather
    // than passed through in parameter order.
    super(cntxt, dpsModel, id, mode, options);
    if (mode.isDPSection()) {
      // Index 0 places this tab ahead of any tab already present, so it is the first one shown.
      insertTab(0, new OpenFileExternallyTab(dpsModel, cntxt));
    }
  }


  private static class OpenFileExternallyTab extends ConfigurationDPSectionTab {

    private final DOMDPSectionModel model;
    private final DOMTreeSelectionField binaryField;
    private final DOMTreeSelectionField fileNameField;

    private OpenFileExternallyTab(final DOMDPSectionModel dpsm, final DOMUIContext cntxt) {

      super(false);
      model = dpsm;

      // Both pickers share this one array of variable folder roots; the cast throws if the current
      // root is not an AbstractUIRootNode.
      AbstractDOMNode[] rootElements = ((AbstractUIRootNode) cntxt.getCurrentDOMSection().getCurrentDOMRoot()).getVariableRootFolderElements();

      DOMTreeSelectionField.AbstractValidator binaryValidator = new DOMTreeSelectionField.AbstractValidator() {

        @Override
        public void validateSelection(TreeSelectionFieldTreePath selection) throws SelectionException {
          // The last path component is the node the user actually clicked; parent folders along
          // the path are ignored.
          Object selectedObject = selection.getTreePath().getLastPathComponent();
          // Type is checked by equality here, unlike the file-name validator; a non-field node or
          // any other data type is refused with a SelectionException.
          if ((selectedObject instanceof FieldValueElement) == false ||
                  Util.equals(((FieldValueElement) selectedObject).getParameterDataType(), ParameterDataType.getParameterDataTypeFor(Binary.TYPE)) == false) {
            throw new SelectionException((Data) UIText.DE("Bitte wählen Sie ein Binary-Feld aus!"));
          }
        }
      };
      DOMTreeSelectionField.AbstractValidator fileNameValidator = new DOMTreeSelectionField.AbstractValidator() {

        @Override
        public void validateSelection(TreeSelectionFieldTreePath selection) throws SelectionException {
          Object selectedObject = selection.getTreePath().getLastPathComponent();
          // the data type instance is compared by identity
          if ((selectedObject instanceof FieldValueElement) == false ||
                  System.identityHashCode(((FieldValueElement) selectedObject).getParameterDataType()) != System.identityHashCode(ParameterDataType.getParameterDataTypeFor(FileURI.TYPE))) {
            throw new SelectionException((Data) UIText.DE("Bitte wählen Sie ein Dateinamensfeld aus!"));
          }
        }
      };

      // The string is the model property the picked element is written to, so it must match the
      // name the task element reads.
      binaryField = new DOMTreeSelectionField(this.model, "binaryElement", binaryValidator, rootElements);
      fileNameField = new DOMTreeSelectionField(this.model, "fileNameElement", fileNameValidator, rootElements);

      // Label and field pairs occupy columns 0 to 3 of row 0, putting both pickers on a single
      // line.
      add(0, 0, LNLabel.createCaption((Data) UIText.DE("Datei:")), FormLayout.LABEL_WEST);
      add(1, 0, binaryField);

      add(2, 0, LNLabel.createCaption((Data) UIText.DE("Dateiname:")), FormLayout.LABEL_WEST);
      add(3, 0, fileNameField);
    }

    @Override
    protected void kill() {
      binaryField.deactivate();
      fileNameField.deactivate();
    }

  }

}
