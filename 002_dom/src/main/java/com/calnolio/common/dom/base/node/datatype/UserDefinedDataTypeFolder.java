package com.calnolio.common.dom.base.node.datatype;

import com.calnolio.common.dom.base.node.DOMFolderNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.common.dom.repository.util.RepositoryUserActionsUtil;
import com.calnolio.lisa.useraction.UserActionList;

import ln.base_data.i18n.UIName;
import ln.base_data.other.Symbol;
import ln.xml.LNElement;

/**
 * User defined data type folder node.
 */
public class UserDefinedDataTypeFolder extends DOMFolderNode {

    /**
     * This configuration is referenced both here and by the root node's "new" menu, so both places
     * offer the same entry for creating a subfolder.
     */
    public static final DOMUserActions.NewNodeConfiguration NEW_NODE_CONFIG =
            new DOMUserActions.NewNodeConfiguration<>(UserDefinedDataTypeFolder.class, UIName.DE("Ordner"),
                    Symbol.FOLDER_16);

    /**
     * Constructs an empty {@link UserDefinedDataTypeFolder}.
     */
    public UserDefinedDataTypeFolder() {
    }

    /**
     * Constructs a {@link UserDefinedDataTypeFolder} from the given XML element that is part of the given DOM.
     *
     * @param importer
     *            the currently processed DOM
     * @param topNode
     *            the representation of the XML element that should be imported
     */
    public UserDefinedDataTypeFolder(final DOMImportExportHandler importer, final LNElement topNode) {
        super(importer, topNode);
    }

    @Override
    protected UserActionList getUserActionList(final DOMExplorerDetailSection section) {
        final UserActionList userActionList = new UserActionList();
        // The "new" submenu offers data type elements first, then a separator, then subfolders.
        userActionList.addChildren(new DOMUserActions.NewNodeUserActionList(section, this,
                UserDefinedDataTypeElement.NEW_NODE_CONFIG, DOMUserActions.NewNodeConfiguration.SEPARATOR, NEW_NODE_CONFIG));
        userActionList.addSeparator();
        // The default folder actions receive both the element and the folder class, so they can
        // cover both kinds of children held by this folder.
        userActionList.addAll(RepositoryUserActionsUtil.getDefaultFolderUserActionList(section, this,
                UserDefinedDataTypeElement.class, UserDefinedDataTypeFolder.class));
        return userActionList;
    }
}
