/*
 * Explorer command that deletes the selected IDE nodes. The menu text changes with the size of the
 * selection. The enabled state is recomputed on every selection change from the panel's current
 * selection. Execution wraps the nodes in a DeleteNodesAction and submits it to the context's
 * action handler, but only while the explorer perspective has focus.
 */
package com.calnolio.common.ide.action.useractions;

import static ln.base_data.i18n.UIText.DE;
import static ln.base_data.i18n.UIText.iif;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.action.AbstractExplorerIDEActionListener;
import com.calnolio.common.ide.action.DeleteNodesAction;
import com.calnolio.common.ide.action.IDEAction;
import com.calnolio.common.ide.nodes.util.IDENodeHelper;
import com.calnolio.common.ide.perspective.IDEExplorerPerspective;
import com.calnolio.lisa.widgets.LNKeyStroke;

import java.util.Collections;
import java.util.List;

import ln.base_binding.ObservableValue;
import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The Class DeleteElementAction is an explorer action deleting all selected
 * {@link IDENode}s.
 */
public class DeleteElementAction extends AbstractExplorerIDEActionListener {
	/** the action key */
	public static final String ACTION_KEY = "ACTION_DELETE_ELEMENT";

	/**
	 * Constructor.
	 * 
	 * @param context
	 *            The context in which this action works.
	 */
	public DeleteElementAction(IDEContext context) {
		super(context, ACTION_KEY, Symbol.DELETE_16);
	}

	@NotNull
	@Override
	public UIText getShortDescription() {
		return DE("Löschen");
	}

	@Override
	public UIText getLongDescription() {
		return DE("Löscht das markierte Element.");
	}

	@NotNull
	@Override
	public List<LNKeyStroke> getDefaultAccelerators() {
		return Collections.singletonList(LNKeyStroke.DELETE_SELECTION);
	}

	@Override
	protected Data getMenuItemText() {
		List<? extends IDENode> nodes = getIDEContext().getIDEPanel().
				propSelectedNodes().get();
		// A null list or exactly one node yields the plain label; otherwise the count is filled
		// in, so three nodes give the plural text with 3 and an empty list gives it with 0.
		return iif(nodes == null || nodes.size() == 1)
				.thenDE("Löschen").otherwise("%1 Elemente löschen").
				param("%1", nodes == null ? 0 : nodes.size()).build();
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void executeAction(List<? extends IDENode> nodes) {
		IDEContext context = getIDEContext();

		// When another perspective has focus nothing happens, even though the action may be
		// enabled.
		if (context.getIDEPanel().getCurrentFocusPerspective() instanceof IDEExplorerPerspective) {
			// The raw List cast passes the wildcard-typed list to the constructor, which is why
			// the method suppresses unchecked warnings; the true flag is passed as given.
			IDEAction action = new DeleteNodesAction((List) nodes, true);
			context.getActionHandler().executeAction(context, action);
		}
	}

	@Override
	protected void update(ObservableValue<List<? extends IDENode>> observable, @Nullable List<? extends IDENode> oldValue,
			@Nullable List<? extends IDENode> newValue) {
		// Runs on each selection change: the components are refreshed first, then enablement is
		// recomputed below.
		updateComponents();

		// This reads the panel's current selection instead of newValue; it may be null.
		List<? extends IDENode> selectedNodes = getIDEContext().getIDEPanel().propSelectedNodes().get();
		// Enabled only for a non-empty selection that the helper allows to delete and that
		// listDoesNotContainRelatives accepts.
		setEnabled(selectedNodes != null && !selectedNodes.isEmpty() && IDENodeHelper.canDelete(getIDEContext(), selectedNodes)
				&& IDENodeHelper.listDoesNotContainRelatives(selectedNodes));
	}

}
