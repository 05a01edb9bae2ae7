/*
 * Checks that a SQL-Server connection created without connection information makes itself, its
 * folder and the root structure invalid, and that deleting it makes them valid again. Validation
 * results arrive asynchronously. For that reason the test alternates between event-thread blocks
 * that change or inspect the tree and waitForValidation calls on the test thread in between.
 */
package com.calnolio.common.dom.base.node;

import static com.calnolio.common.dom.base.UserSteps.answerDialog;
import static com.calnolio.common.dom.base.UserSteps.child;
import static com.calnolio.common.dom.base.UserSteps.choose;
import static com.calnolio.common.dom.base.UserSteps.create;
import static com.calnolio.common.dom.base.UserSteps.discard;
import static com.calnolio.common.dom.base.UserSteps.onEventThread;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnolio.common.dom.base.DOMMain;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;

import org.junit.jupiter.api.Test;

/** An invalid element marks itself and its folders invalid, and they become valid again when it is deleted. */
class ValidationTest {

	@Test
	void connectionWithoutConnectionInformation() throws Exception {
		// Only the opening runs on the event thread here; the editor object is then used across
		// several blocks.
		DOMMain editor = onEventThread(() -> DOMMain.open(DOMMain.Kind.SCRIPT, null, false));
		DOMExplorerDetailSection section = editor.getSection();
		AbstractDOMRootNode root = section.getCurrentDOMRoot();
		// the results reach the tree on the event thread
		DOMNodeValidationManager validation = section.getUIContext().getNodeValidationManager();
		// The "Verbindungen" folder, whose validity should follow that of its child.
		AbstractDOMNode connections = child(root, "Verbindungen");
		// Created on the event thread, while the wait for the resulting validation happens outside
		// it.
		AbstractDOMNode connection = onEventThread(() -> create(section, connections, "SQL-Server", "Datenbank"));
		// Blocks the test thread until validation has finished, so the assertions that follow see
		// settled results.
		validation.waitForValidation();
		onEventThread(() -> {
			assertFalse(validation.isNodeValid(connection));
			assertFalse(validation.isNodeValid(connections));
			// The structure check on the root reflects the invalid node deep inside it.
			assertFalse(DefaultDOMNodeValidationManager.isStructureValid(root));
			answerDialog("Löschen", "Ja");
			choose(section, connection, "Löschen");
			return null;
		});
		// Waits again, this time for the validation triggered by the deletion.
		validation.waitForValidation();
		onEventThread(() -> {
			// With its only invalid child gone, the folder is valid again.
			assertTrue(validation.isNodeValid(connections));
			assertTrue(DefaultDOMNodeValidationManager.isStructureValid(root));
			discard(editor);
			return null;
		});
	}
}
