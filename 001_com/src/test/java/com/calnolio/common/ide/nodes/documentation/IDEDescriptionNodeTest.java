/*
 * Creates a description node in a package of a new module, makes it multilingual with German and
 * English texts, then narrows the selected languages to English only. The final check is on
 * identity: asking for the German description must return the very English document object that
 * was set.
 */
package com.calnolio.common.ide.nodes.documentation;

import static org.junit.jupiter.api.Assertions.assertSame;

import com.calnolio.common.ide.IDETestProject;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.lisa.doc.html.MediaDocument;

import java.nio.file.Path;
import java.util.List;

import ln.base_data.locale.LanguageTag;
import ln.base_data.other.Bool;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A multilingual description: a language the user deselects falls back to the English description.
 */
class IDEDescriptionNodeTest {

	@TempDir
	Path dir;

	@Test
	void deselectedLanguageFallsBackToEnglishDescription() throws Exception {
		// Keeps the IDE's user files inside the temporary folder.
		System.setProperty("user.home", dir.toString());
		IDETestProject ide = IDETestProject.start();
		// The finally block closes the IDE even when an assertion fails.
		try {
			AbstractIDENode module = ide.create(ide.root(), IDENodeMetaInfo.NODE_ID_MODULE_NODE, "Modul");
			AbstractIDENode pkg = ide.create(module, IDENodeMetaInfo.NODE_ID_PACKAGE_NODE, "paket");
			IDEDescriptionNode node = ide.create(pkg, IDENodeMetaInfo.NODE_ID_DESCRIPTION_NODE, "Hinweis");
			ide.set(node, IDEDescriptionNode.PROPERTY_IS_MULTILINGUAL, Bool.TRUE);
			ide.set(node, IDEDescriptionNode.PROPERTY_SELECTED_LANGUAGES, List.of(LanguageTag.de_DE, LanguageTag.en_US));
			MediaDocument english = MediaDocument.fromString("Customer list", false);
			ide.set(node, IDEDescriptionNode.createDescriptionKey(LanguageTag.en_US), english);
			ide.set(node, IDEDescriptionNode.createDescriptionKey(LanguageTag.de_DE), MediaDocument.fromString("Kundenliste", false));

			// Deselects German; its stored text must no longer be returned for de_DE.
			ide.set(node, IDEDescriptionNode.PROPERTY_SELECTED_LANGUAGES, List.of(LanguageTag.en_US));

			// assertSame: the fallback is the exact document set for en_US, not an equal copy.
			assertSame(english, node.getDescription(LanguageTag.de_DE));
		} finally {
			ide.close();
		}
	}
}
