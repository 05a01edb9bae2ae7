/*
 * Root folder of a script's class tree. It supplies a detail panel tied to the class help page of
 * the script designer and builds its menu from the shared root-folder defaults. It also extends
 * validation so that problems across all classes of the script are reported on this node.
 */
package com.calnolio.common.dom.script.elements.classes;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSection;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.detailpanel.DOMRootFolderDPSection;
import com.calnolio.common.dom.base.node.AbstractDOMRootFolderNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.common.dom.script.elements.Script;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.useraction.UserActionList;

import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.xml.LNElement;

/**
 * Represents the root folder for {@link com.calnolio.common.dom.script.elements.classes.ClassFolderElement} and
 * {@link com.calnolio.common.dom.script.elements.classes.ClassElement} in a {@link com.calnolio.common.dom.script.elements.Script}.
 */
public class ClassFolderRootElement extends AbstractDOMRootFolderNode {

  public ClassFolderRootElement() {
    // The no-argument constructor supplies the display name itself; the XML constructor leaves
    // naming to the base class.
    super(UIName.DE("Klassen"));
  }

  public ClassFolderRootElement(DOMImportExportHandler handler, LNElement xmlElem) {
    super(handler, xmlElem);
  }

  @Override
  public DOMDPSection createDOMDPSection(DOMUIContext context, DOMDPSectionModel parent, boolean tabbed, DOMGUIController.Mode mode, DOMGUIController.Options... options) {
    return new DOMRootFolderDPSection(context, parent, HelpID.create("ScriptDesigner.Class"), mode, options);
  }

  @Override
  public void validateNode(List<Data> errorList) {
    super.validateNode(errorList);
    // Class-wide checks run only when the tree's root node is a Script; under any other root, only
    // the base validation applies.
    if (getDOMRootNode() instanceof Script) {
      ((Script) getDOMRootNode()).getClasses().validate(errorList);
    }
  }

  @Override
  protected UserActionList getUserActionList(DOMExplorerDetailSection host) {
    // Offers the same new-node choices as a plain class folder: a class, a separator, then a
    // subfolder.
    DOMUserActions.NewNodeUserActionList newNodeUserAction = new DOMUserActions.NewNodeUserActionList(host, this,
        new DOMUserActions.NewNodeConfiguration<>(
                ClassElement.class,
            UIText.DE("Klasse"),
                Symbol.OLAP_DATAMODEL),
        DOMUserActions.NewNodeConfiguration.SEPARATOR,
        new DOMUserActions.NewNodeConfiguration<>(
                ClassFolderElement.class,
            UIText.DE("Ordner"),
            Symbol.FOLDER_16));

    // The shared helper receives null, the new-node submenu, and ClassElement and
    // ClassFolderElement as the node types it handles.
    return defaultDOMRootFolderNodeUserActionList(
        host, this,
        null,
        newNodeUserAction,
        ClassElement.class, ClassFolderElement.class
    );
  }
}
