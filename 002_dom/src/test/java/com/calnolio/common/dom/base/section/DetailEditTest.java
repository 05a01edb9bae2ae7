/*
 * Tests edits to node details. Each test opens a new script document on the event thread, changes
 * a chapter or the root through a dialog, a list editor or an edit controller, checks the visible
 * result through toString or the controller, and discards the editor. Dialog answers are
 * registered before the action that opens them. The language tests rely on a new document starting
 * with exactly one language, "de", at index 0.
 */
package com.calnolio.common.dom.base.section;

import static com.calnolio.common.dom.base.UserSteps.answerDialog;
import static com.calnolio.common.dom.base.UserSteps.child;
import static com.calnolio.common.dom.base.UserSteps.choose;
import static com.calnolio.common.dom.base.UserSteps.components;
import static com.calnolio.common.dom.base.UserSteps.create;
import static com.calnolio.common.dom.base.UserSteps.discard;
import static com.calnolio.common.dom.base.UserSteps.onEventThread;
import static com.calnolio.common.dom.base.UserSteps.press;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.calnolio.common.dom.base.DOMMain;
import com.calnolio.common.dom.base.detailpanel.LanguagesListEditorModel;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.AbstractDOMRootNode;
import com.calnolio.common.dom.base.node.DOMLanguage;
import com.calnolio.lisa.widgets.listeditor.ListEditor;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/** Node details edited in the detail dialogs and through the edit controllers. */
class DetailEditTest {

	/** The rename dialog writes the name through the node's edit controller. */
	@Test
	void rename() throws Exception {
		// The dialog answer is queued before choose, since the rename dialog opens during the menu
		// action.
		onEventThread(() -> {
			DOMMain editor = DOMMain.open(DOMMain.Kind.SCRIPT, null, false);
			DOMExplorerDetailSection section = editor.getSection();
			AbstractDOMNode chapter = create(section, child(section.getCurrentDOMRoot(), "Dokumentation"), "Kapitel", "Einleitung");
			// Answers the rename dialog with "OK" after entering "Vorwort" as its text.
			answerDialog("Umbenennen", "OK", "Vorwort");
			choose(section, chapter, "Umbenennen");
			assertEquals("Vorwort", chapter.toString());
			// The new name shows both in toString and in the ELEMENT_NAME value of the edit
			// controller, so the dialog wrote through the controller.
			assertEquals("Vorwort", chapter.getEditController().getValue(section.getUIContext(), AbstractDOMEditController.ELEMENT_NAME));
			discard(editor);
			return null;
		});
	}

	/** A second document language keeps the names per language. */
	@Test
	void secondLanguage() throws Exception {
		onEventThread(() -> {
			DOMMain editor = DOMMain.open(DOMMain.Kind.SCRIPT, null, false);
			DOMExplorerDetailSection section = editor.getSection();
			AbstractDOMRootNode root = section.getCurrentDOMRoot();
			AbstractDOMNode chapter = create(section, child(root, "Dokumentation"), "Kapitel", "Einleitung");
			// A new "en" language is added by passing the full list of the existing first language
			// plus "en" to the controller.
			DOMLanguage english = new DOMLanguage("en");
			root.getEditController().setValue(section.getUIContext(), AbstractDOMEditController.AVAILABLE_LANGUAGES,
					List.of(root.getAvailableLanguages().get(0), english));
			// With "en" selected, names are read and written for that language.
			root.setSelectedLanguage(english, section.getUIContext().getAppFrameViewConfig());
			// The name is written while "en" is selected, so only the English name changes.
			chapter.getEditController().setValue(section.getUIContext(), AbstractDOMEditController.ELEMENT_NAME, "Introduction");
			assertEquals("Introduction", chapter.toString());
			// Index 0 is still the original language, because it was placed first in the list
			// given above.
			root.setSelectedLanguage(root.getAvailableLanguages().get(0), section.getUIContext().getAppFrameViewConfig());
			// The original name is unchanged, so each language keeps its own name.
			assertEquals("Einleitung", chapter.toString());
			discard(editor);
			return null;
		});
	}

	/** A language typed into the empty row of the root's "Sprachen" tab is added to the root, "−" removes it. */
	@Test
	void languageAddedAndRemovedInTheLanguagesTab() throws Exception {
		onEventThread(() -> {
			DOMMain editor = DOMMain.open(DOMMain.Kind.SCRIPT, null, false);
			DOMExplorerDetailSection section = editor.getSection();
			AbstractDOMRootNode root = section.getCurrentDOMRoot();
			// Finds the languages editor as the first ListEditor whose model is a
			// LanguagesListEditorModel; orElseThrow fails the test if none is shown.
			ListEditor languages = components(section, ListEditor.class).stream()
					.filter(each -> each.getListEditorModel() instanceof LanguagesListEditorModel).findFirst().orElseThrow();
			// "+" prepares an empty row, and the language ID is typed into column 0 of that row.
			press(languages, "+");
			languages.getLNTable().setValueAt("en", languages.getEmptyRowIndex(), 0);
			// ids renders the list as its IDs, so "[de, en]" means "en" was appended after the
			// starting language.
			assertEquals("[de, en]", ids(root.getAvailableLanguages()));
			// Row 1 is the "en" entry added above.
			languages.setSelection(1);
			// The confirmation answer is registered before the button press that shows the dialog.
			answerDialog("Sprache l\u00f6schen", "Ja");
			// The button label is the Unicode minus sign, not an ASCII hyphen, so the label must
			// match exactly.
			press(languages, "\u2212");
			assertEquals("[de]", ids(root.getAvailableLanguages()));
			discard(editor);
			return null;
		});
	}

	/** A name changed in the attribute map read from the edit controller and set back as it is stays. */
	@Test
	@SuppressWarnings("unchecked")
	void attributeMapSetBackKeepsTheNames() throws Exception {
		onEventThread(() -> {
			DOMMain editor = DOMMain.open(DOMMain.Kind.SCRIPT, null, false);
			DOMExplorerDetailSection section = editor.getSection();
			AbstractDOMNode chapter = create(section, child(section.getCurrentDOMRoot(), "Dokumentation"), "Kapitel", "Einleitung");
			DOMEditController controller = chapter.getEditController();
			// The unchecked cast assumes ATTRIBUTE_MAP yields attribute names mapped to
			// per-language values.
			Map<String, Map<String, String>> attributes = (Map<String, Map<String, String>>) controller
					.getValue(section.getUIContext(), AbstractDOMEditController.ATTRIBUTE_MAP);
			// Only the "label" entry for the currently selected language ID is changed.
			attributes.get("label").put(section.getCurrentDOMRoot().getSelectedLanguage().getID(), "Vorwort");
			// The same map object is set back unchanged apart from that edit.
			controller.setValue(section.getUIContext(), AbstractDOMEditController.ATTRIBUTE_MAP, attributes);
			assertEquals("Vorwort", chapter.toString());
			discard(editor);
			return null;
		});
	}

	/**
	 * Maps each language to its ID and relies on List.toString, so ["de", "en"] gives "[de, en]".
	 */
	private static String ids(List<DOMLanguage> languages) {
		return languages.stream().map(DOMLanguage::getID).collect(Collectors.toList()).toString();
	}
}
