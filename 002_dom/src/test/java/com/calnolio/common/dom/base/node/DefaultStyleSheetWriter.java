/*
 * Builds the default style sheet from scratch and saves it to the path given as the only argument.
 * main opens an empty style sheet editor through NewNodes.withEditor and does all its work on the
 * event thread. It first adds five shared resource nodes under the resource folder: two standard
 * colours, two borders and one font. It then adds twenty style classes that all refer to those
 * same instances and differ only in ID, name and which border they take. An invalid property or a
 * failed save throws, so main ends with that exception instead of reaching System.exit; withEditor
 * still clears the change flag and closes the editor.
 */
package com.calnolio.common.dom.base.node;

import static com.calnolio.common.dom.base.section.NewNodes.add;
import static com.calnolio.common.dom.base.section.NewNodes.withEditor;

import com.calnolio.common.dom.base.DOMMain;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.EmptyStyleSheetResourceManager;
import com.calnolio.common.dom.base.section.AbstractDOMEditController;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.common.dom.base.style.StylableElement;
import com.calnolio.common.dom.stylesheet.elements.StyleSheet;
import com.calnolio.common.dom.stylesheet.elements.resources.border.BorderConfigElement;
import com.calnolio.common.dom.stylesheet.elements.resources.border.BorderPart;
import com.calnolio.common.dom.stylesheet.elements.resources.border.EdgeConfigElement;
import com.calnolio.common.dom.stylesheet.elements.resources.border.LNBorderConfig;
import com.calnolio.common.dom.stylesheet.elements.resources.color.ColorConfigElement;
import com.calnolio.common.dom.stylesheet.elements.resources.color.StandardColor;
import com.calnolio.common.dom.stylesheet.elements.resources.font.FontConfigElement;
import com.calnolio.common.dom.stylesheet.elements.styleclass.StyleClassElement;
import com.calnolio.common.dom.stylesheet.elements.styleproperty.PropertyType;
import com.calnolio.common.dom.stylesheet.elements.styleproperty.StyleProperty;
import com.calnolio.common.dom.stylesheet.elements.styleproperty.StylePropertyContainer;
import com.calnolio.common.dom.stylesheet.elements.styleproperty.TextAlignmentProperty;

import java.io.File;
import java.util.EnumSet;

import ln.base_data.other.UUID;

/**
 * Writes the default style sheet that {@link EmptyStyleSheetResourceManager} loads from the class path
 * ({@code 002_dom/src/main/resources/com/calnolio/lisa/default/CalnoLioStyle.lnstil}): a new style sheet of the editor
 * holding one style class for each fixed default style class ID of {@link StylableElement}, with the properties the
 * style operations of the dashboard builders look up (background and font colour, border, editability, text
 * alignment, font), saved through the editor's save action. Run with the file to write as its argument.
 */
public final class DefaultStyleSheetWriter {

	/**
	 * Only static members are used, so no instance is ever made.
	 */
	private DefaultStyleSheetWriter() {
	}

	/**
	 * args[0] must hold the target path; with no argument an ArrayIndexOutOfBoundsException is
	 * thrown before any editor opens.
	 */
	public static void main(String[] args) throws Exception {
		File file = new File(args[0]);
		// The job runs on the event thread, and withEditor rethrows whatever the job throws on the
		// calling thread.
		withEditor(DOMMain.Kind.STYLESHEET, section -> {
			DOMUIContext ctx = section.getUIContext();
			// The cast holds only because the STYLESHEET kind gives a StyleSheet root; any other
			// root fails here with a ClassCastException.
			StyleSheet sheet = (StyleSheet) section.getCurrentDOMRoot();
			AbstractDOMNode resources = sheet.getResourceFolderRootElement();
			// These colour elements are created once and passed to every style class, so each
			// class refers to the same two resource nodes rather than its own copies.
			ColorConfigElement text = color(ctx, resources, "Schrift", StandardColor.BLACK);
			ColorConfigElement background = color(ctx, resources, "Hintergrund", StandardColor.WHITE);
			// "Linie" keeps whatever its new node configuration gives it, while "Ohne Rahmen" is
			// reconfigured below so that all its edges draw nothing.
			BorderConfigElement line = add(ctx, resources, BorderConfigElement.NEW_NODE_CONFIGURATION, "Linie");
			BorderConfigElement noLine = add(ctx, resources, BorderConfigElement.NEW_NODE_CONFIGURATION, "Ohne Rahmen");
			LNBorderConfig none = new LNBorderConfig();
			// All four edges are listed in the EnumSet, so no side of the "Ohne Rahmen" border
			// keeps a line.
			none.setEdgeType(EnumSet.of(BorderPart.TOP, BorderPart.RIGHT,
					BorderPart.BOTTOM, BorderPart.LEFT), EdgeConfigElement.EdgeType.NO_LINE);
			// The prepared config reaches the node only through its edit controller; changing the
			// local object afterwards would not affect the node.
			noLine.getEditController().setValue(ctx, BorderConfigElement.BorderConfigEditController.CONFIG, none);
			// A single font resource with the defaults of its new node configuration, shared by
			// every class like the colours.
			FontConfigElement font = add(ctx, resources, FontConfigElement.NEW_NODE_CONFIGURATION, "Standard");

			// Each row holds the fixed UUID, the display name and the border node, and the loop
			// reads them by position with casts. A row in another order fails with a
			// ClassCastException. Of the twenty rows, six use "Linie" and fourteen use "Ohne
			// Rahmen".
			Object[][] classes = {
					{ StylableElement.DEFAULT_STYLE_EMPTY_COMPONENT, "Komponente", noLine },
					{ StylableElement.DEFAULT_STYLE_LABEL_CAPTION, "Text: Beschriftung", noLine },
					{ StylableElement.DEFAULT_STYLE_LABEL_HEAD_LINE, "Text: \u00dcberschrift", noLine },
					{ StylableElement.DEFAULT_STYLE_LABEL_INNER_HEAD_LINE, "Text: innere \u00dcberschrift", noLine },
					{ StylableElement.DEFAULT_STYLE_LABEL_MENU_ITEM, "Text: Men\u00fceintrag", noLine },
					{ StylableElement.DEFAULT_STYLE_SEPARATOR_BLACK, "Trennlinie: schwarz", noLine },
					{ StylableElement.DEFAULT_STYLE_SEPARATOR_GREY, "Trennlinie: grau", noLine },
					{ StylableElement.DEFAULT_STYLE_SEPARATOR_BLUE, "Trennlinie: blau", noLine },
					{ StylableElement.DEFAULT_STYLE_SEPARATOR_YELLOW, "Trennlinie: gelb", noLine },
					{ StylableElement.DEFAULT_STYLE_MENU_AND_ACTION_MENUITEM, "Men\u00fc und Aktion: Men\u00fceintrag", noLine },
					{ StylableElement.DEFAULT_STYLE_MENU_AND_ACTION_SWITCHER, "Men\u00fc und Aktion: Schaltfl\u00e4che", line },
					{ StylableElement.DEFAULT_STYLE_MENU_AND_ACTION_HYPERLINK, "Men\u00fc und Aktion: Hyperlink", noLine },
					{ StylableElement.DEFAULT_PANEL_COLOR_GRADIENT, "Container: Rahmen und Farbe", line },
					{ StylableElement.DEFAULT_PANEL_GRAY, "Container: Rahmen und grau", line },
					{ StylableElement.DEFAULT_PANEL_EMPTY, "Container: leer", noLine },
					{ StylableElement.DEFAULT_STYLE_INPUT_FIELD_STANDARD, "Eingabefeld", line },
					{ StylableElement.DEFAULT_STYLE_INPUT_FIELD_STANDARD_NO_BORDER, "Eingabefeld ohne Rahmen", noLine },
					{ StylableElement.DEFAULT_STYLE_SCRIPT_TABLE, "Tabelle", line },
					{ StylableElement.DEFAULT_STYLE_PIVOT_TABLE, "Pivottabelle", line },
					{ StylableElement.DEFAULT_STYLE_TABLE_COLUMN, "Tabellenspalte", noLine } };
			for (Object[] styleClass : classes) {
				// Classes are appended under the style class folder in array order, each under the
				// UUID from its row.
				StyleClassElement element = styleClass(ctx, sheet.getStyleClassFolderRootElement(), (UUID) styleClass[0],
						(String) styleClass[1]);
				// The container is filled directly through set and written back once through the
				// edit controller after all six properties are in it.
				StylePropertyContainer properties = element.getStylePropertyContainer();
				set(properties, PropertyType.BACKGROUND_COLOR, background);
				set(properties, PropertyType.FONT_COLOR, text);
				set(properties, PropertyType.FONT, font);
				set(properties, PropertyType.BORDER, styleClass[2]);
				set(properties, PropertyType.TEXT_ALIGN, TextAlignmentProperty.TextAlign.LEFT);
				set(properties, PropertyType.EDITABILITY, true);
				// Hands the filled container to the edit controller in a single write.
				element.getEditController().setValue(ctx, StylePropertyContainer.STYLE_PROPERTY_CONTAINER, properties);
			}
			// Clears the sheet's view password before it is saved.
			sheet.setViewPassword(ctx, null);
			// A false result from the save action becomes an IllegalStateException naming the
			// file, which withEditor passes on after closing the editor.
			if (!DOMUserActions.saveToFile(section, file, null)) {
				throw new IllegalStateException("not saved: " + file);
			}
			// The job's result is not used by main.
			return null;
		});
		// Ends the JVM explicitly once the file is written, since a started Swing event dispatch
		// thread can otherwise keep it running.
		System.exit(0);
	}

	/**
	 * Adds a colour node through NewNodes.add under the given parent, then sets its standard
	 * colour.
	 */
	private static ColorConfigElement color(DOMUIContext ctx, AbstractDOMNode parent, String name, StandardColor color)
			throws Exception {
		ColorConfigElement element = add(ctx, parent, ColorConfigElement.NEW_NODE_CONFIGURATION, name);
		// The value goes in under the "standardColor" key of the colour element's edit controller.
		element.getEditController().setValue(ctx, "standardColor", color);
		return element;
	}

	/** A new style class with properties, under its fixed ID, made as the new node action makes it. */
	private static StyleClassElement styleClass(DOMUIContext ctx, AbstractDOMNode parent, UUID id, String name) {
		// Built by hand instead of through NewNodes.add so that the fixed ID can be set before the
		// node is attached. The steps follow add's order: the future parent is present while
		// values are written, it is removed before addChild, and configurePostCreation comes last.
		StyleClassElement element = new StyleClassElement();
		((AbstractDOMNode) element).setElementID(id);
		element.setFutureParent(parent);
		element.getEditController().setValue(ctx, AbstractDOMEditController.ELEMENT_NAME, name);
		// Switches the class to having style properties; main then reads and fills that container.
		element.getEditController().setValue(ctx, StylePropertyContainer.HAS_STYLE_PROPERTY, true);
		// The future parent is removed before the real addChild, as in NewNodes.add.
		element.removeFutureParent();
		parent.addChild(ctx, element);
		element.configurePostCreation(ctx);
		return element;
	}

	/**
	 * Inserts at index getList().size(), so each type goes after the entries already there. On a
	 * container holding n entries, the six calls from main fill positions n to n+5, in the order
	 * background, font colour, font, border, alignment, editability. The property is then fetched
	 * by type and given the value.
	 */
	private static void set(StylePropertyContainer properties, PropertyType type, Object value) {
		properties.insert(properties.getList().size(), type);
		StyleProperty property = properties.getProperty(type);
		// The value can be a resource node, an enum constant or a Boolean, depending on the type;
		// validity is only checked afterwards.
		property.setValue(value);
		// An invalid value throws at once, naming the property type, and this aborts the whole
		// run.
		if (!property.isValid()) {
			throw new IllegalStateException("no valid value for " + type);
		}
	}
}
