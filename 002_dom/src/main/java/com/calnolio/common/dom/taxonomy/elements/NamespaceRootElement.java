/*
 * The top folder of the namespace tree, named "Namensräume" when created empty. It also owns the
 * new-node entry list that NamespaceFolderElement uses for its menu.
 */
package com.calnolio.common.dom.taxonomy.elements;

import com.calnolio.common.dom.base.node.AbstractDOMRootFolderNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.lisa.useraction.UserActionList;

import ln.base_data.i18n.UIName;
import ln.xml.LNElement;

public class NamespaceRootElement extends AbstractDOMRootFolderNode {

	private static final long serialVersionUID = 6746440265611860648L;

	
	public NamespaceRootElement() {
		super(UIName.DE("Namensr\u00e4ume"));
	}

	public NamespaceRootElement(final DOMImportExportHandler handler, final LNElement element) {
		super(handler, element);
	}

	
	/**
	 * Builds a new array on each call, in the order namespace, separator, folder; the separator
	 * splits the two choices in the menu.
	 */
	public static DOMUserActions.NewNodeConfiguration<?>[] getNewNodeUserActionListEntries() {
		return new DOMUserActions.NewNodeConfiguration<?>[] {
				NamespaceElement.newNodeConfiguration,
				DOMUserActions.NewNodeConfiguration.SEPARATOR,
				NamespaceFolderElement.newNodeConfiguration
		};
	}
	
	/**
	 * Unlike the folder menu, this one has no cut, copy, delete or rename entries, so users cannot
	 * move, remove or rename the root from here.
	 */
	@Override
	protected UserActionList getUserActionList(DOMExplorerDetailSection domDetailSection) {
		UserActionList userActionList = new UserActionList();
		
		userActionList.add(new DOMUserActions.AsRootUserAction(domDetailSection, this, false));
		userActionList.add(new DOMUserActions.OneFolderUpUserAction(domDetailSection, false));

		userActionList.addSeparator();

		userActionList.addChildren(new DOMUserActions.NewNodeUserActionList(
				domDetailSection, this,
				getNewNodeUserActionListEntries()));

		userActionList.addSeparator();

		userActionList.add(new DOMUserActions.PasteUserAction(domDetailSection, this, NamespaceElement.class, NamespaceFolderElement.class));
		userActionList.add(new DOMUserActions.SortChildrenUserAction(domDetailSection, this));

		return userActionList;
	}

}
