/*
 * Narrows the inherited schema check to resource selections: the leaf of the selected tree path
 * must be a RepositoryTypeFieldNodeWrapper whose delegate element is a BaseResourceElement or a
 * RepositoryResourceElement. For such an element the superclass's same-schema check runs first.
 * Only after that is a RepositoryResourceElement tested for activation, so a resource from another
 * schema reports the schema error, not the inactive one.
 */
package com.calnolio.common.dom.repository.sections.resource;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.repository.elements.AbstractURIPathSegmentResourceElement;
import com.calnolio.common.dom.repository.elements.resource.BaseResourceElement;
import com.calnolio.common.dom.repository.elements.resource.RepositoryResourceElement;
import com.calnolio.common.dom.repository.util.fieldtypewrapper.RepositoryTypeFieldNode;
import com.calnolio.common.dom.repository.util.fieldtypewrapper.RepositoryTypeFieldNodeWrapper;
import com.calnolio.lisa.selection.SelectionException;
import com.calnolio.lisa.widgets.combobox.TreeSelectionFieldTreePath;

import ln.base_data.i18n.UIText;

/**
 * An extension of the {@link SameSchemaValidator} that accepts only resources, and of those
 * only activated ones; any other selection gets refused.
 */
class ActiveResourceValidator extends SameSchemaValidator {

	ActiveResourceValidator(AbstractDOMNode ownerNode) {
		super(ownerNode);
	}

	@Override
	public void validateSelection(TreeSelectionFieldTreePath selection)
			throws SelectionException {
		
		Object selected = selection.getTreePath().getLastPathComponent();
		if (selected instanceof RepositoryTypeFieldNodeWrapper) {
			RepositoryTypeFieldNode targetNode = ((RepositoryTypeFieldNodeWrapper) selected).getDelegateNode();
			Object selectedElement = targetNode.getDelegateElement();
			// A BaseResourceElement passes with only the schema check, because the activation test
			// below applies to RepositoryResourceElement alone.
			if (selectedElement instanceof BaseResourceElement || selectedElement instanceof RepositoryResourceElement) {
				super.validateSelection(selection);
				if (selectedElement instanceof RepositoryResourceElement) {
					if (!((RepositoryResourceElement) selectedElement).isActivated()) {
						throw new SelectionException(AbstractURIPathSegmentResourceElement.getInactiveErrorMessage((RepositoryResourceElement) selectedElement));
					}
				}
				return;
			}
		}
		// Reached for a leaf that is not a wrapper, and for a wrapper holding any other element
		// type.
		throw new SelectionException(UIText.DE("Bitte wählen Sie eine Ressource!"));
	}

}
