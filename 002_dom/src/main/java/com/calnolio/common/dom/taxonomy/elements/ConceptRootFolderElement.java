/*
 * Defines a folder that groups taxonomy containers below the concept root and can hold further
 * folders of its own kind. Its menu offers navigation, creation of containers and subfolders, cut,
 * copy, paste limited to those two types, sorting, deletion and renaming.
 */
package com.calnolio.common.dom.taxonomy.elements;

import com.calnolio.common.dom.base.node.DOMFolderNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.lisa.useraction.UserActionList;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.xml.LNElement;

public class ConceptRootFolderElement extends DOMFolderNode {

  private static final long serialVersionUID = -1451869659770119826L;


  public ConceptRootFolderElement() {
    super();
  }


  public ConceptRootFolderElement(DOMImportExportHandler importExportHandler, LNElement element) {
    super(importExportHandler, element);
  }


  @Override
  protected UserActionList getUserActionList(DOMExplorerDetailSection explorerDetailSection) {
    UserActionList userActionList = new UserActionList();

    userActionList.add(new DOMUserActions.AsRootUserAction(explorerDetailSection, this, false));
    userActionList.add(new DOMUserActions.OneFolderUpUserAction(explorerDetailSection, false));
    userActionList.addSeparator();

    // This folder's own NEW_NODE_CONFIG appears here, so it can create nested folders.
    userActionList.addChildren(new DOMUserActions.NewNodeUserActionList(explorerDetailSection,
                                                                        this,
                                                                        TaxonomyContainerElement.NEW_NODE_CONFIG,
                                                                        DOMUserActions.NewNodeConfiguration.SEPARATOR,
                                                                        NEW_NODE_CONFIG));

    userActionList.addSeparator();
    userActionList.add(new DOMUserActions.CutOrCopyNodeUserAction(explorerDetailSection, this, true));
    userActionList.add(new DOMUserActions.CutOrCopyNodeUserAction(explorerDetailSection, this, false));
    userActionList.add(new DOMUserActions.PasteUserAction(explorerDetailSection,
                                                          this,
                                                          TaxonomyContainerElement.class,
                                                          ConceptRootFolderElement.class));
    userActionList.add(new DOMUserActions.SortChildrenUserAction(explorerDetailSection, this));
    userActionList.add(new DOMUserActions.DeleteNodeUserAction(explorerDetailSection, this));
    userActionList.addSeparator();

    userActionList.add(new DOMUserActions.RenameUserAction(explorerDetailSection, this));
    return userActionList;
  }



  /**
   * Shared entry for creating this folder, used by this menu and by the concept root's menu. The
   * field is public and not final, so reassigning it changes both menus.
   */
  public static DOMUserActions.NewNodeConfiguration NEW_NODE_CONFIG =
          new DOMUserActions.NewNodeConfiguration<>(
          ConceptRootFolderElement.class,
          (Data) UIText.DE("Ordner"),
          Symbol.FOLDER_16);
}
