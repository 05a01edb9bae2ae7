/*
 * Starts an IDE in a temporary directory and finds the status bar's user-mode button by its
 * tooltip. It opens the button's popup and clicks the Experte item, recording the mode before and
 * after. It then closes the window through a closing event and reopens the IDE from the same
 * directory to check that the mode stayed.
 */
package com.calnolio.common.ide.usermode;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.calnolio.common.ide.IDEPanel;
import com.calnolio.common.ide.IDETestStart;
import com.calnolio.lisa.panelwidgets.PanelUserActionListButton;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.nio.file.Path;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Job 6: the user picks "Experte" from the user-mode button in the status bar; the IDE formats in expert mode, and
 * the mode is still set after closing and reopening the IDE.
 */
class UserModeButtonPanelModelTest {

	@TempDir
	Path dir;

	@Test
	void statusBarButtonSwitchesAndKeepsUserMode() throws Exception {
		IDEPanel panel = IDETestStart.start(dir, "Modul1");
		// The array carries values read on the event thread out to the assertions on the test
		// thread.
		Object[] seen = new Object[3];
		SwingUtilities.invokeAndWait(() -> {
			PanelUserActionListButton button = userModeButton(panel);
			seen[0] = panel.getIDEContext().getFormatter().getUserMode();
			button.doClick();
			// The popup opened by the click is taken as the first element of the current menu
			// selection path.
			MenuElement[] path = MenuSelectionManager.defaultManager().getSelectedPath();
			JPopupMenu popup = (JPopupMenu) path[0];
			for (Component item : popup.getComponents()) {
				if (item instanceof JMenuItem && "Experte".equals(((JMenuItem) item).getText())) {
					((JMenuItem) item).doClick();
				}
			}
			seen[1] = panel.getIDEContext().getFormatter().getUserMode();
			Window window = SwingUtilities.getWindowAncestor(panel);
			// A closing event makes the window go through its normal close handling, which the
			// reopen below relies on to find the expert mode.
			window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING));
		});
		assertEquals(UserMode.BEGINNER, seen[0]);
		assertEquals(UserMode.EXPERT, seen[1]);

		IDEPanel reopened = IDETestStart.reopen(dir);
		SwingUtilities.invokeAndWait(() -> seen[2] = reopened.getIDEContext().getFormatter().getUserMode());
		assertEquals(UserMode.EXPERT, seen[2]);
		IDETestStart.close(reopened);
	}

	private static PanelUserActionListButton userModeButton(IDEPanel panel) {
		// The button is found only by its tooltip text; a missing button fails with an
		// AssertionError.
		PanelUserActionListButton button = find(panel, "Benutzermodus");
		if (button == null) {
			throw new AssertionError("kein Knopf 'Benutzermodus'");
		}
		return button;
	}

	/**
	 * The search goes depth-first and returns the first match in component order, or null when no
	 * component in the tree matches.
	 */
	private static PanelUserActionListButton find(Component component, String tooltip) {
		if (component instanceof PanelUserActionListButton && tooltip.equals(((PanelUserActionListButton) component).getToolTipText())) {
			return (PanelUserActionListButton) component;
		}
		if (component instanceof Container) {
			for (Component child : ((Container) component).getComponents()) {
				PanelUserActionListButton found = find(child, tooltip);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
