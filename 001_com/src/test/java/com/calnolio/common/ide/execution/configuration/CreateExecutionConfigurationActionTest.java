/*
 * Drives the run-configuration dialogs of a running IDE and checks that what the user does there
 * is stored and survives a restart. The triggering call can wait on an open dialog, so each test
 * first starts a Swing timer that polls the open windows on the event thread. When the timer finds
 * the dialog it fills it in, presses a button and stops itself. Values are captured inside
 * invokeAndWait, the IDE window is closed with a closing event, and the results are asserted
 * outside. The project is then reopened from the same directory to check what was kept. The last
 * test reads a stored property map directly, without the IDE.
 */
package com.calnolio.common.ide.execution.configuration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnolio.common.ide.IDEPanel;
import com.calnolio.common.ide.IDETestStart;
import com.calnolio.common.ide.models.ModelManager;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.mainclasses.ScriptMainClass;
import com.calnolio.common.ide.nodes.structure.CheckoutNode;
import com.calnolio.common.ide.nodes.structure.IDERootNode;
import com.calnolio.common.ide.nodes.structure.ModuleNode;
import com.calnolio.common.ide.perspective.console.ChooseMainExecutionConfigurationAction;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import ln.base_data.Data;
import ln.base_data.collection.ReadableDataMap;
import ln.base_data.other.Bool;
import ln.base_data.text.Identifier;
import ln.base_data.text.Name;
import ln.base_data.text.Text;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Job 28: with a program selected the user runs "Ausführungskonfiguration anlegen" and confirms the dialog with
 * "OK" (the dialog fits the screen); the project holds the new run configuration, it is the selected one, and both are
 * kept after closing and reopening the IDE.
 */
class CreateExecutionConfigurationActionTest {

	/**
	 * Holds the project the IDE saves on closing and that IDETestStart.reopen reads back.
	 */
	@TempDir
	Path dir;

	@Test
	void createdConfigurationIsStoredSelectedAndKept() throws Exception {
		IDEPanel panel = startWithProgram();

		// Lambdas cannot assign locals, so results go into slots: 0 is the list size, 1 the first
		// ID, 2 the model's selected item and 3 the first configuration.
		Object[] seen = new Object[4];
		// Bounds of the confirmed dialog, recorded for the screen-fit assertion.
		Rectangle[] dialog = new Rectangle[1];
		SwingUtilities.invokeAndWait(() -> {
			panel.propCurrentNode().set(IDETestStart.node(panel, "Programm"));
			// Created with no listener so that the listener added next can refer to confirm and
			// stop it; it checks the open windows every 100 ms.
			Timer confirm = new Timer(100, null);
			confirm.addActionListener(e -> {
				for (Window window : Window.getWindows()) {
					if (window instanceof JDialog && window.isShowing()) {
						// Stopped before clicking so OK is pressed only once, even if the timer
						// would fire again while the click is handled.
						confirm.stop();
						dialog[0] = window.getBounds();
						find((JDialog) window, "OK").doClick();
					}
				}
			});
			confirm.start();
			// Runs the action through the accelerator manager under its action key, the same way a
			// keyboard shortcut would.
			panel.getIDEContext().getAcceleratorManager().getActionListener(CreateExecutionConfigurationAction.ACTION_KEY)
					.actionPerformed(new ActionEvent(panel, ActionEvent.ACTION_PERFORMED, CreateExecutionConfigurationAction.ACTION_KEY));
			List<IDEExecutionConfiguration> list = ((IDERootNode) panel.propRootNode().get()).getExecutionConfigurationContainer()
					.getExecutionConfigurationList();
			seen[0] = list.size();
			// The null guard keeps an empty list from throwing here, so the size assertion below
			// reports the real failure.
			seen[1] = list.isEmpty() ? null : list.get(0).getID();
			seen[2] = panel.getIDEContext().getModelManager().getExecutionConfigurationModel().getSelectedItem();
			seen[3] = list.isEmpty() ? null : list.get(0);
			Window window = SwingUtilities.getWindowAncestor(panel);
			// Closes the IDE as the user would; the reopen below relies on what this close leaves
			// in dir.
			window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING));
		});
		assertEquals(1, seen[0]);
		// Checked by identity: the model must select the very object added to the list.
		assertSame(seen[3], seen[2], "die neue Konfiguration ist gewählt");
		// the dialog, whose content wants more, fits the screen with its OK button
		assertTrue(GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds().contains(dialog[0]), "Dialog " + dialog[0]);

		IDEPanel reopened = IDETestStart.reopen(dir);
		SwingUtilities.invokeAndWait(() -> {
			List<IDEExecutionConfiguration> list = ((IDERootNode) reopened.propRootNode().get()).getExecutionConfigurationContainer()
					.getExecutionConfigurationList();
			seen[0] = list.size();
			// Compared by ID, because the reopened IDE holds new objects that are never the same
			// instances as before.
			seen[2] = ((IDEExecutionConfiguration) reopened.getIDEContext().getModelManager().getExecutionConfigurationModel()
					.getSelectedItem()).getID();
		});
		assertEquals(1, seen[0]);
		assertEquals(seen[1], seen[2], "nach dem Neustart gewählt");
		IDETestStart.close(reopened);
	}

	/**
	 * In "Ausführung konfigurieren" the user names a new configuration, types VM options and ticks "Werte vor
	 * Ausführung des Skripts löschen" (a check box); after OK and a restart the configuration keeps them.
	 */
	@Test
	void configuredNameOptionsAndSettingAreKept() throws Exception {
		IDEPanel panel = startWithProgram();
		SwingUtilities.invokeAndWait(() -> {
			Timer edit = new Timer(100, null);
			edit.addActionListener(e -> {
				for (Window window : Window.getWindows()) {
					// Any showing window that contains the settings tab is the dialog opened
					// below.
					ExecutionSettingsTab tab = window.isShowing() ? IDETestStart.find(window, ExecutionSettingsTab.class) : null;
					if (tab != null) {
						edit.stop();
						List<JTextField> fields = IDETestStart.all(tab, JTextField.class);
						// The first text field takes the name and the second the VM options, in
						// the order IDETestStart.all returns them.
						type(fields.get(0), "Nachtlauf");
						type(fields.get(1), "-Xmx256m");
						// Ticks only the check box whose label starts with "Werte", leaving the
						// others as they are.
						IDETestStart.all(tab, JCheckBox.class).stream().filter(box -> box.getText().startsWith("Werte")).forEach(JCheckBox::doClick);
						find(window, "OK").doClick();
					}
				}
			});
			edit.start();
			IDERootNode root = (IDERootNode) panel.propRootNode().get();
			// Opens the dialog for a new configuration named "Neu"; the timer renames it to
			// "Nachtlauf" before OK.
			ConfigureExecutionConfigurationDialogCreator.showDialog(panel.getIDEContext(),
					new DefaultIDEExecutionConfiguration(root, Name.valueOf("Neu")));
			Window window = SwingUtilities.getWindowAncestor(panel);
			window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING));
		});

		IDEPanel reopened = IDETestStart.reopen(dir);
		List<Object> kept = new ArrayList<>();
		SwingUtilities.invokeAndWait(() -> {
			DefaultIDEExecutionConfiguration configuration = (DefaultIDEExecutionConfiguration) ((IDERootNode) reopened
					.propRootNode().get()).getExecutionConfigurationContainer().getExecutionConfigurationList().get(0);
			kept.add(configuration.getName().stringValue());
			kept.add(configuration.getVMOptions());
			// The ticked box is stored under the key propWriteValuesAtEnd in the configuration's
			// property map.
			kept.add(configuration.loadPropertyMap().get(Text.valueOf("propWriteValuesAtEnd")));
		});
		assertEquals(List.of("Nachtlauf", "-Xmx256m", Bool.TRUE), kept);
		IDETestStart.close(reopened);
	}

	/** In "Startelement wählen" the user picks another configuration and presses "Abbrechen": the chosen one stays. */
	@Test
	void cancelledChoiceKeepsTheSelectedConfiguration() throws Exception {
		IDEPanel panel = startWithProgram();
		Object[] seen = new Object[4];
		SwingUtilities.invokeAndWait(() -> {
			IDERootNode root = (IDERootNode) panel.propRootNode().get();
			ModelManager models = panel.getIDEContext().getModelManager();
			// Installs two configurations; slots 0 and 1 record what is selected before the choice
			// dialog opens.
			root.getExecutionConfigurationContainer().updateExecutionConfiguration(panel.getIDEContext(), List.of(
					new DefaultIDEExecutionConfiguration(root, Name.valueOf("Erste")), new DefaultIDEExecutionConfiguration(root, Name.valueOf("Zweite"))));
			seen[0] = models.getExecutionConfigurationModel().getSelectedItem();
			seen[1] = models.propCurrentConfig().get();
			Timer cancel = new Timer(100, null);
			cancel.addActionListener(e -> {
				for (Window window : Window.getWindows()) {
					ListSelectionField<?> field = window instanceof JDialog && window.isShowing() ? IDETestStart.find(window, ListSelectionField.class) : null;
					if (field != null) {
						cancel.stop();
						// Picks the second entry, "Zweite", and then cancels, so nothing should
						// change.
						field.setSelectedIndex(1);
						find(window, "Abbrechen").doClick();
					}
				}
			});
			cancel.start();
			panel.getIDEContext().getAcceleratorManager().getActionListener(ChooseMainExecutionConfigurationAction.ACTION_KEY)
					.actionPerformed(new ActionEvent(panel, ActionEvent.ACTION_PERFORMED, ChooseMainExecutionConfigurationAction.ACTION_KEY));
			seen[2] = models.getExecutionConfigurationModel().getSelectedItem();
			seen[3] = models.propCurrentConfig().get();
			Window window = SwingUtilities.getWindowAncestor(panel);
			window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING));
		});
		// Both the model's selection and the current config are still "Erste" after the cancel.
		assertEquals(List.of("Erste", "Erste"), List.of(((IDEExecutionConfiguration) seen[2]).getName().stringValue(),
				((IDEExecutionConfiguration) seen[3]).getName().stringValue()));
		// The same objects as before the dialog, not equal replacements.
		assertSame(seen[0], seen[2]);
		assertSame(seen[1], seen[3]);
	}

	/** A client configuration stored by an older IDE, without VM options and Web Start entry, loads with the defaults. */
	@Test
	void olderClientConfigurationLoadsWithDefaults() {
		// A stored map holding only type and name, with none of the entries a newer IDE writes.
		ReadableDataMap<Text, Data> stored = ReadableDataMap.valueOf(Map.of(Text.valueOf("propType"), Text.valueOf("CLIENT"),
				Text.valueOf("propName"), Name.valueOf("Kunde")));
		// readFrom chooses the configuration type from propType; the first two arguments are
		// passed as null.
		IDEExecutionConfiguration loaded = IDEExecutionConfigurationType.readFrom(stored)
				.createExecutionConfiguration(null, null, stored);
		// Missing VM options read as an empty string, and such a configuration reports itself as
		// not valid.
		assertEquals(List.of("Kunde", "", false), List.of(loaded.getName().stringValue(), loaded.getVMOptions(), loaded.isValid()));
	}

	/**
	 * Builds the project in memory, a checkout holding module "Modul1" with script program
	 * "Programm", and starts the IDE on it in dir.
	 */
	private IDEPanel startWithProgram() throws Exception {
		CheckoutNode project = CheckoutNode.DEFAULT.apply(Identifier.valueOf("Testprojekt"));
		ModuleNode module = new ModuleNode(null, IDETestStart.config("Modul1", IDENodeMetaInfo.NODE_ID_MODULE_NODE));
		project.addChild(null, module);
		module.addChild(null, new ScriptMainClass(null, IDETestStart.config("Programm", IDENodeMetaInfo.NODE_ID_SCRIPT_MAIN_CLASS)));
		return IDETestStart.start(dir, project);
	}

	/** Types the text into the field and presses Enter. */
	private static void type(JTextField field, String text) {
		field.setText(text);
		// postActionEvent fires the field's action listeners, as pressing Enter would, for fields
		// that take their text on that event.
		field.postActionEvent();
	}

	/**
	 * Depth-first search through the component tree for a button with exactly this label; it
	 * returns the first match, or null if there is none.
	 */
	private static JButton find(Component component, String text) {
		if (component instanceof JButton && text.equals(((JButton) component).getText())) {
			return (JButton) component;
		}
		if (component instanceof Container) {
			for (Component child : ((Container) component).getComponents()) {
				JButton found = find(child, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
