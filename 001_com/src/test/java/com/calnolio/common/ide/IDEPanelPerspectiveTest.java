/*
 * Opens the IDE on a one-module project and checks that the validation perspective is not showing.
 * It then clicks that perspective's "Unten" entry in the "Ansicht" menu and checks that the
 * perspective shows and is visible in the panel. The window is closed with a closing event, and
 * the IDE is reopened on the same folder. The test then checks that the perspective is still
 * visible and that the "Unten" entry is selected. Results are stored in a boolean array on the
 * event thread and asserted afterwards.
 */
package com.calnolio.common.ide;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnolio.common.ide.perspective.IDEPerspective;
import com.calnolio.common.ide.validation.IDEValidationPerspective;
import com.calnolio.lisa.widgets.perspective.PerspectivePaneModel.Location;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.nio.file.Path;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Job 3: in the menu "Ansicht" the user moves the hidden validation perspective to "Unten"; it shows in the window,
 * and after closing and reopening the IDE it is still there.
 */
class IDEPanelPerspectiveTest {

	@TempDir
	Path dir;

	@Test
	void viewMenuPlacesPerspectiveAndLayoutIsKept() throws Exception {
		IDEPanel panel = IDETestStart.start(dir, "Modul1");
		// Slots: hidden before, shown after "Unten", shown after reopening, entry selected after
		// reopening.
		boolean[] shown = new boolean[4];
		SwingUtilities.invokeAndWait(() -> {
			IDEPerspective validation = IDETestStart.perspective(panel, IDEValidationPerspective.class);
			shown[0] = validation.getComponent().isShowing();
			// doClick fires the item's action the way a mouse click does.
			locationItem(panel, validation, Location.BOTTOM).doClick();
			shown[1] = validation.getComponent().isShowing() && panel.isPerspectiveVisible(validation);
			Window window = SwingUtilities.getWindowAncestor(panel);
			// Closing through the event rather than dispose lets the close handling run before the
			// layout is checked again.
			window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING));
		});
		assertFalse(shown[0], "vorher ausgeblendet");
		assertTrue(shown[1], "nach 'Unten' sichtbar");

		// reopen starts from the same project file, and user.home still points at dir, so the
		// saved settings are read again.
		IDEPanel reopened = IDETestStart.reopen(dir);
		SwingUtilities.invokeAndWait(() -> {
			IDEPerspective validation = IDETestStart.perspective(reopened, IDEValidationPerspective.class);
			shown[2] = validation.getComponent().isShowing() && reopened.isPerspectiveVisible(validation);
			// The selected entry shows the menu reflects the restored location, not only the
			// component's position.
			shown[3] = locationItem(reopened, validation, Location.BOTTOM).isSelected();
		});
		assertTrue(shown[2], "nach dem Neustart sichtbar");
		assertTrue(shown[3], "nach dem Neustart 'Unten' gewählt");
		IDETestStart.close(reopened);
	}

	/** Opens the menu "Ansicht" and gives the item that puts {@code perspective} at {@code location}. */
	private static JMenuItem locationItem(IDEPanel panel, IDEPerspective perspective, Location location) {
		// The cast assumes the panel sits in a JFrame; if that frame has no menu bar, the window's
		// components are searched for one.
		JMenuBar menuBar = ((JFrame) SwingUtilities.getWindowAncestor(panel)).getJMenuBar();
		if (menuBar == null) {
			menuBar = IDETestStart.find(SwingUtilities.getWindowAncestor(panel), JMenuBar.class);
		}
		// The loop keeps the last menu titled "Ansicht"; view stays null if none matches.
		JMenu view = null;
		for (int i = 0; i < menuBar.getMenuCount(); i++) {
			if ("Ansicht".equals(menuBar.getMenu(i).getText())) {
				view = menuBar.getMenu(i);
			}
		}
		// Selecting the menu opens it as the user would, so the search below sees the entries of
		// the open menu.
		view.setSelected(true);
		// The submenu is found by the perspective's title and its item by the location's text, so
		// both must match the shown labels exactly.
		String title = perspective.getPerspectiveTitle().toString();
		for (Component entry : view.getMenuComponents()) {
			if (entry instanceof JMenu && title.equals(((JMenu) entry).getText())) {
				for (Component item : ((JMenu) entry).getMenuComponents()) {
					if (item instanceof JMenuItem && location.getText().equals(((JMenuItem) item).getText())) {
						return (JMenuItem) item;
					}
				}
			}
		}
		// Failing with the title and location searched for makes a missing entry show in the test
		// report.
		throw new AssertionError("kein Eintrag " + title + " / " + location.getText());
	}
}
