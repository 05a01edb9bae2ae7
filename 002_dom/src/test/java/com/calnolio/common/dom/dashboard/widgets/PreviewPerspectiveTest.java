package com.calnolio.common.dom.dashboard.widgets;

import static com.calnolio.common.dom.base.UserSteps.child;
import static com.calnolio.common.dom.base.UserSteps.components;
import static com.calnolio.common.dom.base.UserSteps.create;
import static com.calnolio.common.dom.base.section.NewNodes.add;
import static com.calnolio.common.dom.base.section.NewNodes.onEventThread;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.calnolio.common.dom.base.DOMMain;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.UserSteps;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.base.style.StylableElement;
import com.calnolio.common.dom.dashboard.elements.Dashboard;
import com.calnolio.common.dom.dashboard.elements.ui.ActionElement;
import com.calnolio.common.dom.dashboard.elements.ui.LNLabelElement;
import com.calnolio.common.dom.dashboard.elements.ui.LNPanelElement;
import com.calnolio.common.dom.stylesheet.elements.resources.border.LNBorder;
import com.calnolio.common.dom.stylesheet.elements.resources.color.StandardColor;
import com.calnolio.common.dom.stylesheet.elements.styleclass.StyleClassElement;
import com.calnolio.common.dom.stylesheet.elements.styleproperty.PropertyType;
import com.calnolio.common.dom.stylesheet.elements.styleproperty.StylePropertyContainer;
import com.calnolio.lisa.application.preview.FeaturePreviewKey;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * Selecting a page of a dashboard in the editor's tree builds its running UI in the preview (styled by the default
 * style sheet): the page's text and action come out as a label and a button, in the page's order; with style sheets
 * on, the page's own style classes restyle them.
 */
class PreviewPerspectiveTest {

	/**
	 * Set by showPage and read by the later event-thread blocks, because showPage hands back only
	 * the editor; each test overwrites it.
	 */
	private static PreviewPerspective preview;

	@Test
	void selectedPageIsBuiltIntoThePreview() throws Exception {
		// The page is built and selected in one event-thread task, and the preview is read in a
		// later one, so the build the selection triggers runs in between.
		DOMMain editor = onEventThread(PreviewPerspectiveTest::showPage);
		// the preview is built on the event thread after the selection
		List<String> shown = onEventThread(() -> {
			try {
				List<String> texts = new ArrayList<>();
				// The expected list depends on the order of the component tree, since collect
				// walks it depth first.
				collect(preview.getComponent(), texts);
				return texts;
			} finally {
				// The change flag is cleared before closing, so close does not treat the new,
				// unsaved dashboard as modified.
				editor.getSection().clearChangeFlag();
				editor.close();
			}
		});
		// the page has the border of its default style class
		assertEquals(List.of("Rahmen", "Label Willkommen", "Button Weiter"), shown);
	}

	/**
	 * With style sheets on, a style class with a background colour made while the preview shows the page
	 * paints the page's text and button; the button still runs.
	 */
	@Test
	void styleClassRestylesThePreview() throws Exception {
		// The property is read when the preview is built, so it is set before showPage. It is
		// global to the JVM, so the finally block clears it.
		System.setProperty(FeaturePreviewKey.STYLE_SHEETS.getPropertyName(), "true");
		try {
			DOMMain editor = onEventThread(PreviewPerspectiveTest::showPage);
			onEventThread(() -> {
				DOMExplorerDetailSection section = editor.getSection();
				DOMUIContext ctx = section.getUIContext();
				AbstractDOMNode formatting = child(section.getCurrentDOMRoot(), "Formatierung");
				AbstractDOMNode red = create(section, formatting, "Farbe", "Rot");
				red.getEditController().setValue(ctx, "standardColor", StandardColor.RED);
				StyleClassElement background = (StyleClassElement) create(section, formatting, "Stilklasse", "Hintergrund");
				// The class is switched to having style properties before its property container
				// is filled.
				background.getEditController().setValue(ctx, StylePropertyContainer.HAS_STYLE_PROPERTY, true);
				StylePropertyContainer properties = background.getStylePropertyContainer();
				properties.insert(0, PropertyType.BACKGROUND_COLOR);
				properties.getProperty(PropertyType.BACKGROUND_COLOR).setValue(red);
				// The container is changed in place, then set again through the edit controller so
				// the change goes the same way as the other edits.
				background.getEditController().setValue(ctx, StylePropertyContainer.STYLE_PROPERTY_CONTAINER, properties);
				// Every child of the first node under "Szenen" gets a class list holding only the
				// new class.
				for (AbstractDOMNode element : child(section.getCurrentDOMRoot(), "Szenen").getChildren().get(0).getChildren()) {
					element.getEditController().setValue(ctx, StylableElement.STYLE_CLASS_LIST, List.of(background));
				}
				return null;
			});
			// the preview is built again on the event thread after the change
			List<Object> painted = onEventThread(() -> {
				try {
					List<Object> colours = new ArrayList<>();
					// Validating lays out the rebuilt components. A component of width or height 0
					// would make the BufferedImage constructor throw IllegalArgumentException.
					SwingUtilities.getWindowAncestor(preview).validate();
					for (JComponent component : components(preview.getComponent(), JComponent.class)) {
						if (component instanceof JLabel && "Willkommen".equals(((JLabel) component).getText())
								|| component instanceof AbstractButton && "Weiter".equals(((AbstractButton) component).getText())) {
							BufferedImage image = new BufferedImage(component.getWidth(), component.getHeight(), BufferedImage.TYPE_INT_RGB);
							component.paint(image.getGraphics());
							// The pixel at (3, 3) lies just inside the corner, so the component
							// must be at least 4 by 4 pixels or getRGB throws.
							colours.add(new Color(image.getRGB(3, 3)));
						}
						// Every button is clicked after it has been painted, so the colour is
						// taken before the action runs; the click only has to complete without
						// throwing.
						if (component instanceof AbstractButton) {
							((AbstractButton) component).doClick();
						}
					}
					return colours;
				} finally {
					editor.getSection().clearChangeFlag();
					editor.close();
				}
			});
			// new Color(int) has alpha 255, so it equals Color.RED only if the pixel is exactly
			// 255, 0, 0.
			assertEquals(List.of(Color.RED, Color.RED), painted);
		} finally {
			System.clearProperty(FeaturePreviewKey.STYLE_SHEETS.getPropertyName());
		}
	}

	/** A new dashboard whose page holds a text and an action that goes to it; the page selected, the preview shown. */
	private static DOMMain showPage() throws Exception {
		DOMMain main = DOMMain.open(DOMMain.Kind.DASHBOARD, null, false);
		DOMExplorerDetailSection section = main.getSection();
		DOMUIContext ctx = section.getUIContext();
		Dashboard dashboard = (Dashboard) section.getCurrentDOMRoot();
		LNPanelElement page = add(ctx, dashboard.getRootElementUI(), LNPanelElement.NEW_NODE_CONFIG, "Seite");
		LNLabelElement text = add(ctx, page, LNLabelElement.NEW_NODE_CONFIG, "Willkommen");
		ActionElement action = add(ctx, page, ActionElement.NEW_NODE_CONFIG, "Weiter");
		action.getEditController().setValue(ctx, ActionElement.EditController.SELECTED_ACTION_TYPE, ActionElement.ActionType.GO_TO);
		action.getEditController().setValue(ctx, ActionElement.EditController.TARGET_ELEMENT, text);
		// the start shows the preview as the host does; it follows the node selected in the tree
		UserSteps.select(section, page);
		// The preview sits in a JTabbedPane. Its tab is selected so it becomes visible, because
		// collect skips invisible components.
		preview = (PreviewPerspective) section.getAdditionalPerspective(PreviewPerspective.DETAIL_PERSPECTIVE_KEY);
		((JTabbedPane) preview.getParent()).setSelectedComponent(preview);
		return main;
	}

	/** The styled borders and the texts of the visible labels and buttons, in the order of the component tree. */
	private static void collect(Component component, List<String> texts) {
		// An invisible component is skipped together with everything inside it.
		if (!component.isVisible()) {
			return;
		}
		// A bordered component adds "Rahmen" before its own text, so the page's border comes ahead
		// of its label and button.
		if (component instanceof JComponent && ((JComponent) component).getBorder() instanceof LNBorder) {
			texts.add("Rahmen");
		}
		// Labels with null or empty text are left out. Buttons are always listed, so a button
		// without text shows up as "Button null".
		if (component instanceof JLabel && ((JLabel) component).getText() != null && !((JLabel) component).getText().isEmpty()) {
			texts.add("Label " + ((JLabel) component).getText());
		} else if (component instanceof AbstractButton) {
			texts.add("Button " + ((AbstractButton) component).getText());
		}
		if (component instanceof Container) {
			for (Component child : ((Container) component).getComponents()) {
				collect(child, texts);
			}
		}
	}
}
