/*
 * Checks that typing a text that is not a URL into the help-link dialog and pressing OK brings up
 * the panel's format warning. A Swing timer acts as the user: every 100 ms it looks at the showing
 * dialogs. In the one with an empty URL field it enters text and clicks OK. When a warning option
 * pane shows, it records the message, closes the pane and stops. The test thread waits for that
 * message and compares it.
 */
package com.calnolio.common.ide.widgets;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.calnolio.common.ide.IDETestProject;
import com.calnolio.common.ide.IDETestStart;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.mainclasses.HelpConfiguration;
import com.calnolio.common.ide.nodes.structure.ModuleNode;
import com.calnolio.common.ide.sections.DefaultIDEDPSectionModel;
import com.calnolio.lisa.widgets.field.StringField;

import java.awt.Window;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A help link edited to a text that is no URL ("Bearbeiten", OK) is answered with the panel's warning.
 */
class IDEURLPanelTest {

	@TempDir
	Path dir;

	@Test
	void malformedUrlIsWarnedAbout() throws Exception {
		System.setProperty("user.home", dir.toString());
		IDETestProject ide = IDETestProject.start();
		ModuleNode module = ide.create(ide.root(), IDENodeMetaInfo.NODE_ID_MODULE_NODE, "Modul");
		DefaultIDEDPSectionModel model = new DefaultIDEDPSectionModel(ide.ctx,
				ide.create(module, IDENodeMetaInfo.NODE_ID_SCRIPT_MAIN_CLASS, "Programm"));
		List<Object> warnings = new ArrayList<>();
		SwingUtilities.invokeAndWait(() -> {
			// Started before "Bearbeiten" is clicked, because that click may open a modal dialog
			// and not return until it closes; the timer's ticks still run on the event thread
			// meanwhile.
			Timer user = new Timer(100, null);
			user.addActionListener(e -> {
				for (Window window : Window.getWindows()) {
					boolean dialog = window instanceof JDialog && window.isShowing();
					JOptionPane warning = dialog ? IDETestStart.find(window, JOptionPane.class) : null;
					StringField urlField = dialog ? IDETestStart.find(window, StringField.class) : null;
					if (warning != null) {
						user.stop();
						warnings.add(warning.getMessage());
						window.dispose();
					} else if (urlField != null && urlField.getText().isEmpty()) {
						urlField.setText("keine Adresse");
						// later, so that this timer sees the warning the click shows
						IDETestStart.all(window, JButton.class).stream().filter(button -> "OK".equals(button.getText()))
								.forEach(button -> SwingUtilities.invokeLater(button::doClick));
					}
				}
			});
			user.start();
			IDEURLPanel panel = new IDEURLPanel(ide.ctx, model, HelpConfiguration.PROPERTY_HELP_LOCATION);
			IDETestStart.all(panel, JButton.class).stream().filter(link -> "Bearbeiten".equals(link.getText())).forEach(JButton::doClick);
		});
		// Waits at most 50 × 100 ms = 5 s for the timer to record a warning.
		for (int i = 0; i < 50 && warnings.isEmpty(); i++) {
			Thread.sleep(100);
		}
		assertEquals(List.of("Die URL hat ein ungültiges Format!"), warnings);
		ide.close();
	}
}
