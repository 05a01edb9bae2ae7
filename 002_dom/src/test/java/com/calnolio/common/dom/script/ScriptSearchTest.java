/*
 * Searches a new script for the first word of a class's generated source. One test calls the
 * search provider directly; the other goes through the toolbar's search popup. Each test creates
 * class "Hilfe" under "Klassen", runs on the event thread, and discards the editor at the end.
 */
package com.calnolio.common.dom.script;

import static com.calnolio.common.dom.base.UserSteps.child;
import static com.calnolio.common.dom.base.UserSteps.components;
import static com.calnolio.common.dom.base.UserSteps.create;
import static com.calnolio.common.dom.base.UserSteps.discard;
import static com.calnolio.common.dom.base.UserSteps.onEventThread;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.calnolio.common.dom.base.DOMMain;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.script.elements.JavaCodeOwner;
import com.calnolio.lisa.util.SearchContext;
import com.calnolio.lisa.widgets.LNButton;
import com.calnolio.lisa.widgets.button.LNCheckBox;
import com.calnolio.lisa.widgets.search.DefaultSearchOption;

import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.MenuSelectionManager;

import org.junit.jupiter.api.Test;

/** The script's search also looks into the Java source of its classes when the user asks for it. */
class ScriptSearchTest {

	@Test
	void searchInSourceCode() throws Exception {
		onEventThread(() -> {
			DOMMain editor = DOMMain.open(DOMMain.Kind.SCRIPT, null, false);
			DOMExplorerDetailSection section = editor.getSection();
			AbstractDOMNode helper = create(section, child(section.getCurrentDOMRoot(), "Klassen"), "Klasse", "Hilfe");
			// The search text is the first whitespace-separated word of the generated source, so
			// it occurs in the code.
			String text = ((JavaCodeOwner) helper).getSourceCode().trim().split("\\s+")[0];
			ScriptDOMSearchProvider search = new ScriptDOMSearchProvider(section);
			// With the options as they start, the same text is not found, so the search returns
			// null.
			assertNull(search.search(text, SearchContext.SearchDirection.NEW));
			((DefaultSearchOption) search.getSearchInOptions().get(0)).setOption(true);
			// Once the first search-in option is switched on, the same search returns the class
			// node.
			assertSame(helper, search.search(text, SearchContext.SearchDirection.NEW));
			discard(editor);
			return null;
		});
	}

	/** The toolbar's search field offers the source code option; with it on, Enter finds the class. */
	@Test
	void toolbarSearchWithSourceCodeOption() throws Exception {
		onEventThread(() -> {
			DOMMain editor = DOMMain.open(DOMMain.Kind.SCRIPT, null, false);
			DOMExplorerDetailSection section = editor.getSection();
			AbstractDOMNode helper = create(section, child(section.getCurrentDOMRoot(), "Klassen"), "Klasse", "Hilfe");
			for (LNButton button : components(section, LNButton.class)) {
				// The search button is found by its tooltip "Suchen"; clicking it opens a popup.
				if ("Suchen".equals(button.getToolTipText())) {
					button.doClick();
				}
			}
			// The popup is taken as the first element of the menu selection path, so the click
			// above must have left it open.
			JPopupMenu popup = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
			// orElseThrow fails the test if no check box reads "Quellcode".
			components(popup, LNCheckBox.class).stream().filter(box -> "Quellcode".equals(box.getText())).findFirst().orElseThrow().doClick();
			JTextField field = components(popup, JTextField.class).get(0);
			field.setText(((JavaCodeOwner) helper).getSourceCode().trim().split("\\s+")[0]);
			// postActionEvent acts like pressing Enter in the field; the result is read back as
			// the section's selected node.
			field.postActionEvent();
			assertSame(helper, section.getSelectedDOMNode());
			discard(editor);
			return null;
		});
	}
}
