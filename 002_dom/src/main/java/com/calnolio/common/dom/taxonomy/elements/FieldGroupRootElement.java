/*
 * Root folder of the field groups, created with the fixed name Feldgruppen or from stored XML. It
 * reports V9_1 as its least available version. Its menu offers navigation, creation of field
 * groups and folders, copying its name, pasting and sorting.
 */
package com.calnolio.common.dom.taxonomy.elements;

import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.node.AbstractDOMRootFolderNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.lisa.useraction.UserActionList;

import ln.base_data.i18n.UIName;
import ln.xml.LNElement;

/**
 * Root folder node of the field groups.
 */
public class FieldGroupRootElement extends AbstractDOMRootFolderNode
{
	private static final long serialVersionUID = -733393882845191931L;

    public FieldGroupRootElement()
	{
		super(UIName.DE("Feldgruppen"));
	}

	public FieldGroupRootElement(DOMImportExportHandler importExportHandler, LNElement element)
	{
		super(importExportHandler, element);
	}

	@Override
    protected DOMVersion doGetLeastAvailableVersion() {
        // Overrides the base class's least available version with DOMVersion.V9_1.
        return DOMVersion.V9_1;
    }

    @Override
	protected UserActionList getUserActionList(DOMExplorerDetailSection section)
    {
    	final UserActionList list = new UserActionList();

        list.add(new DOMUserActions.AsRootUserAction(section, this, false));
        list.add(new DOMUserActions.OneFolderUpUserAction(section, false));

        list.addSeparator();

        // Uses the same creation entries as FieldGroupFolderElement, so the root and its folders
        // create the same node types.
        list.addChildren(new DOMUserActions.NewNodeUserActionList(section, this,
        		FieldGroupElement.fieldGroupConfiguration, DOMUserActions.NewNodeConfiguration.SEPARATOR,
                FieldGroupFolderElement.folderConfiguration));

        list.addSeparator();

        // The root offers copy-name, but unlike a folder it has no cut, copy, delete or rename
        // entry.
        list.add(new DOMUserActions.CopyNameUserAction(section, this));
        list.add(new DOMUserActions.PasteUserAction(section, this, FieldGroupElement.class, FieldGroupFolderElement.class));
        list.add(new DOMUserActions.SortChildrenUserAction(section, this));

        list.addSeparator();
        return list;
    }
}
