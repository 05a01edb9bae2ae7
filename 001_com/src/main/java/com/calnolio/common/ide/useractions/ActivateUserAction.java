/*
 * Checkbox explorer action that toggles activation of the selected nodes. Both visibility and the
 * enabled state require every selected node to be writable and an ActivatableIDENode. The checkbox
 * is checked when all selected nodes are active, and executing sets them all to the opposite state
 * through an ActivateAction passed to the context's action handler.
 */
package com.calnolio.common.ide.useractions;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.action.AbstractExplorerIDEActionListener;
import com.calnolio.common.ide.action.ActivateAction;
import com.calnolio.common.ide.nodes.interfaces.ActivatableIDENode;
import com.calnolio.lisa.useraction.UserAction;
import com.calnolio.lisa.widgets.LNKeyStroke;

import java.util.Collections;
import java.util.List;

import ln.base_binding.ObservableValue;
import ln.base_data.Data;
import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ActivateUserAction extends AbstractExplorerIDEActionListener {

	public final static String ACTION_KEY = "ACTION_TOGGLE_ACTIVATION";


	/*
	 * constructor
	 */

	public ActivateUserAction(IDEContext ideContext) {
		super(ideContext, ACTION_KEY);
	}

	/*
	 * AbstractExplorerIDEActionListener
	 */
	
	@Override
	@NotNull
	public UIText getShortDescription() {
		return UIText.DE("Element aktivieren");
	}

	@Override
	public UIText getLongDescription() {
		return UIText.DE("Aktiviert das gewählte Element.");
	}

	@NotNull
	@Override
	public List<LNKeyStroke> getDefaultAccelerators() {
		return Collections.singletonList(LNKeyStroke.ACTIVATE);
	}

	
	/*
	 * AbstractUIActionListener
	 */

	@Override
	public UserAction createUserAction() {
		var userAction = super.createUserAction();
		// The checked state is fixed when the user action is created; update below changes only
		// the enabled state.
		userAction.setCheckBox(true);
		userAction.setSelected(allSelectedActive()); // -> den checkbox geklickten Status der Action anpassen.
		return userAction;
	}

	/*
	 * AbstractIDEActionListener
	 */

	@Override
	protected void executeAction(List<? extends IDENode> selectedNodes) {
		IDEContext context = getIDEContext();
		// The flag comes from the panel's current selection, while the nodes acted on are those
		// passed in.
		var flag = !allSelectedActive();
		var action = new ActivateAction(
				selectedNodes,
				flag);
		context.getActionHandler().executeAction(context, action);
	}

	/*
	 * AbstractExplorerIDEActionListener
	 */

	@Override
	protected Data getMenuItemText() {
		return UIText.DE("Aktiviert");
	}

	/*
	 * visible and enabled only if all selected nodes are writable ActivatableIDENodes
	 */
	@Override
	protected boolean isUserActionVisible() {
		// Re-evaluated from the panel selection each time visibility is asked.
		return allSelectedWritable();
	}
	@Override
	protected void update(ObservableValue<List<? extends IDENode>> dataSource, @Nullable List<? extends IDENode> oldValue, @Nullable List<? extends IDENode> newValue) {
		// Ignores the passed values and re-reads the selection from the panel.
		setEnabled(allSelectedWritable());
	}

	/*
	 * utilities
	 */

	private boolean allSelectedWritable() {
		IDEContext context = getIDEContext();
		var selection = context.getIDEPanel().propSelectedNodes().get();
		// A null selection gives false, but an empty one gives true because allMatch on an empty
		// stream is true.
		return (selection != null && selection.stream().allMatch(n->n.isWritable(context)&&(n instanceof ActivatableIDENode))); 
	}

	//Wenn jeder aktiviert ist -> alles deaktivieren.
	//Wenn einer der Node deaktiviert ist -> Alles aktivieren.
	private boolean allSelectedActive() {
		var selection = getIDEContext().getIDEPanel().propSelectedNodes().get();
		// An empty selection also counts as all active, which makes executeAction pass false.
		return (selection != null && selection.stream().allMatch(n->(n instanceof ActivatableIDENode)&&((ActivatableIDENode)n).getActivationFlag().booleanValue()));
	}
}
