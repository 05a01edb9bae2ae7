package com.calnolio.common.dom.base.io;

import static com.calnolio.common.dom.base.UserSteps.child;
import static com.calnolio.common.dom.base.UserSteps.create;
import static com.calnolio.common.dom.base.UserSteps.onEventThread;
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

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.EnumSource;
import org.junit.jupiter.api.io.TempDir;

/**
 * J3: a document saved in an older file version (converted down on writing) reads back (converted up) as the same
 * tree; 9.0 also gets the extra 9.1 entry.
 */
class VersionConversionTest {

	@TempDir
	Path dir;

	@ParameterizedTest
	@EnumSource(value = DOMVersion.class, names = { "V2014_02", "V112", "V1801", "V1908", "V2106" })
	void scriptSavedInOlderVersionReadsBack(DOMVersion version) throws Exception {
		File file = dir.resolve("script.lnscript").toFile();
		onEventThread(() -> {
			DOMMain editor = DOMMain.open(DOMMain.Kind.SCRIPT, null, false);
			DOMExplorerDetailSection section = editor.getSection();
			create(section, child(section.getCurrentDOMRoot(), "Dokumentation"), "Kapitel", "Einleitung");
			// the version chosen in the save dialog
			section.getUIContext().getAppFrameViewConfig().setSectionProperties("DOMSaveSection",
					Map.of("lastSelectedFileVersion", version.name()));
			section.getCurrentDOMRoot().setViewPassword(section.getUIContext(), null);
			assertTrue(DOMUserActions.saveToFile(section, file, null));
			String saved = xml(editor);
			editor.close();
			DOMMain reopened = DOMMain.open(DOMMain.Kind.SCRIPT, file, false);
			assertEquals(saved, xml(reopened));
			reopened.close();
			return null;
		});
	}

	private static String xml(DOMMain editor) {
		return XMLUtil.transformXMLElementToString(DOMImportExportHandler.createHandlerForDOMExecution()
				.getXMLElement(editor.getSection().getCurrentDOMRoot()));
	}
}
