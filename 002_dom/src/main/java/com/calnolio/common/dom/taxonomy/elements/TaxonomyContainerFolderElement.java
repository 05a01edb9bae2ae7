/*
 * Folder node for grouping taxonomy content in the explorer, whose context menu reuses
 * TaxonomyContainerElement's new-node list. Its paste action accepts the node classes of that same
 * list, so a folder offers the same child types for creating and for pasting as a container's
 * menu.
 */
package com.calnolio.common.dom.taxonomy.elements;

import com.calnolio.common.dom.base.node.DOMFolderNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.lisa.useraction.UserActionList;

import java.util.ArrayList;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.xml.LNElement;

public class TaxonomyContainerFolderElement extends DOMFolderNode {

	private static final long serialVersionUID = -2849352746872083424L;

	@SuppressWarnings("rawtypes")
	public static DOMUserActions.NewNodeConfiguration NEW_NODE_CONFIG = new DOMUserActions.NewNodeConfiguration<>(TaxonomyContainerFolderElement.class, (Data) UIText.DE("Ordner"), //$NON-NLS-1$
            Symbol.FOLDER_16);

	public TaxonomyContainerFolderElement() {
		super();
	}

	@SuppressWarnings("rawtypes")
	public TaxonomyContainerFolderElement(DOMImportExportHandler importExportHandler, LNElement element) {
		super(importExportHandler, element);
	}

	@Override
	protected UserActionList getUserActionList(DOMExplorerDetailSection explorer) {
		// Menu order: navigation (as root, one folder up), new-node submenu, cut, copy, paste,
		// sort and delete, then rename, with separators between the groups.
		UserActionList uaList = new UserActionList();
		// set as root user action
		uaList.add(new DOMUserActions.AsRootUserAction(explorer, this, false));
		uaList.add(new DOMUserActions.OneFolderUpUserAction(explorer, false));

		uaList.addSeparator();

		// new node user action
		DOMUserActions.NewNodeConfiguration[] newNodeConfigs = TaxonomyContainerElement.newNodeConfigurations(explorer);
		uaList.addChildren(new DOMUserActions.NewNodeUserActionList(explorer, this, newNodeConfigs));

		uaList.addSeparator();

		// cut/paste user actions
		uaList.add(new DOMUserActions.CutOrCopyNodeUserAction(explorer, this, true));
		uaList.add(new DOMUserActions.CutOrCopyNodeUserAction(explorer, this, false));
		// Paste is limited to the classes behind the same configurations as the new-node menu.
		uaList.add(new DOMUserActions.PasteUserAction(explorer, this, nodeClasses(newNodeConfigs)));

		uaList.add(new DOMUserActions.SortChildrenUserAction(explorer, this));

		// delete node user action
		uaList.add(new DOMUserActions.DeleteNodeUserAction(explorer, this));
		uaList.addSeparator();
		// rename node user action
		uaList.add(new DOMUserActions.RenameUserAction(explorer, this));
		return uaList;
	}

	/**
	 * SEPARATOR entries are skipped by identity because they stand for no node class; the
	 * container list has 14 entries with 2 separators, giving 12 classes. Duplicate classes are
	 * not removed.
	 */
	private Class[] nodeClasses(DOMUserActions.NewNodeConfiguration[] newNodeConfigs) {
		List<Class> result = new ArrayList<>();
		for (DOMUserActions.NewNodeConfiguration newNodeConfiguration : newNodeConfigs) {
			if (newNodeConfiguration != DOMUserActions.NewNodeConfiguration.SEPARATOR) {
				result.add(newNodeConfiguration.getNodeClass());
			}
		}
		return result.toArray(new Class[result.size()]);
	}

}
