/*
 * Wraps a tree selection field around a tree of IDE nodes. It accepts a selection only when the
 * last node's class type is in the allowed set and the optional constraint passes; otherwise it
 * reports the hint message. setRoot rebuilds the field model for a new root. bindToPanelModel
 * keeps the selection and one PanelModel key in sync in both directions. Subclasses can add checks
 * in testWithFurtherPredicates, which the validator calls after the built-in checks pass.
 */
package com.calnolio.common.ide.widgets;

import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.NodeLocation;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.selection.SelectionException;
import com.calnolio.lisa.widgets.combobox.DefaultPopupSizeController;
import com.calnolio.lisa.widgets.combobox.DefaultTreeSelectionFieldModel;
import com.calnolio.lisa.widgets.combobox.TreeSelectionField;
import com.calnolio.lisa.widgets.combobox.TreeSelectionFieldModel;
import com.calnolio.lisa.widgets.combobox.TreeSelectionFieldTreePath;
import com.calnolio.lisa.widgets.treetable.DefaultLNTreeTableModel;
import com.calnolio.lisa.widgets.treetable.NodeFormatModel;

import java.util.Collections;
import java.util.Set;
import java.util.function.Predicate;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class IDETreeSelectionField extends TreeSelectionField {

	private final Set<NodeClassType> nodeClassTypes;
	private final UIText hintMessage;
	private final Predicate<IDENode> nodeConstraint;

	public IDETreeSelectionField(IDENode rootNode, Set<NodeClassType> nodeClassTypes, @NotNull UIText hintMessage,
			@Nullable Predicate<IDENode> nodeConstraint, NodeLocation nodeLocation) {

		this.nodeClassTypes = nodeClassTypes;
		this.hintMessage = hintMessage;
		this.nodeConstraint = nodeConstraint;

		// Model and key are null here, so setRoot does not bind. The binding constructors bind
		// afterwards, once the field model exists.
		setRoot(rootNode, null, null, nodeLocation);
		setPopupSizeController(new DefaultPopupSizeController());

	}

	public IDETreeSelectionField(IDENode rootNode, @NotNull PanelModel model, String key, NodeClassType nodeClassType,
			@NotNull UIText hintMessage, @Nullable Predicate<IDENode> nodeConstraint, NodeLocation nodeLocation) {

		this(rootNode, Collections.singleton(nodeClassType), hintMessage, nodeConstraint, nodeLocation);

		bindToPanelModel(model, key);

	}

	public IDETreeSelectionField(IDENode rootNode, @NotNull PanelModel model, String key,
			Set<NodeClassType> nodeClassTypes, @NotNull UIText hintMessage, @Nullable Predicate<IDENode> nodeConstraint,
			NodeLocation nodeLocation) {

		this(rootNode, nodeClassTypes, hintMessage, nodeConstraint, nodeLocation);

		bindToPanelModel(model, key);

	}

	/**
	 * An active field is deactivated while its model is swapped and reactivated afterwards. A null
	 * root installs a placeholder tree with one blank node, no validator and no binding, even when
	 * model and key are given.
	 */
	public final void setRoot(IDENode rootNode, PanelModel model, String key, NodeLocation nodeLocation) {

		boolean activated = isActivated();

		if (activated) {
			deactivate();
		}

		if (rootNode != null) {

			DefaultTreeSelectionFieldModel fieldModel = new DefaultTreeSelectionFieldModel();

			fieldModel.setSelectionValidator(treePath -> {

				// An empty path means nothing is selected, and it is always accepted.
				if (!treePath.isEmpty()) {

					IDENode node = (IDENode) treePath.getTreePath().getLastPathComponent();

					// Since && binds tighter than ||, a node is rejected when its class type is
					// missing from the set, or when a constraint exists and returns false.
					if (!nodeClassTypes.contains(node.getNodeClassType())
							|| nodeConstraint != null && !nodeConstraint.test(node)) {
						throw new SelectionException(hintMessage);
					}

					testWithFurtherPredicates(node);

				}

			});

			NodeTreeTableModel nodeTreeTableModel = new NodeTreeTableModel(rootNode, nodeLocation);

			fieldModel.add(nodeTreeTableModel, nodeTreeTableModel, new NodeFormatModel(), null, UIText.NIL,
					Symbol.NIL, UIText.NIL, true);

			setTreeSelectionFieldModel(fieldModel);

			if (model != null && key != null) {
				bindToPanelModel(model, key);
			}

		} else {
			DefaultLNTreeTableModel dummyModel = new DefaultLNTreeTableModel(new DefaultMutableTreeNode(" "));
			setTreeSelectionFieldModel(
					new DefaultTreeSelectionFieldModel(dummyModel, dummyModel, new NodeFormatModel(), null, false));
		}

		if (activated) {
			activate();
		}

	}

	@Nullable
	public AbstractIDENode getSelectedIDENode() {

		// Returns null when nothing is selected or when the selected object is not an
		// AbstractIDENode.
		TreeSelectionFieldTreePath treePath = getTreeSelectionFieldModel().getSelection();

		if (treePath != null) {
			Object object = getTreeSelectionFieldModel().toObject(treePath);
			if (object instanceof AbstractIDENode) {
				return (AbstractIDENode) object;
			}
		}

		return null;

	}

	/**
	 * The default adds no checks. It runs only for nodes that already passed the class type and
	 * constraint checks, and it rejects a node by throwing SelectionException.
	 */
	protected void testWithFurtherPredicates(IDENode node) throws SelectionException {

	}

	private void bindToPanelModel(@NotNull PanelModel model, String key) {

		// The field model is read at call time, so the binding attaches to whichever model setRoot
		// installed last.
		TreeSelectionFieldModel treeSelectionFieldModel = getTreeSelectionFieldModel();
		// set initial selection:
		treeSelectionFieldModel.setSelection(treeSelectionFieldModel.toTreePath(model.get(key)));

		// Writes the last node of the new path to the key, or null when the selection is cleared.
		treeSelectionFieldModel.addSelectionListener((oldSelection, newSelection) -> {
			TreePath selectedTreePath = newSelection.getTreePath();
			if (selectedTreePath != null) {
				Object lastPathComponent = selectedTreePath.getLastPathComponent();
				model.set(key, lastPathComponent);
			} else {
				model.set(key, null);
			}
		});

		// Changes to the key flow back into the selection through toTreePath, which closes the
		// two-way binding.
		model.getPropertyChangeFacade().addPropertyChangeListener(key, e -> {
			treeSelectionFieldModel.setSelection(treeSelectionFieldModel.toTreePath(e.getNewValue()));
		});

	}

}
