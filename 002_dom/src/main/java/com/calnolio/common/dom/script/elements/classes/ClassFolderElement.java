/*
 * Folder node in a script's class tree that can hold class elements and further folders; beyond
 * the base folder node, it only adds the context menu it builds.
 */
package com.calnolio.common.dom.script.elements.classes;

import com.calnolio.common.dom.base.node.DOMFolderNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.lisa.useraction.UserActionList;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.xml.LNElement;

/**
 * Represents a folder containing {@link ClassElement}s in a {@link com.calnolio.common.dom.script.elements.Script}.
 *
 */
public class ClassFolderElement extends DOMFolderNode {

  public ClassFolderElement() {

  }

  public ClassFolderElement(DOMImportExportHandler handler, LNElement xmlElem) {
    super(handler, xmlElem);
  }

  /**
   * Builds the menu in this order: a new-node submenu offering a class or a subfolder, then cut
   * and copy, a paste that accepts only class elements and class folders, sort, delete, and last
   * rename, with separators between the groups.
   */
  @Override
  protected UserActionList getUserActionList(DOMExplorerDetailSection host) {
    UserActionList personalActionList = new UserActionList();
    DOMUserActions.NewNodeUserActionList newNodeUserAction = new DOMUserActions.NewNodeUserActionList
        (host, this,
        new DOMUserActions.NewNodeConfiguration<>(
                ClassElement.class,
            UIText.DE("Klasse"),
                Symbol.OLAP_DATAMODEL),
        DOMUserActions.NewNodeConfiguration.SEPARATOR,
        new DOMUserActions.NewNodeConfiguration<>(
                ClassFolderElement.class,
            UIText.DE("Ordner"),
            Symbol.FOLDER_16));

    personalActionList.addChildren(newNodeUserAction);
    personalActionList.addSeparator();

    // Both entries use the same action class; only the boolean flag tells them apart.
    personalActionList.add(new DOMUserActions.CutOrCopyNodeUserAction(host, this, true));
    personalActionList.add(new DOMUserActions.CutOrCopyNodeUserAction(host, this, false));
    personalActionList.add(new DOMUserActions.PasteUserAction(host, this, ClassElement.class, ClassFolderElement.class));
    personalActionList.add(new DOMUserActions.SortChildrenUserAction(host, this));
    personalActionList.add(new DOMUserActions.DeleteNodeUserAction(host, this));
    personalActionList.addSeparator();

    personalActionList.add(new DOMUserActions.RenameUserAction(host, this));

    return personalActionList;
  }
}
