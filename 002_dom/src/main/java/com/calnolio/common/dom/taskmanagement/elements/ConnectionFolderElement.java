/*
 * Folder node in the connection tree that can be created empty or rebuilt from an XML element, and
 * that builds the context-menu actions for the explorer section. Its folder creation configuration
 * is also used by the connection root node, so both offer the same new-connection and new-folder
 * entries.
 */
package com.calnolio.common.dom.taskmanagement.elements;

import com.calnolio.common.dom.base.node.DOMFolderNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.lisa.useraction.UserActionList;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.xml.LNElement;

public class ConnectionFolderElement extends DOMFolderNode {
  public ConnectionFolderElement() {
  }

  /**
   * Reading is left entirely to the folder base class; this class adds no attributes of its own.
   */
  public ConnectionFolderElement(DOMImportExportHandler importHandler, LNElement element) {
    super(importHandler, element);
  }

  /**
   * Builds a new list on each call, grouped by separators: navigation, creation of a connection or
   * subfolder, clipboard and structural edits, then renaming.
   */
  @Override
  protected UserActionList getUserActionList(DOMExplorerDetailSection explorerSection) {
    UserActionList actions = new UserActionList();
    actions.add(new DOMUserActions.AsRootUserAction(explorerSection, this, false));
    actions.add(new DOMUserActions.OneFolderUpUserAction(explorerSection, false));
    actions.addSeparator();
    actions.addChildren(new DOMUserActions.NewNodeUserActionList(explorerSection, this, ConnectionElement.newNodeConfiguration, DOMUserActions.NewNodeConfiguration.SEPARATOR, newFolderConfiguration));
    actions.addSeparator();
    // Registered twice, with true and with false, so there is one entry for each clipboard mode.
    actions.add(new DOMUserActions.CutOrCopyNodeUserAction(explorerSection, this, true));
    actions.add(new DOMUserActions.CutOrCopyNodeUserAction(explorerSection, this, false));
    // The class arguments give the node types passed to the paste action, here folders and
    // connections.
    actions.add(new DOMUserActions.PasteUserAction(explorerSection, this, ConnectionFolderElement.class, ConnectionElement.class));
    actions.add(new DOMUserActions.SortChildrenUserAction(explorerSection, this));
    actions.add(new DOMUserActions.DeleteNodeUserAction(explorerSection, this));
    actions.addSeparator();
    actions.add(new DOMUserActions.RenameUserAction(explorerSection, this));
    return actions;
  }

  /**
   * Shared with the connection root node, so both create subfolders of this class with the same
   * label and folder icon.
   */
  static DOMUserActions.NewNodeConfiguration newFolderConfiguration = new DOMUserActions.NewNodeConfiguration<>(ConnectionFolderElement.class, (Data) UIText.DE("Ordner"), Symbol.FOLDER_16);

}
