/*
 * Stands in for a user with a timer that, every 200 ms, looks at the last showing dialog and
 * reacts to what it contains. In the library dialog, an empty search field gets the kind typed in
 * and then Enter. In the creation dialog, the name field is filled and OK is pressed. Any other
 * dialog is counted and disposed. The first name offered is empty and every later one is Kunde.
 */
package com.calnolio.common.ide.useractions;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.calnolio.common.ide.IDETestProject;
import com.calnolio.common.ide.IDETestStart;
import com.calnolio.common.ide.action.useractions.NewNodeAction;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.mainclasses.ScriptMainClass;
import com.calnolio.lisa.widgets.field.StringField;
import com.calnolio.lisa.widgets.field.datafield.DataField;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import ln.base_data.text.Identifier;
import ln.ui_x.dialog.XOKCancelDialog;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * "Neu" on a package opens the library dialog; the kind chosen there opens the creation dialog, which refuses an
 * empty name and creates the node under the name given.
 */
class NewNodeDialogTest {

	@TempDir
	Path dir;

	@Test
	void newOnAPackageCreatesTheNamedNode() throws Exception {
		System.setProperty("user.home", dir.toString());
		IDETestProject ide = IDETestProject.start();
		AbstractIDENode[] pkg = new AbstractIDENode[1];
		// names[0] is the name offered next. It starts empty and becomes Kunde after the first
		// fill.
		String[] names = {"", "Kunde"};
		int[] errors = {0};
		SwingUtilities.invokeAndWait(() -> {
			pkg[0] = ide.create(ide.create(ide.root(), IDENodeMetaInfo.NODE_ID_MODULE_NODE, "Modul1"),
					IDENodeMetaInfo.NODE_ID_PACKAGE_NODE, "paket");
			ide.panel.propCurrentNode().set(pkg[0]);
			Timer user = new Timer(200, e -> {
				// The last showing dialog in getWindows() order is taken as the topmost one.
				JDialog top = null;
				for (Window window : Window.getWindows()) {
					top = window instanceof JDialog && window.isShowing() ? (JDialog) window : top;
				}
				DataField name = top == null ? null : IDETestStart.find(top, DataField.class);
				StringField search = top == null ? null : IDETestStart.find(top, StringField.class);
				if (name != null) {
					// The first tick that finds a name field sets the empty name; each later one
					// sets names[1], Kunde.
					name.setData(Identifier.valueOf(names[0].isEmpty() ? names[0] : names[1]));
					names[0] = names[1];
					// OK is clicked after this tick returns, so the timer action finishes before
					// the dialog reacts.
					SwingUtilities.invokeLater(((XOKCancelDialog) LNSwingUtilities.getXDialogAncestor(name)).getOkButton()::doClick);
				} else if (search != null && search.getText().isEmpty()) {
					search.setText("Skript-Startklasse");
					// A key release lets the search react to the new text; Enter is sent in a
					// later event and picks the match.
					search.dispatchEvent(new KeyEvent(search, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_S, 's'));
					SwingUtilities.invokeLater(() -> search.dispatchEvent(
							new KeyEvent(search, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n')));
				} else if (top != null && search == null) {
					errors[0]++;
					SwingUtilities.invokeLater(top::dispose);
				}
			});
			user.start();
			ide.ctx.getAcceleratorManager().getActionListener(NewNodeAction.ACTION_KEY)
					.actionPerformed(new ActionEvent(ide.panel, ActionEvent.ACTION_PERFORMED, NewNodeAction.ACTION_KEY));
			user.stop();
		});
		// Exactly one refusal is expected, from the empty first attempt.
		assertEquals(1, errors[0], "the empty name is refused");
		assertEquals(List.of("Kunde"), pkg[0].getProjectChildren().stream().map(n -> n.getName().stringValue())
				.collect(Collectors.toList()));
		// The kind chosen in the library dialog must produce a ScriptMainClass node.
		assertEquals(ScriptMainClass.class, pkg[0].getProjectChildren().get(0).getClass());
		ide.close();
	}
}
