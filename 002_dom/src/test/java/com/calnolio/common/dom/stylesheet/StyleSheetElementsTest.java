package com.calnolio.common.dom.stylesheet;

import static com.calnolio.common.dom.base.UserSteps.child;
import static com.calnolio.common.dom.base.UserSteps.create;
import static com.calnolio.common.dom.base.UserSteps.createSaveReopen;
import static com.calnolio.common.dom.base.UserSteps.onEventThread;
import static com.calnolio.common.dom.base.UserSteps.saveAndReopen;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.calnolio.common.dom.base.DOMMain;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.stylesheet.elements.resources.color.ColorConfigElement;
import com.calnolio.common.dom.stylesheet.elements.styleclass.StyleClassElement;
import com.calnolio.common.dom.stylesheet.elements.styleproperty.PropertyType;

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

	/** A style class with an unset text alignment is saved and read again. */
	@Test
	void unsetTextAlignment() throws Exception {
		onEventThread(() -> {
			DOMMain editor = DOMMain.open(DOMMain.Kind.STYLESHEET, null, false);
			DOMExplorerDetailSection section = editor.getSection();
			StyleClassElement styleClass = (StyleClassElement) create(section, child(section.getCurrentDOMRoot(), "Stilklassen"),
					"Stilklasse", "Text");
			styleClass.getStylePropertyContainer().insert(0, PropertyType.TEXT_ALIGN);
			StyleClassElement read = (StyleClassElement) child(child(saveAndReopen(editor, DOMMain.Kind.STYLESHEET, file())
					.getSection().getCurrentDOMRoot(), "Stilklassen"), "Text");
			assertNull(read.getStylePropertyContainer().getProperty(PropertyType.TEXT_ALIGN).getBaseValue());
			return null;
		});
	}

	private File file() {
		return dir.resolve("style.lnstil").toFile();
	}
}
