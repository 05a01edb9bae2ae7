package com.calnolio.common.dom.script;

import static com.calnolio.common.dom.base.UserSteps.child;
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
import com.calnolio.lisa.widgets.search.DefaultSearchOption;

import org.junit.jupiter.api.Test;

/** J16: the script's search also looks into the Java source of its classes when the user asks for it. */
class ScriptSearchTest {

	@Test
	void searchInSourceCode() throws Exception {
		onEventThread(() -> {
			DOMMain editor = DOMMain.open(DOMMain.Kind.SCRIPT, null, false);
			DOMExplorerDetailSection section = editor.getSection();
			AbstractDOMNode helper = create(section, child(section.getCurrentDOMRoot(), "Klassen"), "Klasse", "Hilfe");
			String text = ((JavaCodeOwner) helper).getSourceCode().trim().split("\\s+")[0];
			ScriptDOMSearchProvider search = new ScriptDOMSearchProvider(section);
			assertNull(search.search(text, SearchContext.SearchDirection.NEW));
			((DefaultSearchOption) search.getSearchInOptions().get(0)).setOption(true);
			assertSame(helper, search.search(text, SearchContext.SearchDirection.NEW));
			discard(editor);
			return null;
		});
	}
}
