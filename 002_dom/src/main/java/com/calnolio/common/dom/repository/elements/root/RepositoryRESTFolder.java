/*
 * Provides a plain folder node for the repository REST tree. Its user action menu lets users
 * create IMDB schemas, IMDB modules, data structures, base resources, roles and further folders of
 * the same kind. The import constructor passes the stored element to DOMFolderNode unchanged; the
 * class itself declares no instance fields.
 */
package com.calnolio.common.dom.repository.elements.root;

import com.calnolio.common.dom.base.node.DOMFolderNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.common.dom.repository.elements.DataStructureElement;
import com.calnolio.common.dom.repository.elements.RoleElement;
import com.calnolio.common.dom.repository.elements.resource.BaseResourceElement;
import com.calnolio.common.dom.repository.util.RepositoryUserActionsUtil;
import com.calnolio.lisa.useraction.UserActionList;

import ln.base_data.i18n.UIName;
import ln.base_data.other.Symbol;
import ln.xml.LNElement;

public class RepositoryRESTFolder
    extends DOMFolderNode
{
    /**
     * The folder lists this configuration in its own creation menu, so folders can nest.
     */
    public static final DOMUserActions.NewNodeConfiguration NEW_NODE_CONFIG = new DOMUserActions.NewNodeConfiguration<RepositoryRESTFolder>(
        RepositoryRESTFolder.class, UIName.DE("Ordner"), Symbol.FOLDER_16);

    /**
     * benötigter 0-Konstruktor
     */
    public RepositoryRESTFolder() {
    }

    public RepositoryRESTFolder(DOMImportExportHandler importExportHandler, LNElement element) {
        // All stored data is read by DOMFolderNode; this class decodes nothing of its own.
        super(importExportHandler, element);
    }

    /**
     * Liste der Benutzeraktionen dieses Ordners
     */
    @Override
    protected UserActionList getUserActionList(DOMExplorerDetailSection controller)
    {
        // Creation entries come first; separators set roles apart from the node types above and
        // from the nested folder below. The default folder actions that follow cover the same six
        // node classes.
        UserActionList list = new UserActionList();

        list.addChildren(new DOMUserActions.NewNodeUserActionList(controller,
                                                   this,
                                                   IMDBSchemaElement.CONFIG,
                                                   IMDBModuleElement.CONFIG,
                                                   DataStructureElement.NEW_NODE_CONFIG,
                                                   BaseResourceElement.NEW_NODE_CONFIG,
                                                   DOMUserActions.NewNodeConfiguration.SEPARATOR,
                                                   RoleElement.NEW_NODE_CONFIG,
                                                   DOMUserActions.NewNodeConfiguration.SEPARATOR,
                                                   NEW_NODE_CONFIG));

        list.addSeparator();

        list.addAll(RepositoryUserActionsUtil.getDefaultFolderUserActionList(
            controller,
            this,
            IMDBSchemaElement.class,
            IMDBModuleElement.class,
            DataStructureElement.class,
            BaseResourceElement.class,
            RoleElement.class,
            RepositoryRESTFolder.class));

        return list;
    }
}
