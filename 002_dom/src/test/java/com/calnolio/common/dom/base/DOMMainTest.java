package com.calnolio.common.dom.base;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnolio.common.dom.base.node.AbstractDOMRootNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.base.section.DOMUserActions;

import java.io.File;
import java.nio.file.Path;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.SwingUtilities;

import ln.xml.XMLUtil;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Opens a new document of each kind through {@link DOMMain}, saves it, opens the file through {@link DOMMain} again
 * and compares the two trees (as their XML); the dialog shows the editor's section.
 */
class DOMMainTest {

	@TempDir
	Path dir;

	@Test
	void styleSheet() throws Exception {
		saveAndReload(DOMMain.Kind.STYLESHEET);
	}

	@Test
	void script() throws Exception {
		saveAndReload(DOMMain.Kind.SCRIPT);
	}

	@Test
	void dashboard() throws Exception {
		saveAndReload(DOMMain.Kind.DASHBOARD);
	}

	@Test
	void taskManagement() throws Exception {
		saveAndReload(DOMMain.Kind.TASKMANAGEMENT);
	}

	@Test
	void taxonomy() throws Exception {
		saveAndReload(DOMMain.Kind.TAXONOMY);
	}

	private void saveAndReload(DOMMain.Kind kind) throws Exception {
		File file = dir.resolve("document." + kind.createSectionConfig().getFileExtension()).toFile();
		String saved = onEventThread(() -> {
			DOMMain editor = DOMMain.open(kind, null, false);
			DOMExplorerDetailSection section = editor.getSection();
			AbstractDOMRootNode root = section.getCurrentDOMRoot();
			// the answer "no" to the question whether the document gets a password
			root.setViewPassword(section.getUIContext(), null);
			assertTrue(DOMUserActions.saveToFile(section, file, null));
			String xml = xml(root);
			editor.close();
			return xml;
		});
		String loaded = onEventThread(() -> {
			DOMMain editor = DOMMain.open(kind, file, false);
			assertTrue(editor.getDialog().isVisible());
			// the tree, toolbar and details stay in the dialog
			assertTrue(editor.getSection().isShowing());
			String xml = xml(editor.getSection().getCurrentDOMRoot());
			editor.close();
			return xml;
		});
		assertEquals(saved, loaded);
	}

	private static String xml(AbstractDOMRootNode root) {
		return XMLUtil.transformXMLElementToString(DOMImportExportHandler.createHandlerForDOMExecution().getXMLElement(root));
	}

	private static <T> T onEventThread(Callable<T> job) throws Exception {
		FutureTask<T> task = new FutureTask<>(job);
		SwingUtilities.invokeLater(task);
		return task.get();
	}
}
