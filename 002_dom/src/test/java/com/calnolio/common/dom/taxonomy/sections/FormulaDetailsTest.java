package com.calnolio.common.dom.taxonomy.sections;

import static com.calnolio.common.dom.base.UserSteps.child;
import static com.calnolio.common.dom.base.UserSteps.components;
import static com.calnolio.common.dom.base.UserSteps.create;
import static com.calnolio.common.dom.base.UserSteps.discard;
import static com.calnolio.common.dom.base.UserSteps.onEventThread;
import static com.calnolio.common.dom.base.UserSteps.select;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.calnolio.common.dom.base.DOMMain;
import com.calnolio.common.dom.base.detailpanel.DOMDPSection;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The elements whose details hold a formula's variable list (input field, reference, formula of the partners
 * and currencies, rule) are created and their detail panel opens (the list editor's write back of its list came back to
 * it and ran until the stack overflowed).
 */
class FormulaDetailsTest {

	@Test
	void elementsWithVariableListsOpenTheirDetails() throws Exception {
		List<String> shown = onEventThread(() -> {
			// Opened without a file, so a new, empty taxonomy with its standard folders is edited.
			DOMMain editor = DOMMain.open(DOMMain.Kind.TAXONOMY, null, false);
			DOMExplorerDetailSection section = editor.getSection();
			AbstractDOMNode root = section.getCurrentDOMRoot();
			AbstractDOMNode container = create(section, child(root, "Szenen"), "Container", "Bilanz");
			AbstractDOMNode dimensions = child(root, "Dimensionen");
			// There is one element of each kind whose details hold a variable list, each made in
			// the folder whose "Neu" menu offers it.
			List<AbstractDOMNode> created = List.of(create(section, container, "Eingabefeld", "Umsatz"),
					create(section, container, "Bezug", "Vorjahr"), create(section, child(dimensions, "Partner"), "Formel", "Alle Partner"),
					create(section, child(dimensions, "Transaktionsw\u00e4hrungen"), "Formel", "Alle W\u00e4hrungen"),
					create(section, child(root, "Regeln"), "Regel", "Pr\u00fcfung"));
			List<String> details = new ArrayList<>();
			for (AbstractDOMNode node : created) {
				// Selecting the element opens its detail panel. This is where the list editor's
				// write back kept calling itself.
				select(section, node);
				// The element's name goes first, so a failure names the element whose panel did
				// not open once.
				details.add(node + ": " + components(section, DOMDPSection.class).size());
			}
			// The editor is discarded on the event thread before the list goes back for the
			// assert.
			discard(editor);
			return details;
		});
		assertEquals(List.of("Umsatz: 1", "Vorjahr: 1", "Alle Partner: 1", "Alle W\u00e4hrungen: 1", "Pr\u00fcfung: 1"), shown);
	}
}
