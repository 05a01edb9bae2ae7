package com.calnolio.common.dom.base.detailpanel;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.section.DefaultDomNodeTreeCellRenderer;
import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.selection.SelectionException;
import com.calnolio.lisa.widgets.combobox.DefaultPopupSizeController;
import com.calnolio.lisa.widgets.combobox.DefaultTreeSelectionFieldModel;
import com.calnolio.lisa.widgets.combobox.TreeSelectionField;
import com.calnolio.lisa.widgets.combobox.TreeSelectionFieldTreePath;
import com.calnolio.lisa.widgets.treetable.AbstractLNTreeTableViewModel;
import com.calnolio.lisa.widgets.treetable.NodeFormatModel;

import javax.swing.tree.TreePath;

import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;

import org.jetbrains.annotations.Nullable;

/**
 * Selection field for picking a DOM node out of one or more DOM trees. The field shows the trees
 * in its popup; a {@link Validator} decides which nodes may be selected.
 * <p>
 * Bound to a panel model and key, the selected node is written to (and read from) the model, and
 * the field is activated right away; the owner calls {@link #deactivate()} when the panel is
 * disposed. Built with {@link #createCellEditor}, the field is not bound and serves as cell
 * editor in list editors and tables.
 */
@SuppressWarnings("squid:MaximumInheritanceDepth")
public class DOMTreeSelectionField extends TreeSelectionField {

	private static final long serialVersionUID = 4712035298144137021L;

	/**
	 * Decides whether a path chosen in the field may become the selection.
	 */
	public interface Validator {

		/**
		 * Called only for a non-empty path.
		 *
		 * @throws SelectionException with the message shown to the user if the path may not be
		 *         selected
		 */
		void validateSelection(TreeSelectionFieldTreePath treePath) throws SelectionException;

		/**
		 * Whether the selection may be cleared.
		 */
		boolean isEmptySelectionAllowed();
	}

	/**
	 * Base for validators that do not allow an empty selection.
	 */
	public abstract static class AbstractValidator implements Validator {

		@Override
		public boolean isEmptySelectionAllowed() {
			return false;
		}
	}

	/**
	 * Runs the validator on every selection: a non-empty path is handed to it, an empty one is
	 * refused unless the validator allows an empty selection. Without validator everything is
	 * accepted.
	 */
	private static final class DOMTreeSelectionFieldModel extends DefaultTreeSelectionFieldModel {

		private DOMTreeSelectionFieldModel(@Nullable final Validator validator) {
			super(false);
			initValidator(validator);
		}

		private DOMTreeSelectionFieldModel(final AbstractLNTreeTableViewModel treeModel, @Nullable final Validator validator, final boolean rootVisible) {
			super(treeModel, treeModel, new NodeFormatModel(), null, rootVisible);
			initValidator(validator);
		}

		private void initValidator(@Nullable final Validator validator) {
			setSelectionValidator(treePath -> {
				if(validator == null) {
					return;
				}
				if(!treePath.isEmpty()) {
					validator.validateSelection(treePath);
				} else if(!validator.isEmptySelectionAllowed()) {
					throw new SelectionException(UIText.DE("Bitte treffen Sie eine Auswahl!"));
				}
			});
		}
	}

	private final DOMTreeSelectionFieldModel selectionModel;

	/**
	 * Field bound to key of model, showing the tree below root.
	 *
	 * @param rootVisible whether root itself is shown (and selectable) or only its children
	 */
	public DOMTreeSelectionField(final AbstractDOMNode root, final PanelModel model, final String key, @Nullable final Validator validator, final boolean rootVisible) {
		this(new DOMTreeSelectionFieldModel(new DOMTreeTableModel(root), validator, rootVisible), model, key);
	}

	/**
	 * Field bound to key of model, showing the trees below the given roots one after another.
	 */
	public DOMTreeSelectionField(final PanelModel model, final String key, @Nullable final Validator validator, final AbstractDOMNode... roots) {
		this(createModel(validator, roots), model, key);
	}

	private DOMTreeSelectionField(final DOMTreeSelectionFieldModel selectionModel, @Nullable final PanelModel model, @Nullable final String key) {
		this.selectionModel = selectionModel;
		if(model != null) {
			selectionModel.setObjectSelectionDelegate(model, key);
		}
		setTreeSelectionFieldModel(selectionModel);
		setPopupSizeController(new DefaultPopupSizeController());
		setRenderer(new DefaultDomNodeTreeCellRenderer());
		if(model != null) {
			// A bound field follows its model from the start; the owner deactivates it.
			activate();
		}
	}

	private static DOMTreeSelectionFieldModel createModel(@Nullable final Validator validator, final AbstractDOMNode... roots) {
		if(roots.length == 1) {
			return new DOMTreeSelectionFieldModel(new DOMTreeTableModel(roots[0]), validator, true);
		}
		DOMTreeSelectionFieldModel selectionModel = new DOMTreeSelectionFieldModel(validator);
		for(AbstractDOMNode root : roots) {
			// Null roots (e.g. a root folder a document does not have) are left out.
			if(root != null) {
				DOMTreeTableModel treeModel = new DOMTreeTableModel(root);
				selectionModel.add(treeModel, treeModel, new NodeFormatModel(), null, UIText.NIL, Symbol.NIL, UIText.NIL, true);
			}
		}
		return selectionModel;
	}

	/**
	 * Cell editor showing the tree below root, root included.
	 */
	public static DOMTreeSelectionField createCellEditor(final AbstractDOMNode root, @Nullable final Validator validator) {
		return createCellEditor(root, validator, true);
	}

	/**
	 * Cell editor showing the tree below root.
	 *
	 * @param rootVisible whether root itself is shown (and selectable) or only its children
	 */
	public static DOMTreeSelectionField createCellEditor(final AbstractDOMNode root, @Nullable final Validator validator, final boolean rootVisible) {
		return createCellEditor(new DOMTreeTableModel(root), validator, rootVisible);
	}

	/**
	 * Cell editor showing the trees below the given roots one after another.
	 */
	public static DOMTreeSelectionField createCellEditor(@Nullable final Validator validator, final AbstractDOMNode... roots) {
		return new DOMTreeSelectionField(createModel(validator, roots), null, null);
	}

	/**
	 * Cell editor over a tree model of its own (e.g. a filtered DOM tree), root included.
	 */
	public static DOMTreeSelectionField createCellEditor(final AbstractLNTreeTableViewModel treeModel, @Nullable final Validator validator) {
		return createCellEditor(treeModel, validator, true);
	}

	/**
	 * Cell editor over a tree model of its own, whose nodes need not be DOM nodes.
	 *
	 * @param rootVisible whether the model's root is shown (and selectable) or only its children
	 */
	public static DOMTreeSelectionField createCellEditor(final AbstractLNTreeTableViewModel treeModel, @Nullable final Validator validator, final boolean rootVisible) {
		return new DOMTreeSelectionField(new DOMTreeSelectionFieldModel(treeModel, validator, rootVisible), null, null);
	}

	/**
	 * The DOM node at the end of the selected path, or null if nothing (or something other than a
	 * DOM node) is selected.
	 */
	@Nullable
	public AbstractDOMNode getSelectedDOMNode() {
		TreeSelectionFieldTreePath selection = selectionModel.getSelection();
		if(selection == null || selection.isEmpty()) {
			return null;
		}
		TreePath treePath = selection.getTreePath();
		Object node = treePath != null ? treePath.getLastPathComponent() : null;
		return node instanceof AbstractDOMNode ? (AbstractDOMNode) node : null;
	}
}
