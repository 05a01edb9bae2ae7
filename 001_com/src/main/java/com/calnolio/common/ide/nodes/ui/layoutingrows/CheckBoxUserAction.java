package com.calnolio.common.ide.nodes.ui.layoutingrows;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.action.PropertyChangeAction;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.lisa.useraction.AbstractUserAction;

import java.awt.event.ActionEvent;

import ln.base_data.Data;
import ln.base_util.Util;

import org.jetbrains.annotations.NotNull;

/**
 * A user action representing a check box menu item that is selected if a property of a node
 * has the on value and is used to toggle between on and off values.
 */
public class CheckBoxUserAction extends AbstractUserAction {

	/**
	 * The node.
	 */
	private final IDENode node;

	/**
	 * The property key.
	 */
	private final String propertyName;

	/**
	 * The current property value.
	 */
	private final Object currentValue;

	/**
	 * The on value.
	 */
	private final Object onValue;

	/**
	 * The off value.
	 */
	private final Object offValue;

	/**
	 * Creates a new Checkbox user action.
	 *
	 * @param    ideContext
	 *            the IDE context.
	 * @param    name
	 *            the user action name.
	 * @param    node
	 *            the node.
	 * @param    propertyName
	 *            name of the property used for toggling.
	 * @param    onValue
	 *            the on value which the property should have when selection is checked.
	 * @param    offValue
	 *            the off value which the property should have when selection is unchecked.
	 */
	public CheckBoxUserAction(IDEContext ideContext, @NotNull Data name, IDENode node, String propertyName,
	        Object onValue,
	        Object offValue) {
		super(ideContext, name);
		this.node = node;
		this.propertyName = propertyName;
		this.onValue = onValue;
		this.offValue = offValue;

		// The selected state is computed once, at construction. The action reflects the value at
		// the time the menu is built and is meant to be rebuilt afterwards.
		setCheckBox(true);
		currentValue =
		        IDENodeEditController.getPropertyChangeOperation(propertyName).getValue(ideContext, node);
		setSelected(Util.equals(onValue, currentValue));
	}

	protected void execute(ActionEvent event) {
		IDEContext ideContext = (IDEContext) getUIContext();

		// Toggling compares against the value captured at construction. If the property is on, it
		// is set to the off value; anything else, including null, becomes on.
		if (Util.equals(currentValue, onValue)) {
			ideContext.getActionHandler().executeAction(ideContext,
			        new PropertyChangeAction(ideContext, node, propertyName, offValue));
		} else {
			ideContext.getActionHandler().executeAction(ideContext,
			        new PropertyChangeAction(ideContext, node, propertyName, onValue));
		}
	}
}
