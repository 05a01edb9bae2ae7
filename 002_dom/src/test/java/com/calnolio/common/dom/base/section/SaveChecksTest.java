/*
 * Tests the checks that run around saving and opening a protected document. Password dialogs are
 * answered through pre-registered answers keyed by dialog title, and each answer is registered
 * before the action that opens the dialog. Files go into a JUnit temporary directory. Some
 * assertions run after the event-thread block has returned, such as whether a file exists or what
 * opening returned.
 */
package com.calnolio.common.dom.base.section;

import static com.calnolio.common.dom.base.UserSteps.answerDialog;
import static com.calnolio.common.dom.base.UserSteps.child;
import static com.calnolio.common.dom.base.UserSteps.chooseFile;
import static com.calnolio.common.dom.base.UserSteps.components;
import static com.calnolio.common.dom.base.UserSteps.create;
import static com.calnolio.common.dom.base.UserSteps.discard;
import static com.calnolio.common.dom.base.UserSteps.onEventThread;
import static com.calnolio.common.dom.base.UserSteps.press;
import static com.calnolio.common.dom.base.UserSteps.saveAndReopen;
import static com.calnolio.common.dom.base.UserSteps.toolbar;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnolio.common.dom.base.DOMMain;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.AbstractDOMRootNode;
import com.calnolio.common.dom.dashboard.elements.ui.InputFieldElement;
import com.calnolio.common.dom.script.elements.connections.ConnectionElement;
import com.calnolio.common.dom.script.elements.connections.OLAPConnectionElement;
import com.calnolio.lisa.security.SecurePassword;

import java.io.File;
import java.nio.file.Path;

import javax.swing.JPasswordField;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The checks before a document is written (password question, deprecated elements), the password on opening. */
class SaveChecksTest {

	/**
	 * A fresh directory per test, so a style sheet file from one test is never found by another.
	 */
	@TempDir
	Path dir;

	@Test
	void passwordChosenOnSaveIsStoredAndAskedOnOpening() throws Exception {
		// The file is written in the first block and opened twice afterwards: once cancelled, once
		// with the password.
		File file = dir.resolve("style.lnstil").toFile();
		onEventThread(() -> {
			DOMMain editor = DOMMain.open(DOMMain.Kind.STYLESHEET, null, false);
			DOMExplorerDetailSection section = editor.getSection();
			// Answers the question dialog by first registering the answer for the password entry
			// dialog it opens, then pressing "Ja". The entry dialog gets "geheim" twice and "OK".
			answerDialog("Kennwort festlegen", question -> {
				answerDialog("Kennwort festlegen", "OK", "geheim", "geheim");
				press(question, "Ja");
			});
			// With both dialogs answered, the save must report success.
			assertTrue(DOMUserActions.saveToFile(section, file, null));
			editor.close();
			return null;
		});
		// the file is shown only after its password
		answerDialog("Kennwortschutz", "Abbrechen");
		// When the password prompt is cancelled, opening still returns an editor, but one with no
		// section.
		assertNull(onEventThread(() -> DOMMain.open(DOMMain.Kind.STYLESHEET, file, false).getSection()));
		// This answer types into the first password field of the prompt before pressing "OK".
		answerDialog("Kennwortschutz", dialog -> {
			components(dialog, JPasswordField.class).get(0).setText("geheim");
			press(dialog, "OK");
		});
		onEventThread(() -> {
			DOMMain editor = DOMMain.open(DOMMain.Kind.STYLESHEET, file, false);
			AbstractDOMRootNode root = editor.getSection().getCurrentDOMRoot();
			// The view password read back from the file must match the one entered at save time.
			assertTrue(root.getViewPassword().getPassword().matches("geheim".toCharArray()));
			editor.close();
			return null;
		});
	}

	/** A refused password in "Öffnen" leaves the open document with its listeners (the usages of a variable). */
	@Test
	void refusedPasswordInOpenKeepsTheListenersOfTheOpenDocument() throws Exception {
		File file = dir.resolve("protected.lnscript").toFile();
		onEventThread(() -> {
			DOMMain other = DOMMain.open(DOMMain.Kind.SCRIPT, null, false);
			DOMExplorerDetailSection otherSection = other.getSection();
			// Here the password is set directly on the root, so saving this document asks no
			// question.
			otherSection.getCurrentDOMRoot().setViewPassword(otherSection.getUIContext(), SecurePassword.create("geheim".toCharArray()));
			assertTrue(DOMUserActions.saveToFile(otherSection, file, null));
			other.close();
			DOMMain created = DOMMain.open(DOMMain.Kind.SCRIPT, null, false);
			AbstractDOMRootNode newRoot = created.getSection().getCurrentDOMRoot();
			// A variable and a connection that refers to it, as in ReferencesTest, to give the
			// reopened document a registered listener.
			InputFieldElement variable = (InputFieldElement) create(created.getSection(), child(newRoot, "Variablen"), "Feld", "URL");
			((ConnectionElement) create(created.getSection(), child(newRoot, "Verbindungen"), "SQL-Server", "Datenbank"))
					.setConnectionElement(created.getSection().getUIContext(), variable);
			// the references are registered when the document is read
			DOMMain editor = saveAndReopen(created, DOMMain.Kind.SCRIPT, dir.resolve("script.lnscript").toFile());
			DOMExplorerDetailSection section = editor.getSection();
			AbstractDOMRootNode root = section.getCurrentDOMRoot();
			AbstractDOMNode url = child(child(root, "Variablen"), "URL");
			AbstractDOMNode database = child(child(root, "Verbindungen"), "Datenbank");
			// The file chooser for "Öffnen" is preset to the protected file, and its password
			// prompt is cancelled.
			chooseFile("\u00d6ffnen", file);
			answerDialog("Kennwortschutz", "Abbrechen");
			// Triggers "Öffnen" from the toolbar of the open document.
			toolbar(section, "\u00d6ffnen");
			// The cancelled open leaves the current root in place.
			assertSame(root, section.getCurrentDOMRoot());
			// The connection is still a listener of the variable, so the cancelled open did not
			// tear down the open document's listeners.
			assertTrue(section.getUIContext().getDOMListenerManager().getListenerForSubject(url).contains(database));
			editor.close();
			return null;
		});
	}

	@Test
	void cancelledPasswordQuestionWritesNothing() throws Exception {
		File file = dir.resolve("style.lnstil").toFile();
		onEventThread(() -> {
			DOMMain editor = DOMMain.open(DOMMain.Kind.STYLESHEET, null, false);
			// Cancelling the password question must make saveToFile return false.
			answerDialog("Kennwort festlegen", "Abbrechen");
			assertFalse(DOMUserActions.saveToFile(editor.getSection(), file, null));
			editor.close();
			return null;
		});
		// Checked after the event-thread block, outside it: nothing was written at all.
		assertFalse(file.exists());
	}

	@Test
	void deprecatedElementBlocksSave() throws Exception {
		File file = dir.resolve("script.lnscript").toFile();
		onEventThread(() -> {
			DOMMain editor = DOMMain.open(DOMMain.Kind.SCRIPT, null, false);
			DOMExplorerDetailSection section = editor.getSection();
			AbstractDOMRootNode root = section.getCurrentDOMRoot();
			// The view password is cleared before this save.
			root.setViewPassword(section.getUIContext(), null);
			// The deprecated OLAP connection is added directly with addChild, not through a menu,
			// just to be present in the tree.
			child(root, "Verbindungen").addChild(section.getUIContext(), new OLAPConnectionElement());
			// Saving shows "Speichern nicht möglich", which is answered with "OK".
			answerDialog("Speichern nicht möglich", "OK");
			assertFalse(DOMUserActions.saveToFile(section, file, null));
			discard(editor);
			return null;
		});
		// The blocked save left no file behind.
		assertFalse(file.exists());
	}
}
