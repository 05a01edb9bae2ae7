/*
 * Checks that a connection pointing at a variable survives a save and reopen as a registered
 * reference, and that deleting the variable clears it. The whole test runs in one onEventThread
 * job. It creates variable "URL" and SQL-Server connection "Datenbank", links them, and goes on
 * only with the reopened editor's nodes. After the variable is deleted through its context menu,
 * the connection keeps its place but loses its reference.
 */
package com.calnolio.common.dom.base.node;

import static com.calnolio.common.dom.base.UserSteps.answerDialog;
import static com.calnolio.common.dom.base.UserSteps.child;
import static com.calnolio.common.dom.base.UserSteps.choose;
import static com.calnolio.common.dom.base.UserSteps.create;
import static com.calnolio.common.dom.base.UserSteps.discard;
import static com.calnolio.common.dom.base.UserSteps.onEventThread;
import static com.calnolio.common.dom.base.UserSteps.saveAndReopen;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnolio.common.dom.base.DOMMain;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.dashboard.elements.ui.InputFieldElement;
import com.calnolio.common.dom.script.elements.connections.ConnectionElement;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** An element that refers to another is listed among its usages and is told when the other is deleted. */
class ReferencesTest {

	/**
	 * JUnit gives each test a fresh directory, so the script file written by saveAndReopen never
	 * collides between runs.
	 */
	@TempDir
	Path dir;

	@Test
	void connectionUsesVariable() throws Exception {
		onEventThread(() -> {
			DOMMain created = DOMMain.open(DOMMain.Kind.SCRIPT, null, false);
			AbstractDOMRootNode newRoot = created.getSection().getCurrentDOMRoot();
			InputFieldElement url = (InputFieldElement) create(created.getSection(), child(newRoot, "Variablen"), "Feld", "URL");
			ConnectionElement database = (ConnectionElement) create(created.getSection(), child(newRoot, "Verbindungen"), "SQL-Server", "Datenbank");
			// The link is set on the unsaved document; the assertions below use only the nodes
			// looked up again after reopening.
			database.setConnectionElement(created.getSection().getUIContext(), url);

			// the references are resolved and registered when the document is read
			DOMMain editor = saveAndReopen(created, DOMMain.Kind.SCRIPT, dir.resolve("script.lnscript").toFile());
			// From here on every node comes from the reopened editor, not from created.
			DOMExplorerDetailSection section = editor.getSection();
			AbstractDOMRootNode root = section.getCurrentDOMRoot();
			AbstractDOMNode variable = child(child(root, "Variablen"), "URL");
			ConnectionElement connection = (ConnectionElement) child(child(root, "Verbindungen"), "Datenbank");
			// assertSame checks identity: the connection must point at the reopened variable
			// instance, not at an equal copy.
			assertSame(variable, connection.getConnectionElement());
			// The connection must be among the listeners registered for the variable; this
			// registration is what lets it learn about the deletion.
			assertTrue(section.getUIContext().getDOMListenerManager().getListenerForSubject(variable).contains(connection));

			// The answer to the delete confirmation is registered before choose, because that
			// dialog opens while the menu action runs.
			answerDialog("Löschen", "Ja");
			choose(section, variable, "Löschen");
			// Deleting the variable set the connection's reference to null.
			assertNull(connection.getConnectionElement());
			// The connection itself is still in its folder under the same name.
			assertSame(connection, child(child(root, "Verbindungen"), "Datenbank"));
			discard(editor);
			return null;
		});
	}
}
