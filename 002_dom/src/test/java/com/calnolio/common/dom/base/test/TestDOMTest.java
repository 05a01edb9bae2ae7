/*
 * Round-trips the test section's sample document through XML: the section config builds a new
 * root, a handler saves it to a file in the temporary folder at the latest format version, and a
 * second handler loads it with a fresh stream handler. Both roots are then compared by their
 * serialised XML, and the loaded root must have no connections.
 */
package com.calnolio.common.dom.base.test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.node.AbstractDOMRootNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.test.node.TestRootNode;

import java.io.File;
import java.nio.file.Path;

import ln.xml.XMLUtil;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The sample document of the test section is written and read back, its folder reference resolved. */
class TestDOMTest {

	@TempDir
	Path dir;

	@Test
	void sampleDocumentReadsBack() throws Exception {
		TestDOMSectionConfig config = new TestDOMSectionConfig();
		AbstractDOMRootNode root = config.createNewDOM();
		// The file name takes the section's own extension, so it has the form "test.<extension>".
		File file = dir.resolve("test." + config.getFileExtension()).toFile();
		DOMImportExportHandler.createHandlerForDOMExecution().save(root, file, config.createDOMXMLStreamHandler(), DOMVersion.LATEST_VERSION);
		TestRootNode loaded = (TestRootNode) DOMImportExportHandler.createHandlerForDOMExecution()
				.load(file, config.createDOMXMLStreamHandler());
		// Comparing the XML text checks every saved attribute at once; xml() drops empty short
		// descriptions so that an unset value on one side still matches.
		assertEquals(xml(root), xml(loaded));
		assertTrue(loaded.getConnecitons().isEmpty());
	}

	private static String xml(AbstractDOMRootNode root) {
		// an unset short description reads back as the empty one
		return XMLUtil.transformXMLElementToString(DOMImportExportHandler.createHandlerForDOMExecution().getXMLElement(root)).replace(" shortDescription=\"\"", "");
	}
}
