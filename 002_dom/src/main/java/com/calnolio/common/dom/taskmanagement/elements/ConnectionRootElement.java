/*
 * Top-level node of the connection tree, created from a display name or rebuilt from XML through
 * the root-folder base class. It gives the detail panel a root-folder section with its own help
 * identifier. It builds the explorer menu from the connection and folder creation configurations
 * defined by the two neighbouring element classes.
 */
package com.calnolio.common.dom.taskmanagement.elements;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSection;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.detailpanel.DOMRootFolderDPSection;
import com.calnolio.common.dom.base.node.AbstractDOMRootFolderNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.useraction.UserActionList;

import ln.base_data.i18n.UIName;
import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;

public class ConnectionRootElement extends AbstractDOMRootFolderNode {

  public ConnectionRootElement(@NotNull UIName name) {
    super(name);
  }

  public ConnectionRootElement(DOMImportExportHandler importHandler, LNElement element) {
    super(importHandler, element);
  }

  /**
   * Always returns a root-folder section; the tabbed flag is not used and the help identifier is
   * fixed to the connection topic.
   */
  @Override
  public DOMDPSection createDOMDPSection(DOMUIContext uiContext, DOMDPSectionModel model, boolean tabbed, DOMGUIController.Mode mode, DOMGUIController.Options... options) {
    return new DOMRootFolderDPSection(uiContext, model, HelpID.create("TaskManagementDPSection.Connection"), mode, options);
  }

  /**
   * Compared with a plain folder, the root menu has no cut, copy, delete or rename entries, only
   * navigation, creation, sorting and paste.
   */
  @Override
  protected UserActionList getUserActionList(DOMExplorerDetailSection explorerSection) {
    UserActionList actions = new UserActionList();
    actions.add(new DOMUserActions.AsRootUserAction(explorerSection, this, false));
    actions.add(new DOMUserActions.OneFolderUpUserAction(explorerSection, false));
    actions.addSeparator();
    actions.addChildren(new DOMUserActions.NewNodeUserActionList(explorerSection, this, ConnectionElement.newNodeConfiguration, DOMUserActions.NewNodeConfiguration.SEPARATOR, ConnectionFolderElement.newFolderConfiguration));
    actions.addSeparator();
    actions.add(new DOMUserActions.SortChildrenUserAction(explorerSection, this));
    // The paste types include the root class itself, alongside folders and connections.
    actions.add(new DOMUserActions.PasteUserAction(explorerSection, this, ConnectionRootElement.class, ConnectionFolderElement.class, ConnectionElement.class));

    return actions;
  }
}
