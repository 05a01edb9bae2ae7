/*
 * Accepts a selection only when the tree-path leaf is a RepositoryTypeFieldNodeWrapper whose
 * delegate element is a DataType, RepositoryResourceElement or BaseResourceElement. Everything
 * else gets the refusal message. An inactive RepositoryResourceElement is then refused with its
 * own message, and the inherited same-schema check runs last. Unlike DataTypeOrResourceValidator,
 * which lists exclusions, this lists the allowed types, so any new element type is refused here by
 * default.
 */
package com.calnolio.common.dom.repository.sections.resource;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.repository.elements.AbstractURIPathSegmentResourceElement;
import com.calnolio.common.dom.repository.elements.resource.BaseResourceElement;
import com.calnolio.common.dom.repository.elements.resource.RepositoryResourceElement;
import com.calnolio.common.dom.repository.util.fieldtypewrapper.RepositoryTypeFieldNodeWrapper;
import com.calnolio.lisa.selection.SelectionException;
import com.calnolio.lisa.widgets.combobox.TreeSelectionFieldTreePath;

import ln.base_data.DataType;
import ln.base_data.i18n.UIText;

class InterfaceOrResourceValidator extends SameSchemaValidator {

	InterfaceOrResourceValidator(AbstractDOMNode ownerNode) {
		super(ownerNode);
	}

	@Override
	public void validateSelection(TreeSelectionFieldTreePath selection)
			throws SelectionException {
		Object selected = selection.getTreePath().getLastPathComponent();
		
		// The negation covers the whole disjunction: it throws when the leaf is not a wrapper, or
		// when its element matches none of the three types.
		if (!(selected instanceof RepositoryTypeFieldNodeWrapper) 
				|| !(((RepositoryTypeFieldNodeWrapper) selected).getDelegateNode().getDelegateElement() instanceof DataType
						|| ((RepositoryTypeFieldNodeWrapper) selected).getDelegateNode().getDelegateElement() instanceof RepositoryResourceElement
						|| ((RepositoryTypeFieldNodeWrapper) selected).getDelegateNode().getDelegateElement() instanceof BaseResourceElement)) {
			throw new SelectionException(UIText.DE("Bitte wählen Sie einen Datentyp, eine Ressource oder ein Interface!"));
		}
		// exclude case of inactive resource
		Object delegateElement = ((RepositoryTypeFieldNodeWrapper) selected).getDelegateNode().getDelegateElement();
		if(delegateElement instanceof RepositoryResourceElement 
				&& !((RepositoryResourceElement) delegateElement).isActivated()) {
			throw new SelectionException(
					AbstractURIPathSegmentResourceElement.getInactiveErrorMessage(
							(RepositoryResourceElement) delegateElement
					));
		}
			
		super.validateSelection(selection);
	}

}
