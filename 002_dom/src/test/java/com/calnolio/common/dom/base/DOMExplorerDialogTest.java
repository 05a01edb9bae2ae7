/*
 * Tests that the explorer dialog of a script editor writes its edits to a file when OK is pressed.
 * Each test runs its user steps on the event thread, adds the chapter "Einleitung" to the
 * "Dokumentation" folder and commits the dialog. It then checks the file by opening it in a fresh
 * editor and reading the chapter names. Answers to file choosers and questions are registered
 * before the step that opens them, because each answer waits for its dialog on its own thread.
 */
package com.calnolio.common.dom.base;

import static com.calnolio.common.dom.base.UserSteps.answerDialog;
import static com.calnolio.common.dom.base.UserSteps.child;
import static com.calnolio.common.dom.base.UserSteps.chooseFile;
import static com.calnolio.common.dom.base.UserSteps.create;
import static com.calnolio.common.dom.base.UserSteps.onEventThread;
import static com.calnolio.common.dom.base.UserSteps.saveAndReopen;
import static com.calnolio.common.dom.base.UserSteps.toolbar;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The explorer dialog opened on a file writes the changes to the file when OK is pressed. */
class DOMExplorerDialogTest {

	@TempDir
	Path dir;

	@Test
	void okSavesToTheFile() throws Exception {
		File file = dir.resolve("script.lnscript").toFile();
		String chapters = onEventThread(() -> {
			// saveAndReopen closes the new editor and returns one opened on the file, so that OK
			// has a file to write to.
			DOMMain editor = saveAndReopen(DOMMain.open(DOMMain.Kind.SCRIPT, null, false), DOMMain.Kind.SCRIPT, file);
			DOMExplorerDetailSection section = editor.getSection();
			create(section, child(section.getCurrentDOMRoot(), "Dokumentation"), "Kapitel", "Einleitung");
			editor.getDialog().commit();
			return chapters(file);
		});
		assertEquals("[Einleitung]", chapters);
	}

	/** After "Öffnen" OK writes to the opened file, the start file stays as it was. */
	@Test
	void okAfterOpenSavesToTheOpenedFile() throws Exception {
		File start = dir.resolve("start.lnscript").toFile();
		File opened = dir.resolve("opened.lnscript").toFile();
		String chapters = onEventThread(() -> {
			// Writes the file that "Öffnen" loads later; the editor that reopens it is closed at
			// once.
			saveAndReopen(DOMMain.open(DOMMain.Kind.SCRIPT, null, false), DOMMain.Kind.SCRIPT, opened).close();
			DOMMain editor = saveAndReopen(DOMMain.open(DOMMain.Kind.SCRIPT, null, false), DOMMain.Kind.SCRIPT, start);
			DOMExplorerDetailSection section = editor.getSection();
			// The chooser is modal, so its answer must be registered before the toolbar click
			// opens it.
			chooseFile("\u00d6ffnen", opened);
			toolbar(section, "\u00d6ffnen");
			create(section, child(section.getCurrentDOMRoot(), "Dokumentation"), "Kapitel", "Einleitung");
			editor.getDialog().commit();
			// The start file should stay "[]" and the opened file should get "[Einleitung]", which
			// gives "[] [Einleitung]".
			return chapters(start) + " " + chapters(opened);
		});
		assertEquals("[] [Einleitung]", chapters);
	}

	/**
	 * A new document's OK asks for a file (cancelling keeps the editor open), closing with "Ja" writes the
	 * chosen file.
	 */
	@Test
	void newDocumentIsWrittenToTheChosenFile() throws Exception {
		File file = dir.resolve("new.lnscript").toFile();
		String chapters = onEventThread(() -> {
			DOMMain editor = DOMMain.open(DOMMain.Kind.SCRIPT, null, false);
			DOMExplorerDetailSection section = editor.getSection();
			section.getCurrentDOMRoot().setViewPassword(section.getUIContext(), null);
			create(section, child(section.getCurrentDOMRoot(), "Dokumentation"), "Kapitel", "Einleitung");
			// Cancelling "Speichern unter" keeps the dialog open, which the next assertion checks.
			chooseFile("Speichern unter", null);
			editor.getDialog().commit();
			assertTrue(editor.getDialog().isVisible());
			// Closing asks whether to save; "Ja" opens the chooser again, and the answer
			// registered next gives it the file.
			answerDialog("Beenden (DE:Schlie\u00dfen)", "Ja");
			chooseFile("Speichern unter", file);
			editor.close();
			return chapters(file);
		});
		assertEquals("[Einleitung]", chapters);
	}

	/** The chapters of the script file, as a new editor reads them. */
	private static String chapters(File file) throws Exception {
		DOMMain reopened = DOMMain.open(DOMMain.Kind.SCRIPT, file, false);
		// Each child's toString is its shown name, as child() relies on, so the list prints as
		// "[Einleitung]".
		String read = child(reopened.getSection().getCurrentDOMRoot(), "Dokumentation").getChildren().toString();
		reopened.close();
		return read;
	}
}
