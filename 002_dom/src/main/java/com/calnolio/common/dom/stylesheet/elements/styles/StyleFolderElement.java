/*
 * A folder in the style tree that holds style nodes and nested folders. Its context menu builds,
 * in order: create-style and create-folder entries, then cut, copy, paste, sort and delete, then
 * rename, with separators between the groups. Paste is given only StyleConfigElement and
 * StyleFolderElement.
 */
package com.calnolio.common.dom.stylesheet.elements.styles;

import com.calnolio.common.dom.base.node.DOMFolderNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.lisa.useraction.UserActionList;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.xml.LNElement;

public class StyleFolderElement extends DOMFolderNode {

	/**
	 * Package-visible so StyleFolderRootElement can offer the same new-folder entry.
	 */
	static final DOMUserActions.NewNodeConfiguration FOLDER_NODE_CONFIGURATION = new DOMUserActions.NewNodeConfiguration<StyleFolderElement>(StyleFolderElement.class, (Data) UIText.DE("Ordner"), Symbol.FOLDER_16);
	
	
	public StyleFolderElement() {
		super();
	}
	
	public StyleFolderElement(DOMImportExportHandler helper, LNElement xmlElement) {
		super(helper, xmlElement);
	}
	
	@Override
	protected UserActionList getUserActionList(DOMExplorerDetailSection explorer) {
		final UserActionList list = new UserActionList();
		
		// new node and folder node
		list.addChildren(new DOMUserActions.NewNodeUserActionList(explorer, this, StyleConfigElement.NEW_NODE_CONFIGURATION, DOMUserActions.NewNodeConfiguration.SEPARATOR, FOLDER_NODE_CONFIGURATION));
		
		list.addSeparator();
		
		// cut, copy, paste, sort, delete
		list.add(new DOMUserActions.CutOrCopyNodeUserAction(explorer, this, true));
		list.add(new DOMUserActions.CutOrCopyNodeUserAction(explorer, this, false));
		list.add(new DOMUserActions.PasteUserAction(explorer, this, StyleConfigElement.class, StyleFolderElement.class));
		list.add(new DOMUserActions.SortChildrenUserAction(explorer, this));
		list.add(new DOMUserActions.DeleteNodeUserAction(explorer, this));
		
		list.addSeparator();
		
		// rename
		list.add(new DOMUserActions.RenameUserAction(explorer, this));
		
		return list;
	}
}
