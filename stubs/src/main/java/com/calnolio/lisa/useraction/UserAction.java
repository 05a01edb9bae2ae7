package com.calnolio.lisa.useraction;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JMenuItem;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.useraction.UserAction}.
 * <p>
 * What menus and toolbars need of a user action ({@link AbstractUserAction} is the implementation).
 */
public interface UserAction extends Action {

	/** @return a toolbar button that triggers the action */
	AbstractButton createToolbarButton();

	/** Makes the action a toggle shown as check box. */
	void setCheckBox(boolean checkBox);

	void setSelected(boolean selected);

	/** @return whether the action's components are shown */
	boolean isVisible();

	/** @return a menu item that triggers the action */
	JMenuItem createMenuItem();

	boolean isSelected();
}
