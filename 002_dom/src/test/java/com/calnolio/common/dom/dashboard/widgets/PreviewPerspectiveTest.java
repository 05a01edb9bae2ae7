package com.calnolio.common.dom.dashboard.widgets;

import static com.calnolio.common.dom.base.section.NewNodes.add;
import static com.calnolio.common.dom.base.section.NewNodes.onEventThread;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.calnolio.common.dom.base.DOMMain;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.UserSteps;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.dashboard.elements.Dashboard;
import com.calnolio.common.dom.dashboard.elements.ui.ActionElement;
import com.calnolio.common.dom.dashboard.elements.ui.LNLabelElement;
import com.calnolio.common.dom.dashboard.elements.ui.LNPanelElement;
import com.calnolio.common.dom.stylesheet.elements.resources.border.LNBorder;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;

import org.junit.jupiter.api.Test;

/**
 * J29: selecting a page of a dashboard in the editor's tree builds its running UI in the preview (styled by the default
 * style sheet): the page's text and action come out as a label and a button, in the page's order.
 */
class PreviewPerspectiveTest {

	private PreviewPerspective preview;

	@Test
	void selectedPageIsBuiltIntoThePreview() throws Exception {
		DOMMain editor = onEventThread(() -> {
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
			preview = (PreviewPerspective) section.getAdditionalPerspective(PreviewPerspective.DETAIL_PERSPECTIVE_KEY);
			((JTabbedPane) preview.getParent()).setSelectedComponent(preview);
			return main;
		});
		// the preview is built on the event thread after the selection
		List<String> shown = onEventThread(() -> {
			try {
				List<String> texts = new ArrayList<>();
				collect(preview.getComponent(), texts);
				return texts;
			} finally {
				editor.getSection().clearChangeFlag();
				editor.close();
			}
		});
		// the page has the border of its default style class
		assertEquals(List.of("Rahmen", "Label Willkommen", "Button Weiter"), shown);
	}

	/** The styled borders and the texts of the visible labels and buttons, in the order of the component tree. */
	private static void collect(Component component, List<String> texts) {
		if (!component.isVisible()) {
			return;
		}
		if (component instanceof JComponent && ((JComponent) component).getBorder() instanceof LNBorder) {
			texts.add("Rahmen");
		}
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
