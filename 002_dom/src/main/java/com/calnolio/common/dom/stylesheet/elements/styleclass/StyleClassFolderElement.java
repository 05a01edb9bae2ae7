/*
 * A folder node in the style-class tree with no state beyond its folder base. Its context menu can
 * create style classes or subfolders, cut, copy, paste, sort, delete and rename.
 */
package com.calnolio.common.dom.stylesheet.elements.styleclass;

import com.calnolio.common.dom.base.node.DOMFolderNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.lisa.useraction.UserActionList;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.xml.LNElement;

public class StyleClassFolderElement extends DOMFolderNode {
    /**
     * Package-visible, so the root folder's new-node menu can create folders of this type too.
     */
    static final DOMUserActions.NewNodeConfiguration NEW_FOLDER_CONFIGURATION  = new DOMUserActions.NewNodeConfiguration<StyleClassFolderElement>(
            StyleClassFolderElement.class, (Data) UIText.DE("Ordner"), Symbol.FOLDER_16);
    public StyleClassFolderElement() { super(); }
    public StyleClassFolderElement(DOMImportExportHandler importExportHandler, LNElement xml) {
        super(importExportHandler,xml);
    }

    @Override
    protected UserActionList getUserActionList(DOMExplorerDetailSection treeSection) {
        final UserActionList theList = new UserActionList();
        // The new-node submenu lists style classes, then a separator, then folders.
        theList.addChildren(
                new DOMUserActions.NewNodeUserActionList(treeSection, StyleClassFolderElement.this,
                        StyleClassElement.NEW_NODE_CONFIGURATION,
                        DOMUserActions.NewNodeConfiguration.SEPARATOR,
                        NEW_FOLDER_CONFIGURATION));
        theList.addSeparator();
        // The two cut-or-copy actions differ only in their flag, one true and one false.
        theList.add(new DOMUserActions.CutOrCopyNodeUserAction(treeSection, this, true));
        theList.add(new DOMUserActions.CutOrCopyNodeUserAction(treeSection, this, false));
        // Paste accepts style-class nodes of any AbstractStyleClassElement subtype, plus folders
        // of this type.
        theList.add(new DOMUserActions.PasteUserAction(treeSection, this,
                AbstractStyleClassElement.class, StyleClassFolderElement.class));
        theList.add(new DOMUserActions.SortChildrenUserAction(treeSection, this));
        theList.add(new DOMUserActions.DeleteNodeUserAction(treeSection, this));
        theList.addSeparator();
        theList.add(new DOMUserActions.RenameUserAction(treeSection, this));
        return theList;
    }
}
