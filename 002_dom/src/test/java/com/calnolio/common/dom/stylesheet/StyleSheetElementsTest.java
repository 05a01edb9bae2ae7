package com.calnolio.common.dom.stylesheet;

import static com.calnolio.common.dom.base.UserSteps.createSaveReopen;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import com.calnolio.common.dom.base.DOMMain;
import com.calnolio.common.dom.stylesheet.elements.resources.color.ColorConfigElement;
import com.calnolio.common.dom.stylesheet.elements.styleclass.StyleClassElement;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Elements of a stylesheet created through the folders' "new" menus survive saving and loading it. */
class StyleSheetElementsTest {

	@TempDir
	Path dir;

	/** J14 */
	@Test
	void colour() throws Exception {
		assertInstanceOf(ColorConfigElement.class, createSaveReopen(DOMMain.Kind.STYLESHEET, file(), "Ressourcen", "Farbe", "Hausfarbe"));
	}

	/** J15 */
	@Test
	void styleClass() throws Exception {
		assertInstanceOf(StyleClassElement.class,
				createSaveReopen(DOMMain.Kind.STYLESHEET, file(), "Stilklassen", "Stilklasse", "Überschrift"));
	}

	private File file() {
		return dir.resolve("style.lnstil").toFile();
	}
}
