/*
 * Folder node for organising field groups, created empty or from a stored XML element. Its context
 * menu offers navigation, creation of field groups or nested folders, cut, copy and paste,
 * sorting, deleting and renaming.
 */
package com.calnolio.common.dom.taxonomy.elements;

import com.calnolio.common.dom.base.node.DOMFolderNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.lisa.useraction.UserActionList;

import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.xml.LNElement;

public class FieldGroupFolderElement extends DOMFolderNode 
{
	private static final long serialVersionUID = -4107522909731128488L;

	/**
	 * Creation entry for this folder type, used by this class's own menu and by
	 * FieldGroupRootElement.
	 */
	static DOMUserActions.NewNodeConfiguration<FieldGroupFolderElement> folderConfiguration = new DOMUserActions.NewNodeConfiguration<>(FieldGroupFolderElement.class, UIText.DE("Ordner"), Symbol.FOLDER_16);
	
	public FieldGroupFolderElement()
	{
	}

	public FieldGroupFolderElement(DOMImportExportHandler importExport, LNElement element) {
        super(importExport, element);
    }

	@Override
	protected UserActionList getUserActionList(DOMExplorerDetailSection section) 
	{
		final UserActionList list = new UserActionList();

        list.add(new DOMUserActions.AsRootUserAction(section, this, false));
        list.add(new DOMUserActions.OneFolderUpUserAction(section, false));

        list.addSeparator();

        // Offers a new field group and, after a separator, a new subfolder; because the folder
        // configuration creates this class, folders can nest.
        list.addChildren(new DOMUserActions.NewNodeUserActionList(section, this,
        		FieldGroupElement.fieldGroupConfiguration, DOMUserActions.NewNodeConfiguration.SEPARATOR,
                folderConfiguration));

        list.addSeparator();

        list.add(new DOMUserActions.CutOrCopyNodeUserAction(section, this, true));
        list.add(new DOMUserActions.CutOrCopyNodeUserAction(section, this, false));
        // Paste accepts only FieldGroupElement and FieldGroupFolderElement nodes, the same two
        // types that the creation submenu produces.
        list.add(new DOMUserActions.PasteUserAction(section, this, FieldGroupElement.class, FieldGroupFolderElement.class));
        list.add(new DOMUserActions.SortChildrenUserAction(section, this));
        // Unlike the root node, a folder can be deleted and renamed.
        list.add(new DOMUserActions.DeleteNodeUserAction(section, this));

        list.addSeparator();

        list.add(new DOMUserActions.RenameUserAction(section, this));

        return list;
    }

}
