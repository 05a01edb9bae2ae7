package com.calnolio.common.dom.repository.sections.resource;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.repository.elements.root.IMDBSchemaElement;
import com.calnolio.common.dom.repository.util.URIUtil;
import com.calnolio.common.dom.repository.util.fieldtypewrapper.RepositoryDefinedFieldNode;
import com.calnolio.common.dom.repository.util.fieldtypewrapper.RepositoryTypeFieldNode;
import com.calnolio.common.dom.repository.util.fieldtypewrapper.RepositoryTypeFieldNodeWrapper;
import com.calnolio.common.dom.repository.util.fieldtypewrapper.RepositoryTypeTreeSelectionField;
import com.calnolio.lisa.selection.SelectionException;
import com.calnolio.lisa.widgets.combobox.TreeSelectionFieldTreePath;

import ln.base_data.i18n.UIText;

import calnolio.api.rest.contract.ResourceDefinitionRoot;

/**
 * A validator for {@link RepositoryTypeTreeSelectionField} that checks if the selected source
 * has the same IMDB schema as the owner node of the target.
 */
class SameSchemaValidator implements RepositoryTypeTreeSelectionField.Validator {

	private final ResourceDefinitionRoot schema;
	
	/**
	 * Constructs a validator for the given owner node of target.
	 * @param ownerNode the owner node of the target.
	 */
	SameSchemaValidator(AbstractDOMNode ownerNode) {
		// Resolved once at construction; null when the owner node has no IMDB schema ancestor,
		// which later disables the check.
		this.schema = URIUtil.getIMDBSchemaElementAncestor(ownerNode);
	}

	/**
	 * Subclasses run their own type checks and call this as the last step, so the schema rule
	 * holds for each of them.
	 */
	@Override
	public void validateSelection(TreeSelectionFieldTreePath selection)
			throws SelectionException {
		
		Object selected = selection.getTreePath().getLastPathComponent();
		
		if(selected instanceof RepositoryTypeFieldNodeWrapper) {
			RepositoryTypeFieldNode targetNode = ((RepositoryTypeFieldNodeWrapper) selected).getDelegateNode();
			if (targetNode instanceof RepositoryDefinedFieldNode) {
				IMDBSchemaElement selectedSchema = URIUtil.getIMDBSchemaElementAncestor(((RepositoryDefinedFieldNode) targetNode).getDelegateElement());
				
				// Only selections that wrap a defined field node reach this point; any other
				// selection passes without a check.
				if (schema == null || selectedSchema == null) {
					// no schema known on one side: nothing to compare
					return;
				}
				// Equality of the two schema elements decides the result; an unequal pair always
				// rejects the selection.
				if (!schema.equals(selectedSchema)) {
					throw new SelectionException(UIText.DE("Ressourcen und Services müssen aus dem gleichen IMDB-Schema sein!"));
				}
			}
		}
	}

}
