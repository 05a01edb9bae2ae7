/*
 * Provides a plain folder node for organising job maps in the task management tree. Its only
 * behaviour of its own is the context menu: navigation, creation of new job maps or subfolders,
 * clipboard, sorting, deleting and renaming. Creation and import of the node itself are left
 * entirely to DOMFolderNode.
 */
package com.calnolio.common.dom.taskmanagement.elements;

import com.calnolio.common.dom.base.node.DOMFolderNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.common.dom.taskmanagement.TaskManagementEditorUserActions;
import com.calnolio.lisa.useraction.UserActionList;

import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.xml.LNElement;

public class JobMapFolderElement extends DOMFolderNode {

	// ------------------------------ FIELDS ------------------------------

	static DOMUserActions.NewNodeConfiguration newNodeConfiguration
			= new DOMUserActions.NewNodeConfiguration<JobMapFolderElement>(JobMapFolderElement.class,
			UIText.DE("Ordner"),
			Symbol.FOLDER_16);

	// --------------------------- CONSTRUCTORS ---------------------------

	public JobMapFolderElement() {
	}

	/**
	 * Reads the folder from its XML element; the class adds no attributes of its own.
	 */
	public JobMapFolderElement(DOMImportExportHandler importer, LNElement xmlElement) {
		super(importer, xmlElement);
	}

	// -------------------------- OTHER METHODS --------------------------

	protected UserActionList getUserActionList(DOMExplorerDetailSection domDetailPanelSection) {
		// Entries are added in menu order, with separators between the groups.
		final UserActionList result = new UserActionList();

		//navigation
		result.add(new DOMUserActions.AsRootUserAction(domDetailPanelSection, this, false));
		result.add(new DOMUserActions.OneFolderUpUserAction(domDetailPanelSection, false));
		result.addSeparator();

		//new node table
		final DOMUserActions.NewNodeUserActionList newNodeTable =
				new DOMUserActions.NewNodeUserActionList(domDetailPanelSection, this,
						JobMapElement.newNodeConfiguration,
						DOMUserActions.NewNodeConfiguration.SEPARATOR,
						newNodeConfiguration);
		// The new-node table offers a job map first, then a separator, then a subfolder, using the
		// configuration of each class.
		result.addChildren(newNodeTable);

		//clipboard
		result.addSeparator();
		result.add(new DOMUserActions.CutOrCopyNodeUserAction(domDetailPanelSection, this, true));
		result.add(new DOMUserActions.CutOrCopyNodeUserAction(domDetailPanelSection, this, false));
		// Paste accepts only job map folders and job maps, so single jobs cannot be pasted
		// directly into a folder.
		result.add(new TaskManagementEditorUserActions.PasteJobMapUserAction(domDetailPanelSection, this,
				JobMapFolderElement.class, JobMapElement.class));

		result.add(new DOMUserActions.SortChildrenUserAction(domDetailPanelSection, this));
		result.add(new DOMUserActions.DeleteNodeUserAction(domDetailPanelSection, this));

		result.addSeparator();

		result.add(new DOMUserActions.RenameUserAction(domDetailPanelSection, this));

		return result;
	}
}
