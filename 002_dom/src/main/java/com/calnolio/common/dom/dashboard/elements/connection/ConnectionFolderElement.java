/*
 * A folder node in the DOM tree. Its detail panel is a RuleFolderDPSection, and its context menu
 * offers navigation, creation of further folders of this same class, clipboard actions, sorting,
 * deleting and renaming. An instance is either created empty or restored from an XML element
 * through the import/export handler.
 */
package com.calnolio.common.dom.dashboard.elements.connection;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSection;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.node.DOMFolderNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.common.dom.taxonomy.sections.RuleFolderDPSection;
import com.calnolio.lisa.useraction.UserActionList;

import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.xml.LNElement;

public class ConnectionFolderElement extends DOMFolderNode {

  /**
   * A shared configuration naming this class, its label and a 16-pixel folder symbol. It is passed
   * to the new-node submenu, so a folder can create nested folders of the same class.
   */
  public static final DOMUserActions.NewNodeConfiguration NEW_NODE_CONFIG =
      new DOMUserActions.NewNodeConfiguration(ConnectionFolderElement.class, UIText.DE("Ordner"), Symbol.FOLDER_16);

  public ConnectionFolderElement() {
  }

  public ConnectionFolderElement(final DOMImportExportHandler dei, final LNElement element) {
    // XML restoration is handled entirely by DOMFolderNode; this class reads no attributes of its
    // own.
    super(dei, element);
  }

  @Override
  public DOMDPSection createDOMDPSection(final DOMUIContext domuiContext, final DOMDPSectionModel model,
      final boolean tabbed, final DOMGUIController.Mode mode, final DOMGUIController.Options... detailSubPresentationKeys) {
    // Ignores the tabbed flag and the option keys, and always builds the rule-folder section from
    // the context, model and mode.
    return new RuleFolderDPSection(domuiContext, model, mode);
  }

  @Override
  protected UserActionList getUserActionList(final DOMExplorerDetailSection section) {
    final UserActionList userActionList = new UserActionList();
    userActionList.add(new DOMUserActions.AsRootUserAction(section, this, false));
    userActionList.add(new DOMUserActions.OneFolderUpUserAction(section, false));

    userActionList.addSeparator();
    // SEPARATOR is passed ahead of NEW_NODE_CONFIG, so it comes first in the configuration list
    // given to the submenu.
    userActionList.addChildren(new DOMUserActions.NewNodeUserActionList(section, this,
        DOMUserActions.NewNodeConfiguration.SEPARATOR, NEW_NODE_CONFIG));

    userActionList.addSeparator();
    // The same action class is added twice, once with true and once with false, which yields two
    // separate menu entries.
    userActionList.add(new DOMUserActions.CutOrCopyNodeUserAction(section, this, true));
    userActionList.add(new DOMUserActions.CutOrCopyNodeUserAction(section, this, false));
    // Paste is restricted to ConnectionFolderElement, so only folders of this class can be pasted
    // into this one.
    userActionList.add(new DOMUserActions.PasteUserAction(section, this, ConnectionFolderElement.class));
    userActionList.add(new DOMUserActions.SortChildrenUserAction(section, this));
    userActionList.add(new DOMUserActions.DeleteNodeUserAction(section, this));

    userActionList.addSeparator();
    userActionList.add(new DOMUserActions.RenameUserAction(section, this));

    return userActionList;
  }

}
