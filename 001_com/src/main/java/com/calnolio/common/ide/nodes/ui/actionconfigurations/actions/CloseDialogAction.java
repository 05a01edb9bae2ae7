/*
 * Closes the window that holds the control which fired the action. A dialog is cancelled, a frame
 * delegate is closed, and any other kind of window stays open.
 */
package com.calnolio.common.ide.nodes.ui.actionconfigurations.actions;

import com.calnolio.common.ide.nodes.ui.actionconfigurations.CloseDialogActionConfiguration;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import ln.ui_x.XComponent;
import ln.ui_x.XWindow;
import ln.ui_x.dialog.XDialog;
import ln.ui_x.frame.XFrameDelegate;

import calnolio.api.dashboard.context.DashboardContext;

public class CloseDialogAction extends ConfigurableDashboardAction<CloseDialogActionConfiguration> {

	public CloseDialogAction(CloseDialogActionConfiguration configuration, DashboardContext context) {
		super(configuration, context);
	}

	@Override
	protected void performAction(ActionEvent e) {

		// The event source is cast to JComponent, so a source that is not a JComponent throws
		// ClassCastException here.
		Component component = (JComponent) e.getSource();
		// A popup menu item does not sit in the window itself, so the component that opened the
		// popup is used instead. This expects the item's parent to be a JPopupMenu.
		if (component instanceof JMenuItem) {
			component = ((JPopupMenu) component.getParent()).getInvoker();
		}

		// This is checked only when assertions are enabled. Otherwise a non-XComponent fails at
		// the cast below.
		assert (component instanceof XComponent);

		XWindow xWindow = ((XComponent) component).getXWindow();
		if (xWindow instanceof XDialog) {
			((XDialog) xWindow).cancel();
		} else if (xWindow instanceof XFrameDelegate) {
			xWindow.close();
		}
	}
}
