/*
 * Accepts a selection whose tree-path leaf is a RepositoryTypeFieldNodeWrapper, unless its
 * delegate element is a ServiceElement or an EnumElement; every other element type passes the type
 * check. An inactive RepositoryResourceElement is refused next, and the inherited same-schema
 * check runs last. A type or activation error therefore wins over a schema mismatch.
 */
package com.calnolio.common.dom.repository.sections.resource;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.repository.elements.AbstractURIPathSegmentResourceElement;
import com.calnolio.common.dom.repository.elements.EnumElement;
import com.calnolio.common.dom.repository.elements.resource.RepositoryResourceElement;
import com.calnolio.common.dom.repository.elements.resource.ServiceElement;
import com.calnolio.common.dom.repository.util.fieldtypewrapper.RepositoryTypeFieldNodeWrapper;
import com.calnolio.lisa.selection.SelectionException;
import com.calnolio.lisa.widgets.combobox.TreeSelectionFieldTreePath;

import ln.base_data.i18n.UIText;

class DataTypeOrResourceValidator extends SameSchemaValidator {

	DataTypeOrResourceValidator(AbstractDOMNode ownerNode) {
		super(ownerNode);
	}

	@Override
	public void validateSelection(TreeSelectionFieldTreePath selection)
			throws SelectionException {
		Object selected = selection.getTreePath().getLastPathComponent();
		// Short-circuit evaluation means the wrapper casts in the later operands run only after
		// the first instanceof test has succeeded.
		if (!(selected instanceof RepositoryTypeFieldNodeWrapper) 
				|| ((RepositoryTypeFieldNodeWrapper) selected).getDelegateNode().getDelegateElement() instanceof ServiceElement
				|| ((RepositoryTypeFieldNodeWrapper) selected).getDelegateNode().getDelegateElement() instanceof EnumElement) {
			throw new SelectionException(UIText.DE("Bitte wählen Sie einen Datentyp, eine Ressource oder eine Datenstruktur!"));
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
		
		// Reached only once both the type check and the activation check have passed.
		super.validateSelection(selection);
	}

}
