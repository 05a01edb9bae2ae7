/*
 * A plain folder node for formatting configurations whose context menu offers creating, cutting,
 * copying, pasting, sorting, deleting and renaming. Which new children and pasted nodes are
 * offered is governed by FormattingRootNode's NEW_NODE_CONFIGURATIONS and CONFIG_CLASSES.
 */
package com.calnolio.common.dom.script.elements.properties;

import com.calnolio.common.dom.base.node.DOMFolderNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.lisa.useraction.UserActionList;

import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.xml.LNElement;

/**
 * just a simple Folder Element
 */
public class FormattingFolderElement extends DOMFolderNode {

    /**
     * Lets a folder be offered in new-node menus, labelled Ordner with the folder symbol.
     */
    public static final DOMUserActions.NewNodeConfiguration NEW_NODE_CONFIGURATION =
            new DOMUserActions.NewNodeConfiguration<FormattingFolderElement>(FormattingFolderElement.class,
                                                                             UIText.DE("Ordner"),
                                                                             Symbol.FOLDER_16);

    /**
     * Empty constructor for creating a new folder; the XML constructor below restores a stored
     * one.
     */
    public FormattingFolderElement(){

    }

    public FormattingFolderElement(DOMImportExportHandler importExportHandler, LNElement element) {
        super(importExportHandler, element);
    }
    @Override
    protected UserActionList getUserActionList(DOMExplorerDetailSection domSection) {

        // Menu order: new-node submenu, separator, the cut/copy action once with true and once
        // with false, paste, sort, delete, separator, rename.
        UserActionList uaList = new UserActionList();
        uaList.addChildren(new DOMUserActions.NewNodeUserActionList(domSection, this, FormattingRootNode.NEW_NODE_CONFIGURATIONS));
        uaList.addSeparator();
        uaList.add(new DOMUserActions.CutOrCopyNodeUserAction(domSection, this, true));
        uaList.add(new DOMUserActions.CutOrCopyNodeUserAction(domSection, this, false));
        uaList.add(new DOMUserActions.PasteUserAction(domSection, this, FormattingRootNode.CONFIG_CLASSES));
        uaList.add(new DOMUserActions.SortChildrenUserAction(domSection, this));
        uaList.add(new DOMUserActions.DeleteNodeUserAction(domSection, this));
        uaList.addSeparator();
        uaList.add(new DOMUserActions.RenameUserAction(domSection, this));
        return uaList;

    }
}
