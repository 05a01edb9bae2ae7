/*
 * Supplies the context-menu actions of a folder node in the dashboard UI tree; the two
 * constructors only pass through to DOMFolderNode. getUserActionList builds a fresh list on each
 * call from one array of new-node configurations. That array fills the "new" submenu and also
 * gives the node classes that paste accepts, so both always offer the same types.
 */
package com.calnolio.common.dom.dashboard.elements.ui;

import com.calnolio.common.dom.base.node.DOMFolderNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.lisa.useraction.UserActionList;

import java.util.ArrayList;
import java.util.List;

import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.xml.LNElement;

/**
 * Folder in the UI tree of a dashboard: it groups the same elements a container holds, without
 * being shown itself.
 */
public class UIFolderElement extends DOMFolderNode {

	private static final long serialVersionUID = 4133296210417561702L;

	/**
	 * Listed last in this folder's own configurations, so a folder can be created inside a folder.
	 */
	public static final DOMUserActions.NewNodeConfiguration NEW_NODE_CONFIG = new DOMUserActions.NewNodeConfiguration<UIFolderElement>(UIFolderElement.class, UIText.DE("Ordner"), Symbol.FOLDER_16);

	public UIFolderElement() {
		super();
	}

	public UIFolderElement(DOMImportExportHandler importExportHandler, LNElement element) {
		super(importExportHandler, element);
	}

	@Override
	protected UserActionList getUserActionList(DOMExplorerDetailSection section) {
		// The order of this array is the order of the new-node submenu. SEPARATOR is a divider
		// entry, not a node type.
		DOMUserActions.NewNodeConfiguration[] configurations = new DOMUserActions.NewNodeConfiguration[] { LNPanelElement.NEW_NODE_CONFIG,
		        InputFieldElement.NEW_NODE_CONFIG, PivotTableElement.NEW_NODE_CONFIG, LNLabelElement.NEW_NODE_CONFIG, ActionElement.NEW_NODE_CONFIG,
		        MenuElement.NEW_NODE_CONFIG, ImageElement.NEW_NODE_CONFIG, SeparatorElement.NEW_NODE_CONFIG, DOMUserActions.NewNodeConfiguration.SEPARATOR,
		        NEW_NODE_CONFIG };

		UserActionList list = new UserActionList();
		list.add(new DOMUserActions.AsRootUserAction(section, this, false));
		list.add(new DOMUserActions.OneFolderUpUserAction(section, false));
		list.addSeparator();
		list.addChildren(new DOMUserActions.NewNodeUserActionList(section, this, configurations));
		list.addSeparator();
		list.add(new DOMUserActions.CutOrCopyNodeUserAction(section, this, true));
		list.add(new DOMUserActions.CutOrCopyNodeUserAction(section, this, false));
		// Only what the folder can create may be pasted into it.
		List<Class<?>> classes = new ArrayList<>();
		for (DOMUserActions.NewNodeConfiguration configuration : configurations) {
			// SEPARATOR is matched by identity and has no node class to add, so the ten entries
			// yield nine pasteable classes.
			if (configuration != DOMUserActions.NewNodeConfiguration.SEPARATOR) {
				classes.add(configuration.getNodeClass());
			}
		}
		// Adding a configuration to the array above makes its type both creatable and pasteable
		// here, with no second list to keep in step.
		list.add(new DOMUserActions.PasteUserAction(section, this, classes.toArray(new Class<?>[0])));
		list.add(new DOMUserActions.SortChildrenUserAction(section, this));
		list.add(new DOMUserActions.DeleteNodeUserAction(section, this));
		// The rename action is set apart from the structural actions above it.
		list.addSeparator();
		list.add(new DOMUserActions.RenameUserAction(section, this));
		return list;
	}
}
