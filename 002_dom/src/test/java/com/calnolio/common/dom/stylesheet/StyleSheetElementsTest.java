/*
 * Tests open a new stylesheet editor and create elements through the "new" menus of the folders
 * Ressourcen, Stilklassen and Stile. They check that values, including unset or cleared ones, come
 * back after saving and reopening. They also check that merely showing a style leaves the
 * Speichern button disabled while edits enable it. Two tests paint a border and gradient previews
 * into images and compare pixels. Each test does its UI work on the event thread via
 * onEventThread, and the painting tests clear the change flag before closing.
 */
package com.calnolio.common.dom.stylesheet;

import static com.calnolio.common.dom.base.UserSteps.answerDialog;
import static com.calnolio.common.dom.base.UserSteps.child;
import static com.calnolio.common.dom.base.UserSteps.components;
import static com.calnolio.common.dom.base.UserSteps.create;
import static com.calnolio.common.dom.base.UserSteps.createSaveReopen;
import static com.calnolio.common.dom.base.UserSteps.onEventThread;
import static com.calnolio.common.dom.base.UserSteps.press;
import static com.calnolio.common.dom.base.UserSteps.saveAndReopen;
import static com.calnolio.common.dom.base.UserSteps.select;
import static com.calnolio.common.dom.base.UserSteps.toolbarButton;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnolio.common.dom.base.DOMMain;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.stylesheet.elements.resources.border.BorderConfigElement;
import com.calnolio.common.dom.stylesheet.elements.resources.border.BorderPart;
import com.calnolio.common.dom.stylesheet.elements.resources.border.CornerConfigElement;
import com.calnolio.common.dom.stylesheet.elements.resources.border.EdgeConfigElement;
import com.calnolio.common.dom.stylesheet.elements.resources.border.LNBorderConfig;
import com.calnolio.common.dom.stylesheet.elements.resources.color.ColorConfigElement;
import com.calnolio.common.dom.stylesheet.elements.resources.color.LNColorConfig;
import com.calnolio.common.dom.stylesheet.elements.resources.gradient.GradientConfigContainer;
import com.calnolio.common.dom.stylesheet.elements.resources.gradient.GradientConfigElement;
import com.calnolio.common.dom.stylesheet.elements.resources.gradient.LNGradientProportion;
import com.calnolio.common.dom.stylesheet.elements.styleclass.StyleClassElement;
import com.calnolio.common.dom.stylesheet.elements.styleproperty.BorderAdaption;
import com.calnolio.common.dom.stylesheet.elements.styleproperty.BorderPartAdaption;
import com.calnolio.common.dom.stylesheet.elements.styleproperty.GradientAdaption;
import com.calnolio.common.dom.stylesheet.elements.styleproperty.PropertyType;
import com.calnolio.common.dom.stylesheet.elements.styleproperty.StyleProperty;
import com.calnolio.common.dom.stylesheet.sections.resources.gradient.GradientPreviewPanel;
import com.calnolio.common.dom.stylesheet.sections.styleproperty.ColorAdaptionPanel;
import com.calnolio.common.dom.stylesheet.sections.styleproperty.GradientAdaptionDialogCreator;
import com.calnolio.lisa.util.PercentageNumber;
import com.calnolio.lisa.widgets.button.LNCheckBox;
import com.calnolio.lisa.widgets.field.PercentageNumberField;
import com.calnolio.lisa.widgets.listeditor.ListEditor;

import java.awt.Container;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.border.Border;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Elements of a stylesheet created through the folders' "new" menus survive saving and loading it. */
class StyleSheetElementsTest {

	@TempDir
	Path dir;

	@Test
	void colour() throws Exception {
		// Creates the element "Hausfarbe" through the "Farbe" entry of Ressourcen, saves it to
		// file(), reopens it and returns the element read back.
		assertInstanceOf(ColorConfigElement.class, createSaveReopen(DOMMain.Kind.STYLESHEET, file(), "Ressourcen", "Farbe", "Hausfarbe"));
	}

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
			// Inserts the text alignment as the first property without giving it a value, so its
			// base value stays unset.
			styleClass.getStylePropertyContainer().insert(0, PropertyType.TEXT_ALIGN);
			// Saves, reopens and finds the style class again by folder and name.
			StyleClassElement read = (StyleClassElement) child(child(saveAndReopen(editor, DOMMain.Kind.STYLESHEET, file())
					.getSection().getCurrentDOMRoot(), "Stilklassen"), "Text");
			assertNull(read.getStylePropertyContainer().getProperty(PropertyType.TEXT_ALIGN).getBaseValue());
			return null;
		});
	}

	/** A colour whose standard colour was cleared is saved and read again without one. */
	@Test
	void clearedStandardColour() throws Exception {
		onEventThread(() -> {
			DOMMain editor = DOMMain.open(DOMMain.Kind.STYLESHEET, null, false);
			DOMExplorerDetailSection section = editor.getSection();
			ColorConfigElement colour = (ColorConfigElement) create(section, child(section.getCurrentDOMRoot(), "Ressourcen"),
					"Farbe", "Leer");
			// Setting null clears the colour's standard colour.
			colour.getEditController().setValue(section.getUIContext(), "standardColor", null);
			ColorConfigElement read = (ColorConfigElement) child(child(saveAndReopen(editor, DOMMain.Kind.STYLESHEET, file())
					.getSection().getCurrentDOMRoot(), "Ressourcen"), "Leer");
			assertNull(read.getEditController().getValue(null, "standardColor"));
			return null;
		});
	}

	/** Showing a reopened style's panel leaves the document unchanged; a style class chosen in it changes it. */
	@Test
	void shownStyleLeavesTheDocumentUnchanged() throws Exception {
		onEventThread(() -> {
			DOMMain editor = DOMMain.open(DOMMain.Kind.STYLESHEET, null, false);
			DOMExplorerDetailSection section = editor.getSection();
			// The style class "Warnung" is created so the style's list of style classes has
			// exactly one entry to choose.
			create(section, child(section.getCurrentDOMRoot(), "Stilklassen"), "Stilklasse", "Warnung");
			create(section, child(section.getCurrentDOMRoot(), "Stile"), "Stil", "Fett");
			// From here on the section is the reopened document's.
			section = saveAndReopen(editor, DOMMain.Kind.STYLESHEET, file()).getSection();
			select(section, child(child(section.getCurrentDOMRoot(), "Stile"), "Fett"));
			// Only selecting the style shows its panel, and that must not mark the document
			// changed.
			assertFalse(toolbarButton(section, "Speichern").isEnabled());

			// "+" in the style classes, then a click on the style class in the field's tree
			ListEditor styleClasses = components(section, ListEditor.class).get(0);
			// "+" adds a row and opens a combo box as the cell editor.
			press(styleClasses, "+");
			JComboBox<?> field = (JComboBox<?>) styleClasses.getLNTable().getEditorComponent();
			field.showPopup();
			// The popup's first accessible child holds the tree as a JTable.
			JTable tree = components((Container) field.getUI().getAccessibleChild(field, 0), JTable.class).get(0);
			Rectangle cell = tree.getCellRect(0, 0, false);
			// Press, release and click at 5,5 inside the first cell pick the tree's first entry,
			// the only style class, "Warnung".
			for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED }) {
				tree.dispatchEvent(new MouseEvent(tree, id, 0, InputEvent.BUTTON1_DOWN_MASK, cell.x + 5, cell.y + 5, 1, false, MouseEvent.BUTTON1));
			}
			assertEquals("Warnung", String.valueOf(styleClasses.getLNTable().getValueAt(0, 0)));
			assertTrue(toolbarButton(section, "Speichern").isEnabled());
			return null;
		});
	}

	/** A property row added through a reopened style's list editor changes the document. */
	@Test
	void propertyRowChangesTheDocument() throws Exception {
		onEventThread(() -> {
			DOMMain editor = DOMMain.open(DOMMain.Kind.STYLESHEET, null, false);
			DOMExplorerDetailSection section = editor.getSection();
			create(section, child(section.getCurrentDOMRoot(), "Stile"), "Stil", "Fett");
			section = saveAndReopen(editor, DOMMain.Kind.STYLESHEET, file()).getSection();
			select(section, child(child(section.getCurrentDOMRoot(), "Stile"), "Fett"));

			// the lists of the style classes, the conditions and the properties
			JTable properties = components(section, ListEditor.class).get(2).getLNTable();
			// Setting the cell directly, as the editor would, must enable Speichern.
			properties.setValueAt(PropertyType.TEXT_ALIGN, 0, 0);
			assertEquals(PropertyType.TEXT_ALIGN, properties.getValueAt(0, 0));
			assertTrue(toolbarButton(section, "Speichern").isEnabled());
			return null;
		});
	}

	/**
	 * A style class whose border takes the top line away paints the border after the border's corners were rounded:
	 * the top corners take the colour of the missing line for their gradient.
	 */
	@Test
	void borderWithoutTopLinePaintsRoundedCorners() throws Exception {
		onEventThread(() -> {
			DOMMain editor = DOMMain.open(DOMMain.Kind.STYLESHEET, null, false);
			DOMExplorerDetailSection section = editor.getSection();
			BorderConfigElement border = (BorderConfigElement) create(section, child(section.getCurrentDOMRoot(), "Ressourcen"),
					"Rahmen", "Linie");
			StyleClassElement styleClass = (StyleClassElement) create(section, child(section.getCurrentDOMRoot(), "Stilklassen"),
					"Stilklasse", "Kasten");
			// Adds a BORDER property whose value is the border "Linie".
			styleClass.getStylePropertyContainer().insert(0, PropertyType.BORDER);
			StyleProperty property = styleClass.getStylePropertyContainer().getProperty(PropertyType.BORDER);
			property.setValue(border);
			BorderPartAdaption noTopLine = new BorderPartAdaption();
			noTopLine.setAdaptedEdgeType(EdgeConfigElement.EdgeType.NO_LINE);
			// The adaption changes only the TOP part, setting its edge type to NO_LINE.
			property.setAdaption(new BorderAdaption(new HashMap<>(Map.of(BorderPart.TOP, noTopLine))));
			// The corners are rounded on a clone, and the clone is set through the edit controller
			// after the adaption exists. This checks that the adapted border reflects a later
			// change to the resource.
			LNBorderConfig rounded = border.getBorderConfig().cloneConfig();
			rounded.setCornerType(EnumSet.of(BorderPart.TOP_LEFT, BorderPart.TOP_RIGHT, BorderPart.BOTTOM_LEFT,
					BorderPart.BOTTOM_RIGHT), CornerConfigElement.CornerType.ROUNDED_5);
			border.getEditController().setValue(section.getUIContext(), BorderConfigElement.BorderConfigEditController.CONFIG, rounded);

			// The panel's size of 100 by 50 matches the image, and the image starts fully
			// transparent.
			JPanel panel = new JPanel();
			panel.setSize(100, 50);
			BufferedImage image = new BufferedImage(100, 50, BufferedImage.TYPE_INT_ARGB);
			Graphics graphics = image.getGraphics();
			((Border) property.getAdaptedValue()).paintBorder(panel, graphics, 0, 0, 100, 50);
			graphics.dispose();
			// the arc of the top left corner, above where the left line starts
			assertNotEquals(0, image.getRGB(1, 2) >>> 24);
			section.clearChangeFlag();
			editor.close();
			return null;
		});
	}

	/** The preview of the gradient adaption dialog shows a start colour made darker in the dialog, as the dialog then gives it. */
	@Test
	void gradientAdaptionPreviewShowsColourAdaption() throws Exception {
		onEventThread(() -> {
			DOMMain editor = DOMMain.open(DOMMain.Kind.STYLESHEET, null, false);
			DOMExplorerDetailSection section = editor.getSection();
			GradientConfigElement gradient = (GradientConfigElement) create(section, child(section.getCurrentDOMRoot(), "Ressourcen"),
					"Farbverlauf", "Verlauf");
			// Sets one key element built from two default colours, with proportion 100.
			gradient.getEditController().setValue(section.getUIContext(), "keyGradientElements", new ArrayList<>(List.of(
					new GradientConfigContainer(new LNColorConfig(), new LNColorConfig(), new LNGradientProportion(100.0F, false)))));
			int[][] shown = new int[1][];
			answerDialog("Anpassung", dialog -> {
				ColorAdaptionPanel start = components(dialog, ColorAdaptionPanel.class).get(0);
				// In the start colour's panel, the checkbox is ticked and the percentage is set to
				// -0.5, which the method comment calls making it darker.
				components(start, LNCheckBox.class).get(0).setSelected(true);
				components(start, PercentageNumberField.class).get(0).setPercentageNumber(new PercentageNumber(-0.5, 2, true));
				// after the preview of the resource above
				shown[0] = pixels(components(dialog, GradientPreviewPanel.class).get(1));
				press(dialog, "OK");
			});
			// Opening the dialog triggers the handler above, which presses OK; the result's data
			// is the adaption the dialog gives.
			GradientAdaption adaption = GradientAdaptionDialogCreator.showDialog(section.getUIContext(), gradient, null, null).getResult().getData();
			// A preview painted from the gradient and the returned adaption must match, pixel for
			// pixel, the one shown inside the dialog.
			assertArrayEquals(pixels(new GradientPreviewPanel(gradient, adaption)), shown[0]);
			section.clearChangeFlag();
			editor.close();
			return null;
		});
	}

	/**
	 * Paints the preview at 50 by 50 into an ARGB image and returns its 2500 pixels row by row,
	 * with a scan size of 50.
	 */
	private static int[] pixels(GradientPreviewPanel preview) {
		preview.setSize(50, 50);
		BufferedImage image = new BufferedImage(50, 50, BufferedImage.TYPE_INT_ARGB);
		Graphics graphics = image.getGraphics();
		preview.paint(graphics);
		graphics.dispose();
		return image.getRGB(0, 0, 50, 50, null, 0, 50);
	}

	private File file() {
		// The same file name in each test; JUnit gives each test its own directory.
		return dir.resolve("style.lnstil").toFile();
	}
}
