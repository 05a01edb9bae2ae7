/*
 * Drives one end-to-end scenario on a fresh IDE test project. On the event thread it builds a
 * module, a package, two object classes and a schema. It then clicks the schema's generation links
 * and checks which files appear under a temporary checkout. A Swing timer answers dialogs in the
 * background, so the test thread only waits and polls. Validation and writing may finish later, so
 * every wait polls against one shared deadline instead of asserting at once. The order is needed:
 * the error state must be reached before the first click, and the valid state before the second
 * round of clicks.
 */
package com.calnolio.common.ide.sections.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.IDETestProject;
import com.calnolio.common.ide.IDETestStart;
import com.calnolio.common.ide.action.CreateNodeAction;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.rest.IMDBSchemaNode;
import com.calnolio.common.ide.nodes.rest.resources.AbstractRoleOperationsResourceNode;
import com.calnolio.common.ide.nodes.rest.resources.RQLObjectClassNode;
import com.calnolio.common.ide.nodes.rest.schema.RQLSchemaNode;
import com.calnolio.common.ide.sections.rest.schema.RQLNamespaceUserActions;
import com.calnolio.common.ide.validation.IDENodeValidationState;
import com.calnolio.lisa.widgets.LNHyperlink;

import java.awt.Component;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import ln.base_data.other.Bool;
import ln.base_data.text.ID;
import ln.base_data.text.Identifier;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Two object classes of a package, put into an RQL schema's namespace as its tab does (one of them in a folder): the
 * schema's links "Erzeugen (Server)" and "Stubs erzeugen" write their containers and stubs into src/prod of the
 * checkout chosen in the folder dialog, and refuse the contract while it has errors. The classes' Java class names
 * can't be typed into.
 */
class GenerateCodeIDEUserActionTest {

	@TempDir
	Path dir;

	@Test
	void namespaceOfTheSchemaIsGenerated() throws Exception {
		// Pointing the home directory at the temporary directory keeps whatever the IDE reads or
		// writes there apart from the real user's files.
		System.setProperty("user.home", dir.toString());
		IDETestProject ide = IDETestProject.start();
		File checkout = dir.resolve("checkout").toFile();
		// The timer adds entries on the event thread while the test thread reads them, so a list
		// that tolerates concurrent access is used.
		List<String> messages = new CopyOnWriteArrayList<>();
		// Every 100 ms each showing dialog is inspected on the event thread. A file chooser gets
		// the checkout folder, created first so it exists, and is approved. A message pane has its
		// label texts recorded and is closed with OK. A dialog holding neither is left alone.
		Timer dialogs = new Timer(100, e -> Arrays.stream(Window.getWindows()).filter(w -> w instanceof JDialog && w.isShowing()).forEach(w -> {
			JFileChooser chooser = IDETestStart.find(w, JFileChooser.class);
			JOptionPane message = IDETestStart.find(w, JOptionPane.class);
			if (chooser != null) {
				checkout.mkdirs();
				chooser.setSelectedFile(checkout);
				chooser.approveSelection();
			} else if (message != null) {
				// Null label texts are dropped and the rest are joined with no separator, so
				// labels "A", null and "B" give one entry "AB".
				messages.add(IDETestStart.all(message, JLabel.class).stream().map(JLabel::getText).filter(t -> t != null).reduce("", String::concat));
				message.setValue(JOptionPane.OK_OPTION);
			}
		}));
		dialogs.start();
		// A one-element array carries the schema out of the event-thread lambda, because a
		// captured local must be effectively final.
		RQLSchemaNode[] schemas = new RQLSchemaNode[1];
		SwingUtilities.invokeAndWait(() -> {
			AbstractIDENode pkg = ide.create(ide.create(ide.root(), IDENodeMetaInfo.NODE_ID_MODULE_NODE, "Modul"),
					IDENodeMetaInfo.NODE_ID_PACKAGE_NODE, "paket");
			RQLObjectClassNode kunde = ide.create(pkg, IDENodeMetaInfo.NODE_ID_RQL_OBJECT_CLASS_NODE, "Kunde");
			RQLObjectClassNode auftrag = ide.create(pkg, IDENodeMetaInfo.NODE_ID_RQL_OBJECT_CLASS_NODE, "Auftrag");
			RQLSchemaNode schema = ide.create(pkg, IDENodeMetaInfo.NODE_ID_RQL_SCHEMA_NODE, "Schema");
			// the namespace tab's "RQL-Element" (after its search dialog) and "Ordner"
			RQLNamespaceUserActions.createWrappedNamespaceNode(ide.ctx, schema, schema, kunde);
			// The folder is made through the action handler like a user action. It becomes the
			// schema's second content child after the wrapped Kunde, which is why Auftrag is
			// wrapped under get(1).
			ide.ctx.getActionHandler().executeAction(ide.ctx, new CreateNodeAction(schema.createDashboardDataKey(),
					RQLNamespaceUserActions.NamespaceFolderCreator.createNamespaceFolderCreator(Identifier.valueOf("ordner"), schema, schema), false, false));
			RQLNamespaceUserActions.createWrappedNamespaceNode(ide.ctx, schema.getContentChildren().get(1), schema, auftrag);
			ide.panel.propCurrentNode().set(kunde);
			// The field is found by its position right of the caption, so the panel for kunde must
			// be showing at this point.
			JTextField className = field(ide, "Java-Klassenname:");
			assertEquals("paket.Kunde", className.getText());
			assertFalse(className.isEditable());
			// Making the schema current shows its panel, where the generation links are looked up
			// later.
			ide.panel.propCurrentNode().set(schema);
			schemas[0] = schema;
		});
		// A single 30-second deadline serves all the polling loops below. Once it has passed, the
		// loops stop waiting and the assertions that follow report the failure.
		long end = System.currentTimeMillis() + 30_000;
		// without its builder the contract has errors and is refused
		while (schemas[0].getSubTreeValidationState().get() != IDENodeValidationState.ERROR && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		// link() asserts that the link is enabled, so the link stays clickable even while the
		// contract has errors; the refusal arrives as a message instead.
		SwingUtilities.invokeAndWait(() -> link(ide, "Erzeugen (Server)").doClick());
		while (messages.isEmpty() && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		Path sources = checkout.toPath().resolve("src/prod/paket");
		// Exactly one message, the error text, must have been shown, and the missing package
		// folder proves nothing was written.
		assertEquals(List.of("Der REST-Vertrag enth\u00e4lt Fehler"), messages);
		assertFalse(Files.exists(sources));
		SwingUtilities.invokeAndWait(() -> {
			// Setting a builder id on the schema is what removes the errors waited for earlier.
			ide.set(schemas[0], IMDBSchemaNode.PROPERTY_IMDB_BUILDER, ID.valueOf("de.test.KundenBuilder"));
			// a resource that offers no operations needs no fields that allow them
			for (IDENode node : (Iterable<IDENode>) () -> IDENode.getTreeIterator(schemas[0].getParent())) {
				// The walk starts at the schema's parent, the package, so it reaches the resources
				// of both wrapped classes. Each has its create, read and update checkboxes
				// cleared.
				if (node instanceof AbstractRoleOperationsResourceNode) {
					for (String operation : new String[] {AbstractRoleOperationsResourceNode.PROPERTY_CREATE_CHECKBOX,
							AbstractRoleOperationsResourceNode.PROPERTY_READ_CHECKBOX, AbstractRoleOperationsResourceNode.PROPERTY_UPDATE_CHECKBOX}) {
						ide.set(node, operation, Bool.FALSE);
					}
				}
			}
		});
		// Generation is retried only once validation reports VALID; clicking earlier would be
		// refused again.
		while (schemas[0].getSubTreeValidationState().get() != IDENodeValidationState.VALID && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		SwingUtilities.invokeAndWait(() -> {
			// Both links are clicked in one event-thread task, and the loop below tolerates files
			// that appear only afterwards.
			link(ide, "Erzeugen (Server)").doClick();
			link(ide, "Stubs erzeugen").doClick();
		});
		// The containers are expected in a _message subfolder and the stubs directly in the
		// package folder paket; the order of this list is used by index below.
		List<Path> written = List.of(sources.resolve("_message/KundeContainer.java"), sources.resolve("_message/AuftragContainer.java"),
				sources.resolve("Kunde.java"), sources.resolve("Auftrag.java"));
		while (!written.stream().allMatch(Files::exists) && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		// The timer is stopped before shutdown so it no longer answers dialogs while the IDE
		// closes.
		dialogs.stop();
		ide.close();
		// The files are read as windows-1252. Index 1 is the Auftrag container and index 2 the
		// Kunde stub; the other two are checked only for existence.
		assertTrue(Files.readString(written.get(1), java.nio.charset.Charset.forName("windows-1252")).contains("AuftragContainer"));
		assertTrue(Files.readString(written.get(2), java.nio.charset.Charset.forName("windows-1252")).contains("class Kunde"));
		assertTrue(Files.exists(written.get(0)) && Files.exists(written.get(3)));
	}

	/** The showing link of the detail panel, which must be enabled. */
	private static LNHyperlink link(IDETestProject ide, String text) {
		// The search covers the whole window holding the panel and keeps the first showing link
		// whose text matches exactly. orElseThrow fails the test when no such link is visible.
		LNHyperlink link = IDETestStart.all(SwingUtilities.getWindowAncestor(ide.panel), LNHyperlink.class).stream()
				.filter(l -> l.isShowing() && text.equals(l.getText())).findFirst().orElseThrow();
		assertTrue(link.isEnabled(), text);
		return link;
	}

	/** The text field right of the showing caption. */
	private static JTextField field(IDETestProject ide, String caption) {
		// validate() lays the window out first, so the on-screen positions compared below are
		// current.
		Window window = SwingUtilities.getWindowAncestor(ide.panel);
		window.validate();
		Component label = IDETestStart.all(window, JLabel.class).stream().filter(l -> l.isShowing() && caption.equals(l.getText())).findFirst().orElseThrow();
		// A field matches when its top lies within 15 pixels of the caption's and it starts
		// further right. For a caption at y=200, x=10, a field at y=205, x=120 matches, while one
		// at y=230 does not.
		return IDETestStart.all(window, JTextField.class).stream().filter(f -> f.isShowing()
				&& Math.abs(f.getLocationOnScreen().y - label.getLocationOnScreen().y) < 15 && f.getLocationOnScreen().x > label.getLocationOnScreen().x)
				.findFirst().orElseThrow();
	}
}
