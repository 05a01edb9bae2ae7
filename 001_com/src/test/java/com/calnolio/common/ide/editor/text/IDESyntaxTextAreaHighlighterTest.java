/*
 * Opens a method body in the IDE's code editor and adds a marked-occurrence highlight through the
 * IDE's own highlighter. It paints the editor once and then replaces that highlighter with a plain
 * one, expecting none of these steps to throw. All editor work runs on the Swing event thread.
 */
package com.calnolio.common.ide.editor.text;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnolio.common.ide.IDETestProject;
import com.calnolio.common.ide.IDETestStart;
import com.calnolio.common.ide.editor.develop.Editor;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.java.AbstractJavaMethodNode;
import com.calnolio.common.ide.nodes.java.JavaClassNode;
import com.calnolio.common.ide.nodes.structure.ModuleNode;
import com.calnolio.common.ide.nodes.structure.PackageNode;

import java.awt.image.BufferedImage;
import java.nio.file.Path;

import javax.swing.SwingUtilities;

import ln.base_data.text.VarChar;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextAreaHighlighter;
import org.fife.ui.rtextarea.SmartHighlightPainter;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The highlighter of a method's code editor: the marked occurrences it shows.
 */
class IDESyntaxTextAreaHighlighterTest {

	@TempDir
	Path dir;

	/** A highlighter that shows a marked occurrence can be replaced; it clears the occurrence as it goes. */
	@Test
	void highlighterShowingAnOccurrenceIsReplaced() throws Exception {
		// Set before the IDE starts so that it uses the temporary directory as its home.
		System.setProperty("user.home", dir.toString());
		IDETestProject ide = IDETestProject.start();
		ModuleNode module = ide.create(ide.root(), IDENodeMetaInfo.NODE_ID_MODULE_NODE, "Modul");
		PackageNode pack = ide.create(module, IDENodeMetaInfo.NODE_ID_PACKAGE_NODE, "rechnen");
		JavaClassNode type = ide.create(pack, IDENodeMetaInfo.NODE_ID_JAVA_CLASS_NODE, "Rechner");
		// The body holds the word the test later marks, so the editor has text to highlight.
		ide.set(ide.create(type, IDENodeMetaInfo.NODE_ID_JAVA_METHOD_NODE, "pruefen"), AbstractJavaMethodNode.PROPERTY_BODY,
				VarChar.valueOf("int summe = 42;"));
		// Selecting the method node is what opens its body in an editor; it is done on the event
		// thread like any user selection.
		SwingUtilities.invokeAndWait(() -> ide.panel.propCurrentNode().set(IDETestStart.node(ide.panel, "pruefen")));
		SwingUtilities.invokeAndWait(() -> {
			// Picks the first editor that is both showing and editable; orElseThrow fails the test
			// if the method's editor did not open.
			Editor editor = IDETestStart.all(ide.panel, Editor.class).stream().filter(e -> e.isShowing() && e.isEditable())
					.findFirst().orElseThrow();
			assertTrue(editor.getText().contains("summe"), editor.getText());
			IDESyntaxTextAreaHighlighter highlighter = (IDESyntaxTextAreaHighlighter) editor.getHighlighter();
			// "summe" has 5 characters, so start to start + 5 spans exactly that word.
			int start = editor.getText().indexOf("summe");
			assertDoesNotThrow(() -> highlighter.addMarkedOccurrenceHighlight("fehler", start, start + 5, new SmartHighlightPainter()));
			// Painting into an off-screen image makes the highlighter draw the marked occurrence,
			// so that it is really in use when it is replaced.
			editor.paint(new BufferedImage(editor.getWidth(), editor.getHeight(), BufferedImage.TYPE_INT_RGB).createGraphics());

			// Replacing the highlighter while the occurrence is shown must clear it without an
			// exception.
			assertDoesNotThrow(() -> editor.setHighlighter(new RSyntaxTextAreaHighlighter()));
		});
		// Closes the IDE started by IDETestProject.start.
		ide.close();
	}
}
