package com.calnolio.common.dom.repository.util.fieldtypewrapper;

import com.calnolio.lisa.selection.SelectionException;
import com.calnolio.lisa.widgets.combobox.DefaultPopupSizeController;
import com.calnolio.lisa.widgets.combobox.DefaultTreeSelectionFieldModel;
import com.calnolio.lisa.widgets.combobox.TreeSelectionField;
import com.calnolio.lisa.widgets.combobox.TreeSelectionFieldTreePath;
import com.calnolio.lisa.widgets.treetable.NodeFormatModel;

/**
 * {@link TreeSelectionField} used for selecting nodes of a {@link RepositoryTypeTreeNode} tree.
 */

public class RepositoryTypeTreeSelectionField extends TreeSelectionField
{
	/**
	 * {@link Validator} can be implemented by the calling method instead of modifying the Selection Field
	 * 
	 */

	public interface Validator
	{
		/**
		 * Validates the current selection in the {@link RepositoryTypeTreeSelectionField}.
		 * 
		 * @param treePath
		 *        the Selection to be validated
		 * @throws SelectionException
		 *         if the validation of the selection failed
		 */
		void validateSelection(TreeSelectionFieldTreePath treePath) throws SelectionException;
	}

	/**
	 * Maps between field-node values and tree paths: values given in are looked up in the view
	 * model, and paths selected come out as their delegate nodes.
	 */
	private final class RepositoryTypeSelectionModel extends DefaultTreeSelectionFieldModel
	{
		private final RepositoryTypeTreeViewModel viewModel;

		private RepositoryTypeSelectionModel(RepositoryTypeTreeViewModel viewModel, final RepositoryTypeTreeSelectionField.Validator validator)
		{
			super(viewModel, viewModel, new NodeFormatModel(), null, true);
			this.viewModel = viewModel;
			// Forces expand-all on the outer field, but the field constructor resets it to false
			// after this model is built.
			RepositoryTypeTreeSelectionField.this.setExpandAllOnPopupShow(true);
			setSelectionValidator((TreeSelectionFieldTreePath treePath) ->
			{
				// An empty path, meaning no selection, is never passed to the validator, and a
				// null validator accepts everything.
				if (validator != null && !treePath.isEmpty())
				{
					validator.validateSelection(treePath);
				}
			});
		}

		@Override
		public TreeSelectionFieldTreePath toTreePath(Object object)
		{
			return super.toTreePath(viewModel.getNodeInTree((RepositoryTypeFieldNode) object));
		}

		@Override
		public Object toObject(TreeSelectionFieldTreePath techTreePath)
		{
			Object result = super.toObject(techTreePath);
			// Folders and other non-wrapper nodes map to null, so only wrapped field nodes can
			// become the field's value.
			result = (result instanceof RepositoryTypeFieldNodeWrapper) ? ((RepositoryTypeFieldNodeWrapper) result).getDelegateNode() : null;
			return result;
		}
	}

	public RepositoryTypeTreeSelectionField(RepositoryTypeTreeNode rootElement, RepositoryTypeTreeSelectionField.Validator repositoryTypeValidator)
	{
		super();
		setPopupSizeController(new DefaultPopupSizeController());
		setTreeSelectionFieldModel(new RepositoryTypeSelectionModel(new RepositoryTypeTreeViewModel(rootElement), repositoryTypeValidator));
		// Set after the model, overriding the true set in its constructor; callers such as
		// createAllSubResourcesSelectionField turn it on again afterwards.
		setExpandAllOnPopupShow(false);
	}
}
