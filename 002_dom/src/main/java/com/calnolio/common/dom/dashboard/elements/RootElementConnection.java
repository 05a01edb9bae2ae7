/*
 * Root folder for the dashboard's connection folders. It builds the explorer action list: show as
 * root and go one folder up, new connection folder nodes, then paste and sorting of children, with
 * the groups divided by separators.
 */
package com.calnolio.common.dom.dashboard.elements;

import com.calnolio.common.dom.base.node.AbstractDOMRootFolderNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.common.dom.dashboard.elements.connection.ConnectionFolderElement;
import com.calnolio.lisa.useraction.UserActionList;

import ln.base_data.i18n.UIName;
import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;

public class RootElementConnection extends AbstractDOMRootFolderNode {

  public RootElementConnection(@NotNull UIName name) {
    super(name);
  }

  public RootElementConnection(DOMImportExportHandler importHandler, LNElement element) {
    super(importHandler, element);
  }

  @Override
  protected UserActionList getUserActionList(final DOMExplorerDetailSection section) {
    // A fresh list is built on each call, so every action is bound to the section passed in.
    final UserActionList al = new UserActionList();
    al.add(new DOMUserActions.AsRootUserAction(section, this, false));
    al.add(new DOMUserActions.OneFolderUpUserAction(section, false));
    al.addSeparator();
    al.addChildren(
        new DOMUserActions.NewNodeUserActionList(section, this,
            DOMUserActions.NewNodeConfiguration.SEPARATOR,
            ConnectionFolderElement.NEW_NODE_CONFIG));
    al.addSeparator();
    // Passes RootElementUI and ConnectionFolderElement as the classes that the paste action works
    // with, besides this folder as its target.
    al.add(new DOMUserActions.PasteUserAction(section, this, RootElementUI.class, ConnectionFolderElement.class));
    al.add(new DOMUserActions.SortChildrenUserAction(section, this));
    al.addSeparator();

    return al;
  }

}
