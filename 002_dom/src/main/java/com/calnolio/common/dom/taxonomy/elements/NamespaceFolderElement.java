/*
 * A folder node that groups namespace nodes and subfolders in the tree. Apart from construction,
 * it only builds its own context menu, which offers the same new-node choices as the namespace
 * root.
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

public class NamespaceFolderElement extends DOMFolderNode {

	private static final long serialVersionUID = 5109817304003031453L;
	
	static final DOMUserActions.NewNodeConfiguration<NamespaceFolderElement> newNodeConfiguration =
			new DOMUserActions.NewNodeConfiguration<NamespaceFolderElement>(
					NamespaceFolderElement.class, UIText.DE("Ordner"), Symbol.FOLDER_16);
	

	public NamespaceFolderElement() {
	}

	public NamespaceFolderElement(final DOMImportExportHandler handler, final LNElement element) {
		super(handler, element);
	}

	@Override
	protected UserActionList getUserActionList(DOMExplorerDetailSection domDetailSection) {
		UserActionList userActionList = new UserActionList();
		
		userActionList.add(new DOMUserActions.AsRootUserAction(domDetailSection, this, false));
		userActionList.add(new DOMUserActions.OneFolderUpUserAction(domDetailSection, false));

		userActionList.addSeparator();

		// Reuses the root's entry list, so a folder can create namespaces and nested folders just
		// as the root can.
		userActionList.addChildren(new DOMUserActions.NewNodeUserActionList(domDetailSection, this, NamespaceRootElement.getNewNodeUserActionListEntries()));

		userActionList.addSeparator();

		userActionList.add(new DOMUserActions.CutOrCopyNodeUserAction(domDetailSection, this, true));
		userActionList.add(new DOMUserActions.CutOrCopyNodeUserAction(domDetailSection, this, false));
		// Paste accepts only namespace nodes and namespace folders, which keeps other node types
		// out of this subtree.
		userActionList.add(new DOMUserActions.PasteUserAction(domDetailSection, this, NamespaceElement.class, NamespaceFolderElement.class));
		userActionList.add(new DOMUserActions.SortChildrenUserAction(domDetailSection, this));
		userActionList.add(new DOMUserActions.DeleteNodeUserAction(domDetailSection, this));

		userActionList.addSeparator();

		userActionList.add(new DOMUserActions.RenameUserAction(domDetailSection, this));

		return userActionList;
	}

}
