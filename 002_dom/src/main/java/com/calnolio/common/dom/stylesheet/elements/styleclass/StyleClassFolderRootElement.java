/*
 * The top folder of the style-class tree, named Stilklassen when created fresh. Its menu is the
 * base root-folder menu plus a new-node submenu for style classes and folders.
 */
package com.calnolio.common.dom.stylesheet.elements.styleclass;

import com.calnolio.common.dom.base.node.AbstractDOMRootFolderNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.lisa.useraction.UserActionList;

import ln.base_data.i18n.UIName;
import ln.xml.LNElement;

public class StyleClassFolderRootElement extends AbstractDOMRootFolderNode {
    public StyleClassFolderRootElement() {
        super(UIName.DE("Stilklassen"));
    }

    public StyleClassFolderRootElement(DOMImportExportHandler importExportHandler, LNElement xml) {
        super(importExportHandler,xml);
    }

    /**
     * The class array lists the same two types that the folder's paste action accepts, and the
     * submenu matches the one in StyleClassFolderElement.
     */
    @Override
    protected UserActionList getUserActionList(DOMExplorerDetailSection treeSection) {
        //populate list with basic user actions
        return defaultDOMRootFolderNodeUserActionList(treeSection, StyleClassFolderRootElement.this, null,
                new DOMUserActions.NewNodeUserActionList(treeSection, StyleClassFolderRootElement.this,
                        StyleClassElement.NEW_NODE_CONFIGURATION,
                        DOMUserActions.NewNodeConfiguration.SEPARATOR,
                        StyleClassFolderElement.NEW_FOLDER_CONFIGURATION),
                new Class[]{AbstractStyleClassElement.class, StyleClassFolderElement.class});
    }
}
