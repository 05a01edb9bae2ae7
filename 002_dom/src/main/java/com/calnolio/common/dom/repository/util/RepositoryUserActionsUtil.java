package com.calnolio.common.dom.repository.util;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.common.dom.repository.elements.ConstantElement;
import com.calnolio.common.dom.repository.elements.EnumElement;
import com.calnolio.common.dom.repository.elements.ResourceDirectoryElement;
import com.calnolio.common.dom.repository.elements.resource.BaseResourceElement;
import com.calnolio.common.dom.repository.elements.resource.RepositoryResourceElement;
import com.calnolio.common.dom.repository.elements.resource.ServiceElement;
import com.calnolio.lisa.useraction.UserActionList;

/**
 * Model-level util class for repository elements. Collect utility methods which
 * concern the repository dom elements here.
 * 
 */
public abstract class RepositoryUserActionsUtil {

	public static UserActionList getDefaultRootFolderUserActionList(DOMExplorerDetailSection detailSection,
			AbstractDOMNode rootFolderNode,
			Class<? extends AbstractDOMNode>... insertableElementClasses) {

		// Root folders allow paste and sort only; cut, copy, delete and rename are never offered.
		return createUserActionList(detailSection, rootFolderNode, true, false, false, insertableElementClasses);
	}

	/**
	 * Get new UserActionList for Default-Folder-Elements
	 * 
	 * @param detailSection The detailSection
	 * @param defaultFolderNode The concerned defaultFolderNode
	 * @param insertableElementClasses The insertable Element Classes
	 * @return New UserActionList
	 */
	public static UserActionList getDefaultFolderUserActionList(DOMExplorerDetailSection detailSection,
			AbstractDOMNode defaultFolderNode, Class... insertableElementClasses) {

		// Ordinary folders get every action: cut, copy, paste, sort, delete and rename.
		return createUserActionList(detailSection, defaultFolderNode, true, true, true, insertableElementClasses);
	}

	/**
	 * Get new UserActionList for Default-Non-Folder-Elements
	 * 
	 * @param detailSection The detailSection
	 * @param defaultElementNode The concerned node
	 * @param allowCutAndCopy Allow cut and copy
	 * @return New UserActionList
	 */
	public static UserActionList getDefaultNonFolderElementUserActionList(DOMExplorerDetailSection detailSection,
			AbstractDOMNode defaultElementNode, boolean allowCutAndCopy) {

		// Non-folders never get paste or sort, and pass no insertable classes, so nothing can be
		// pasted into them.
		return createUserActionList(detailSection, defaultElementNode, false, allowCutAndCopy, true);
	}

	/**
	 * Get new UserActionList for Enum-Elements
	 * 
	 * @param detailSection The detailSection
	 * @param enumNode The concerned enum node
	 * @return New UserActionList
	 */
	public static UserActionList getEnumUserActionList(DOMExplorerDetailSection detailSection, AbstractDOMNode enumNode) {

		UserActionList userActions = new UserActionList();

		//add new Constants
		userActions.addChildren(new DOMUserActions.NewNodeUserActionList(detailSection, enumNode, ConstantElement
				.createNewConstantElementConfig(enumNode)));
		// Separator keeps the creation entries apart from the editing entries appended below.
		userActions.addSeparator();
		//add cut paste delete rename
		userActions.addAll(getDefaultFolderUserActionList(detailSection, enumNode, ConstantElement.class));

		return userActions;
	}

	/**
	 * Get new UserActionList for Constant-Elements
	 * 
	 * @param detailSection The detailSection
	 * @param constantNode The concerned constant node
	 * @return New UserActionList
	 */
	public static UserActionList getConstantUserActionList(DOMExplorerDetailSection detailSection, AbstractDOMNode constantNode) {

		//constants only have sort, cut, paste, delete and rename!
		UserActionList userActions = new UserActionList();
		// No insertable classes are passed, so paste on a constant accepts no element type.
		userActions.addAll(getDefaultFolderUserActionList(detailSection, constantNode));

		return userActions;
	}

	/**
	 * Get new UserActionList for Resource-Directory-Elements
	 * 
	 * @param detailSection The detailSection
	 * @param resourceOrResourceDirectoryNode The concerned resource or resource directory node
	 * @return New UserActionList
	 */
	public static UserActionList getResourceOrResourceDirectoryUserActionList(DOMExplorerDetailSection detailSection,
			AbstractDOMNode resourceOrResourceDirectoryNode) {

		UserActionList userActions = new UserActionList();

		//add new Elements
		userActions.addChildren(new DOMUserActions.NewNodeUserActionList(detailSection, resourceOrResourceDirectoryNode, ResourceDirectoryElement
				.createNewResDirElementConfig(resourceOrResourceDirectoryNode), RepositoryResourceElement
				.createNewResourceNodeConfiguration(resourceOrResourceDirectoryNode), BaseResourceElement.NEW_NODE_CONFIG,
				ServiceElement.createNewServiceNodeConfiguration(resourceOrResourceDirectoryNode), EnumElement
						.createNewEnumElementConfig(resourceOrResourceDirectoryNode)));
		// The insertable classes below must match the node kinds offered for creation above, or
		// paste would reject elements the user can create here.
		userActions.addSeparator();
		//add cut paste delete rename
		userActions.addAll(getDefaultFolderUserActionList(detailSection, resourceOrResourceDirectoryNode, ResourceDirectoryElement.class,
				RepositoryResourceElement.class, BaseResourceElement.class, ServiceElement.class, EnumElement.class));

		return userActions;
	}

	/**
	 * Creates a UserActionList from the given flags.
	 * 
	 * @param detailSection The detailSection
	 * @param elementNode The concerned node
	 * @param allowPaste Allow paste and sort
	 * @param allowCutAndCopy Allow cut and copy
	 * @param allowRenameAndDelete Allow copy, delete and rename
	 * @param insertableElementClasses The insertable Element Classes
	 * @return New UserActionList
	 */
	private static UserActionList createUserActionList(DOMExplorerDetailSection detailSection, AbstractDOMNode elementNode,
			boolean allowPaste, boolean allowCutAndCopy, boolean allowRenameAndDelete,
			Class... insertableElementClasses) {

		// The order of these checks fixes the menu order: cut, copy, paste, sort, delete,
		// separator, rename.
		UserActionList optionalExtras = new UserActionList();
		if (allowCutAndCopy) {
			optionalExtras.add(new DOMUserActions.CutOrCopyNodeUserAction(detailSection, elementNode, true));
		}
		if (allowRenameAndDelete) {
			// The true/false flag selects cut or copy; copy is tied to the rename-and-delete flag,
			// not to the cut-and-copy flag.
			optionalExtras.add(new DOMUserActions.CutOrCopyNodeUserAction(detailSection, elementNode, false));
		}
		if (allowPaste) {
			optionalExtras.add(new DOMUserActions.PasteUserAction(detailSection, elementNode, insertableElementClasses));
			optionalExtras.add(new DOMUserActions.SortChildrenUserAction(detailSection, elementNode));
		}
		if (allowRenameAndDelete) {
			optionalExtras.add(new DOMUserActions.DeleteNodeUserAction(detailSection, elementNode));
			// Rename always sits after a separator, apart from the other actions.
			optionalExtras.addSeparator();
			optionalExtras.add(new DOMUserActions.RenameUserAction(detailSection, elementNode));
		}

		return optionalExtras;
	}
}
