/*
 * Edits a script's "Dokumentation" folder through the context menu actions a user would choose,
 * all within one event-thread job. It creates two chapters, copies the first into the second, then
 * deletes the first after confirming. The folder contents are compared through the toString of the
 * child lists, which lists the node names.
 */
package com.calnolio.common.dom.base.section;

import static com.calnolio.common.dom.base.UserSteps.answerDialog;
import static com.calnolio.common.dom.base.UserSteps.child;
import static com.calnolio.common.dom.base.UserSteps.choose;
import static com.calnolio.common.dom.base.UserSteps.create;
import static com.calnolio.common.dom.base.UserSteps.discard;
import static com.calnolio.common.dom.base.UserSteps.onEventThread;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.calnolio.common.dom.base.DOMMain;
import com.calnolio.common.dom.base.node.AbstractDOMNode;

import org.junit.jupiter.api.Test;

/** The structure of a document edited through the nodes' context menus, as a user does it. */
class StructureEditTest {

	@Test
	void createCopyPasteDeleteChapters() throws Exception {
		onEventThread(() -> {
			DOMMain editor = DOMMain.open(DOMMain.Kind.SCRIPT, null, false);
			DOMExplorerDetailSection section = editor.getSection();
			AbstractDOMNode documentation = child(section.getCurrentDOMRoot(), "Dokumentation");

			// Only "intro" is kept, and "Anhang" is looked up again by name when it is needed.
			AbstractDOMNode intro = create(section, documentation, "Kapitel", "Einleitung");
			create(section, documentation, "Kapitel", "Anhang");
			choose(section, intro, "Kopieren");
			// Pasting onto "Anhang" puts the copy inside it as a child, not next to it.
			choose(section, child(documentation, "Anhang"), "Einfügen (DE:Kopieren)");
			// The copy keeps the name "Einleitung" and is the only child of "Anhang".
			assertEquals("[Einleitung]", child(documentation, "Anhang").getChildren().toString());

			// The delete confirmation is answered "Ja" in advance, since choose opens it.
			answerDialog("Löschen", "Ja");
			choose(section, intro, "Löschen");
			// Only "Anhang" remains at the top level; the copy of "Einleitung" stays inside it and
			// is not removed along with the original.
			assertEquals("[Anhang]", documentation.getChildren().toString());
			discard(editor);
			return null;
		});
	}
}
