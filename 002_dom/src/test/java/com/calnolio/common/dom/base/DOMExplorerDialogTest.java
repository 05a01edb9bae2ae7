package com.calnolio.common.dom.base;

import static com.calnolio.common.dom.base.UserSteps.child;
import static com.calnolio.common.dom.base.UserSteps.create;
import static com.calnolio.common.dom.base.UserSteps.onEventThread;
import static com.calnolio.common.dom.base.UserSteps.saveAndReopen;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J1: the explorer dialog opened on a file writes the changes to the file when OK is pressed. */
class DOMExplorerDialogTest {

	@TempDir
	Path dir;

	@Test
	void okSavesToTheFile() throws Exception {
		File file = dir.resolve("script.lnscript").toFile();
		String chapters = onEventThread(() -> {
			DOMMain editor = saveAndReopen(DOMMain.open(DOMMain.Kind.SCRIPT, null, false), DOMMain.Kind.SCRIPT, file);
			DOMExplorerDetailSection section = editor.getSection();
			create(section, child(section.getCurrentDOMRoot(), "Dokumentation"), "Kapitel", "Einleitung");
			editor.getDialog().commit();
			DOMMain reopened = DOMMain.open(DOMMain.Kind.SCRIPT, file, false);
			String read = child(reopened.getSection().getCurrentDOMRoot(), "Dokumentation").getChildren().toString();
			reopened.close();
			return read;
		});
		assertEquals("[Einleitung]", chapters);
	}
}
