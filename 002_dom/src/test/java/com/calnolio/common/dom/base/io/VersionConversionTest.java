package com.calnolio.common.dom.base.io;

import static com.calnolio.common.dom.base.UserSteps.answerDialog;
import static com.calnolio.common.dom.base.UserSteps.child;
import static com.calnolio.common.dom.base.UserSteps.create;
import static com.calnolio.common.dom.base.UserSteps.onEventThread;
import static com.calnolio.common.dom.base.UserSteps.saveAndReopen;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnolio.common.dom.base.DOMMain;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.base.section.DOMUserActions;

import java.io.File;
import java.nio.file.Path;
import java.util.Map;

import ln.xml.XMLUtil;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.EnumSource;
import org.junit.jupiter.api.io.TempDir;

/**
 * A document saved in an older file version (converted down on writing) reads back (converted up) as the same
 * tree. (Below 2014.02 a script is not the same: 2013.12 and older scripts get a REST folder on reading, and below
 * 2013.10 the data type root cannot be converted down.)
 */
class VersionConversionTest {

	@TempDir
	Path dir;

	@ParameterizedTest
	@EnumSource(value = DOMVersion.class, names = { "V2014_02", "V1801", "V2106" })
	void scriptSavedInOlderVersionReadsBack(DOMVersion version) throws Exception {
		assertReadsBack(DOMMain.Kind.SCRIPT, "Dokumentation", "Kapitel", version);
	}

	@Test
	void styleSheetSavedInOlderVersionReadsBack() throws Exception {
		assertReadsBack(DOMMain.Kind.STYLESHEET, "Ressourcen", "Farbe", DOMVersion.V2013_2);
	}

	/**
	 * A dashboard asked for in 2013.2 is saved, once the user agrees, in the oldest version it can be converted to, and
	 * opens again (with the REST folder that reading a 2013.10 file adds).
	 */
	@Test
	void dashboardSavedInOldestOfferedVersionOpens() throws Exception {
		// The dashboard's extension is fixed here rather than taken from the section config.
		File file = dir.resolve("document.lndash").toFile();
		onEventThread(() -> {
			DOMMain editor = DOMMain.open(DOMMain.Kind.DASHBOARD, null, false);
			DOMExplorerDetailSection section = editor.getSection();
			create(section, child(section.getCurrentDOMRoot(), "Dokumentation"), "Kapitel", "Einleitung");
			// The stored property is what the save dialog preselects, so the save asks for 2013.2.
			section.getUIContext().getAppFrameViewConfig().setSectionProperties("DOMSaveSection",
					Map.of("lastSelectedFileVersion", DOMVersion.V2013_2.name()));
			// Registered before saving: 2013.2 cannot be reached, so the save asks whether to use
			// the oldest version it can convert to, and "Ja" agrees.
			answerDialog("Speichern", "Ja");
			DOMMain reopened = saveAndReopen(editor, DOMMain.Kind.DASHBOARD, file);
			// Only the chapter's presence is checked (child throws otherwise), since reading the
			// older file adds a REST folder and the whole tree would differ.
			child(child(reopened.getSection().getCurrentDOMRoot(), "Dokumentation"), "Einleitung");
			reopened.close();
			return null;
		});
	}

	/** Creates an element in the folder, saves the document in the version and compares it with the file read back. */
	private void assertReadsBack(DOMMain.Kind kind, String folder, String entry, DOMVersion version) throws Exception {
		File file = dir.resolve("document." + kind.createSectionConfig().getFileExtension()).toFile();
		onEventThread(() -> {
			DOMMain editor = DOMMain.open(kind, null, false);
			DOMExplorerDetailSection section = editor.getSection();
			create(section, child(section.getCurrentDOMRoot(), folder), entry, "Einleitung");
			// the version chosen in the save dialog
			section.getUIContext().getAppFrameViewConfig().setSectionProperties("DOMSaveSection",
					Map.of("lastSelectedFileVersion", version.name()));
			// No password, so the save asks nothing.
			section.getCurrentDOMRoot().setViewPassword(section.getUIContext(), null);
			assertTrue(DOMUserActions.saveToFile(section, file, null));
			// The XML is taken after saving, from the editor that wrote the file.
			String saved = xml(editor);
			editor.close();
			DOMMain reopened = DOMMain.open(kind, file, false);
			assertEquals(saved, xml(reopened));
			reopened.close();
			return null;
		});
	}

	private static String xml(DOMMain editor) {
		// an unset short description reads back as the empty one
		return XMLUtil.transformXMLElementToString(DOMImportExportHandler.createHandlerForDOMExecution()
				.getXMLElement(editor.getSection().getCurrentDOMRoot())).replace(" shortDescription=\"\"", "");
	}
}
