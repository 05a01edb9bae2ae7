/*
 * Defines a folder node for the resource tree that can hold color, font, border and gradient
 * configurations and further folders of its own type. Instances are made either empty or from an
 * imported XML element through the import/export handler. The context menu it builds offers
 * creation of those child kinds, cut, copy, paste, sorting, deletion and renaming. Its static
 * creation entry is also used by the resource root folder, so folders can be created at the top
 * level and nested to any depth.
 */
package com.calnolio.common.dom.stylesheet.elements.resources;

import com.calnolio.common.dom.base.node.DOMFolderNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.common.dom.stylesheet.elements.resources.border.BorderConfigElement;
import com.calnolio.common.dom.stylesheet.elements.resources.color.ColorConfigElement;
import com.calnolio.common.dom.stylesheet.elements.resources.font.FontConfigElement;
import com.calnolio.common.dom.stylesheet.elements.resources.gradient.GradientConfigElement;
import com.calnolio.lisa.useraction.UserActionList;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.xml.LNElement;

public class ResourceFolderElement extends DOMFolderNode
{
	/**
	 * Creation entry for this folder type with its label and folder icon. It is package-visible so
	 * that ResourceFolderRootElement can offer nested folders in its own menu.
	 */
	static final DOMUserActions.NewNodeConfiguration<ResourceFolderElement> NEW_NODE_CONFIGURATION = new DOMUserActions.NewNodeConfiguration<ResourceFolderElement>(ResourceFolderElement.class, (Data) UIText.DE("Ordner"),
			Symbol.FOLDER_16);

	public ResourceFolderElement()
	{
		super();
	}

	public ResourceFolderElement(DOMImportExportHandler importExportHandler, LNElement elementToImport)
	{
		super(importExportHandler, elementToImport);
	}

	@Override
	protected UserActionList getUserActionList(DOMExplorerDetailSection parent)
	{
		UserActionList userActionList = new UserActionList();

		// The new-node submenu lists the four resource kinds, then a separator and this folder
		// type. Listing this folder type here is what lets a folder contain subfolders.
		userActionList.addChildren(
				new DOMUserActions.NewNodeUserActionList(parent, this, ColorConfigElement.NEW_NODE_CONFIGURATION, FontConfigElement.NEW_NODE_CONFIGURATION,
						BorderConfigElement.NEW_NODE_CONFIGURATION, GradientConfigElement.NEW_NODE_CONFIGURATION, DOMUserActions.NewNodeConfiguration.SEPARATOR, NEW_NODE_CONFIGURATION));
		userActionList.addSeparator();

		// Two cut-or-copy actions are added, one for each value of the boolean flag.
		userActionList.add(new DOMUserActions.CutOrCopyNodeUserAction(parent, this, true));
		userActionList.add(new DOMUserActions.CutOrCopyNodeUserAction(parent, this, false));
		// Paste accepts only these five node classes, the same kinds the new-node submenu can
		// create, so no other node type can be pasted into a resource folder.
		userActionList.add(new DOMUserActions.PasteUserAction(parent, this, ColorConfigElement.class, FontConfigElement.class, BorderConfigElement.class, GradientConfigElement.class,
				ResourceFolderElement.class));
		userActionList.add(new DOMUserActions.SortChildrenUserAction(parent, this));
		userActionList.add(new DOMUserActions.DeleteNodeUserAction(parent, this));

		userActionList.addSeparator();
		// Rename is kept in its own group, below a separator.
		userActionList.add(new DOMUserActions.RenameUserAction(parent, this));

		return userActionList;
	}
}
