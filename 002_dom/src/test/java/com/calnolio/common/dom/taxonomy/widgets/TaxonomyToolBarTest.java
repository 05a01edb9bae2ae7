/*
 * Uses the taxonomy editor's toolbar as a user would: answers to dialogs are set up with
 * answerDialog before the action that opens them, buttons are pressed by their text, and
 * attributesMenu picks entries from the attributes popup. One test imports the E-Balance taxonomy
 * and waits for the editor's root to be replaced. Two tests export the attributes to an Excel file
 * in a temporary directory, change a cell with Apache POI and import the file back. Each test
 * opens its own editor and discards it in its last step.
 */
package com.calnolio.common.dom.taxonomy.widgets;

import static com.calnolio.common.dom.base.UserSteps.answerDialog;
import static com.calnolio.common.dom.base.UserSteps.child;
import static com.calnolio.common.dom.base.UserSteps.components;
import static com.calnolio.common.dom.base.UserSteps.create;
import static com.calnolio.common.dom.base.UserSteps.discard;
import static com.calnolio.common.dom.base.UserSteps.onEventThread;
import static com.calnolio.common.dom.base.UserSteps.press;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.calnolio.common.dom.base.DOMMain;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.AbstractDOMRootNode;
import com.calnolio.common.dom.base.node.DOMLanguage;
import com.calnolio.common.dom.base.section.AbstractDOMEditController;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.lisa.widgets.LNFileNameEditor;
import com.calnolio.lisa.widgets.combobox.SimpleTreeSelectionField;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JPopupMenu;
import javax.swing.MenuSelectionManager;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The taxonomy's toolbar reads an E-Balance taxonomy (a small XBRL schema with its label and presentation
 * linkbases, and a template whose container takes the statement 'bs.ass') and exports the attributes to Excel, where a
 * translation typed in comes back to the element through the import. (The template {@code ebalance/template.lntax} was
 * saved by the editor: a new E-Balance taxonomy with the container 'Bilanz' of ID 'LN_Bilanz|bs.ass'.)
 */
class TaxonomyToolBarTest {

	/**
	 * JUnit gives each test a fresh directory, so both export tests can use the same file name.
	 */
	@TempDir
	Path dir;

	@Test
	void eBalanceImportCreatesTheConceptsOfThePresentation() throws Exception {
		// The resource folder that holds template.lntax also holds the xbrl folder, so both paths
		// are built from its parent.
		File files = new File(getClass().getResource("/ebalance/template.lntax").toURI()).getParentFile();
		DOMMain editor = onEventThread(() -> DOMMain.open(DOMMain.Kind.TAXONOMY, null, false));
		DOMExplorerDetailSection section = editor.getSection();
		AbstractDOMRootNode empty = section.getCurrentDOMRoot();
		// The first file editor in the dialog gets the template and the second gets the XBRL
		// folder, so their order in the dialog matters.
		answerDialog("E-Bilanz aus Taxonomie erzeugen", dialog -> {
			components(dialog, SimpleTreeSelectionField.class).get(0).setSelectedItem("Kerntaxonomie");
			List<LNFileNameEditor> fileNames = components(dialog, LNFileNameEditor.class);
			fileNames.get(0).setFileName(new File(files, "template.lntax").getPath());
			fileNames.get(1).setFileName(new File(files, "xbrl").getPath());
			press(dialog, "OK");
		});
		onEventThread(() -> {
			press(section, "E-Bilanz Taxonomie einlesen");
			return null;
		});
		// Waits for the import to replace the empty root, polling up to 100 times at 50 ms, about
		// five seconds, and then goes on with whatever root is there.
		for (int i = 0; i < 100 && onEventThread(section::getCurrentDOMRoot) == empty; i++) {
			Thread.sleep(50);
		}
		List<String> statement = onEventThread(() -> {
			List<String> names = new ArrayList<>();
			// The container Bilanz comes from the template, and each child of its Aktiva entry is
			// listed as identifier, German name and English label.
			AbstractDOMNode assets = child(child(child(section.getCurrentDOMRoot(), "Szenen"), "Bilanz"), "Aktiva");
			for (AbstractDOMNode concept : assets.getChildren()) {
				names.add(concept.getIdentifier() + " " + concept + " " + concept.getAttributeMap().get("label").get("en"));
			}
			discard(editor);
			return names;
		});
		assertEquals(List.of("bs.ass.fixAss Anlageverm\u00f6gen Fixed assets", "bs.ass.currAss Umlaufverm\u00f6gen Current assets"), statement);
	}

	@Test
	void translationTypedIntoTheExportedAttributesIsImported() throws Exception {
		File file = dir.resolve("attribute.xlsx").toFile();
		DOMMain editor = onEventThread(() -> DOMMain.open(DOMMain.Kind.TAXONOMY, null, false));
		DOMExplorerDetailSection section = editor.getSection();
		AbstractDOMNode revenue = onEventThread(() -> {
			AbstractDOMRootNode root = section.getCurrentDOMRoot();
			// Adding en beside the first available language gives the export a second language
			// column, which the header check below expects as de en.
			root.getEditController().setValue(section.getUIContext(), AbstractDOMEditController.AVAILABLE_LANGUAGES,
					List.of(root.getAvailableLanguages().get(0), new DOMLanguage("en")));
			return create(section, create(section, child(root, "Szenen"), "Container", "Bilanz"), "Eingabefeld", "Umsatz");
		});
		answerDialog("Attribute exportieren", dialog -> {
			components(dialog, LNFileNameEditor.class).get(0).setFileName(file.getPath());
			// then the message that the attributes were exported (and, without a desktop, that the file can't be opened)
			answerDialog("Attribute exportieren", "OK");
			answerDialog("Fehler", "OK");
			// OK is pressed only after the answers for the success message and the error dialog
			// are in place.
			press(dialog, "OK");
		});
		// The export runs when this menu entry is chosen, and the file is opened only after this
		// call returns.
		onEventThread(() -> attributesMenu(section, "Attribute exportieren"));
		try (Workbook workbook = WorkbookFactory.create(new FileInputStream(file))) {
			Sheet scenes = workbook.getSheet("Szenen");
			assertEquals("UUID Elementtyp Element-ID de en", cells(scenes.getRow(0)));
			// Row 2 holds the input field Umsatz, with its name repeated in the de and en columns
			// because no translation exists yet.
			assertEquals(revenue.getUUID().encode() + " Eingabefeld Umsatz Umsatz Umsatz", cells(scenes.getRow(2)));
			// Cell 4 is the en column of that row, and the workbook is saved over the same file so
			// the import reads the change.
			scenes.getRow(2).getCell(4).setCellValue("Revenue");
			try (FileOutputStream out = new FileOutputStream(file)) {
				workbook.write(out);
			}
		}
		answerDialog("Attribute importieren", dialog -> {
			components(dialog, LNFileNameEditor.class).get(0).setFileName(file.getPath());
			// The import's result dialog is answered with Schließen before OK starts the import.
			answerDialog("Attribute aus MS Excel importieren", "Schlie\u00dfen");
			press(dialog, "OK");
		});
		Map<?, ?> labels = onEventThread(() -> {
			attributesMenu(section, "Attribute importieren");
			discard(editor);
			// The label map is read after the import and is expected to keep de and to take en
			// from the file.
			return revenue.getAttributeMap().get("label");
		});
		assertEquals(Map.of("de", "Umsatz", "en", "Revenue"), labels);
	}

	/** A folder given a sum name after the export has no sum row in the file; the import goes past it. */
	@Test
	void importGoesPastAFolderNamedAfterTheExport() throws Exception {
		File file = dir.resolve("attribute.xlsx").toFile();
		DOMMain editor = onEventThread(() -> DOMMain.open(DOMMain.Kind.TAXONOMY, null, false));
		DOMExplorerDetailSection section = editor.getSection();
		List<AbstractDOMNode> nodes = onEventThread(() -> {
			AbstractDOMRootNode root = section.getCurrentDOMRoot();
			return List.of(create(section, child(child(root, "Dimensionen"), "Partner"), "Ordner", "Inland"),
					create(section, create(section, child(root, "Szenen"), "Container", "Bilanz"), "Eingabefeld", "Umsatz"));
		});
		answerDialog("Attribute exportieren", dialog -> {
			components(dialog, LNFileNameEditor.class).get(0).setFileName(file.getPath());
			answerDialog("Attribute exportieren", "OK");
			answerDialog("Fehler", "OK");
			press(dialog, "OK");
		});
		onEventThread(() -> attributesMenu(section, "Attribute exportieren"));
		try (Workbook workbook = WorkbookFactory.create(new FileInputStream(file))) {
			// Cell 2 is the Element-ID column, so the import is expected to rename Umsatz to
			// Erloese.
			workbook.getSheet("Szenen").getRow(2).getCell(2).setCellValue("Erloese");
			try (FileOutputStream out = new FileOutputStream(file)) {
				workbook.write(out);
			}
		}
		answerDialog("Attribute importieren", dialog -> {
			components(dialog, LNFileNameEditor.class).get(0).setFileName(file.getPath());
			answerDialog("Attribute aus MS Excel importieren", "Schlie\u00dfen");
			press(dialog, "OK");
		});
		String identifier = onEventThread(() -> {
			// The sum name is set in the same event-thread step as the import, after the file was
			// written, so the sheet holds no row for it.
			nodes.get(0).getEditController().setValue(section.getUIContext(), "keySumElementName", "Summe Inland");
			attributesMenu(section, "Attribute importieren");
			discard(editor);
			return nodes.get(1).getIdentifier();
		});
		assertEquals("Erloese", identifier);
	}

	/** Chooses the entry of the popup menu that the toolbar's attributes button opens. */
	private static Void attributesMenu(DOMExplorerDetailSection section, String entry) {
		press(section, "Attribute");
		// The first element of the menu selection manager's selected path is taken as the popup
		// that the Attribute button opened.
		JPopupMenu popup = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
		// The popup is hidden before its entry is pressed, so it doesn't stay open once the
		// entry's action runs.
		popup.setVisible(false);
		press(popup, entry);
		// Returning Void lets the call serve as a value-returning lambda body for onEventThread.
		return null;
	}

	private static String cells(Row row) {
		List<String> texts = new ArrayList<>();
		// Every cell is read with getStringCellValue, which POI rejects for numeric cells, so only
		// all-text rows fit here; for example, the header row gives UUID Elementtyp Element-ID de
		// en.
		row.forEach(cell -> texts.add(cell.getStringCellValue()));
		return String.join(" ", texts);
	}
}
