/*
 * Drives the taxonomy editor's preview perspective in four event-thread steps. First it builds a
 * container with two decimal input fields and a formula A + B bound to them. Next it types 100 and
 * 50 into the preview's formatted fields, then checks that the formula's field is wholly visible
 * once the preview tab is selected and its window validated. Last it reads the three field values
 * and the first field's stored value from the instance document in the UI context. The steps share
 * the section, the context and the created concepts, and the test opens and discards the editor
 * itself.
 */
package com.calnolio.common.dom.taxonomy.widgets;

import static com.calnolio.common.dom.base.UserSteps.child;
import static com.calnolio.common.dom.base.UserSteps.components;
import static com.calnolio.common.dom.base.UserSteps.create;
import static com.calnolio.common.dom.base.UserSteps.discard;
import static com.calnolio.common.dom.base.UserSteps.onEventThread;
import static com.calnolio.common.dom.base.UserSteps.select;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnolio.common.dom.base.DOMMain;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.dashboard.widgets.PreviewPerspective;
import com.calnolio.common.dom.taxonomy.VariableDelegate;
import com.calnolio.common.dom.taxonomy.elements.ConceptElement;
import com.calnolio.common.dom.taxonomy.elements.DataTypeHolder;
import com.calnolio.common.dom.taxonomy.elements.enums.DataType;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueManager;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFormattedTextField;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The taxonomy's preview shows the selected concept with its container as the instance document editor
 * does; a value typed into a field is kept in the instance document and the formula of the container shows its sum,
 * inside the dialog.
 */
class TaxonomyPreviewTest {

	@Test
	void typedValuesAreKeptAndSummedByTheFormula() throws Exception {
		DOMMain editor = onEventThread(() -> DOMMain.open(DOMMain.Kind.TAXONOMY, null, false));
		DOMExplorerDetailSection section = editor.getSection();
		DOMUIContext ctx = section.getUIContext();
		List<AbstractDOMNode> concepts = onEventThread(() -> {
			AbstractDOMNode balance = create(section, child(section.getCurrentDOMRoot(), "Szenen"), "Container", "Bilanz");
			List<AbstractDOMNode> made = List.of(create(section, balance, "Eingabefeld", "Umsatz"),
					create(section, balance, "Eingabefeld", "Kosten"), create(section, balance, "Formel", "Ergebnis"));
			for (AbstractDOMNode concept : made) {
				// Every concept gets the decimal data type, so the operands and the result hold
				// numbers that the last step can cast to Number.
				concept.getEditController().setValue(ctx, "keyDataType", DataType.DECIMAL_NUMBER);
			}
			AbstractDOMNode result = made.get(2);
			// The formula names two variables, and the code below binds the first two entries of
			// the variable list read back from the controller.
			result.getEditController().setValue(ctx, "keyFormula", "A + B");
			@SuppressWarnings("unchecked")
			List<VariableDelegate> variables = (List<VariableDelegate>) result.getEditController().getValue(ctx, "keyVariableHolder");
			// The first entry is bound to Umsatz and the second to Kosten, so with 100 and 50
			// typed in, the formula is expected to show 150.
			variables.get(0).setDelegateNode((DataTypeHolder) made.get(0));
			variables.get(1).setDelegateNode((DataTypeHolder) made.get(1));
			// The changed list is set again through the edit controller, the same path the data
			// type and the formula took.
			result.getEditController().setValue(ctx, "keyVariableHolder", variables);
			// Selecting the first input field makes the preview show it with its container, which
			// is where the next step finds the fields.
			select(section, made.get(0));
			return made;
		});
		// the preview is built on the event thread after the selection
		onEventThread(() -> {
			// fields returns the preview's formatted fields in component order, and indexes 0 and
			// 1 are taken as Umsatz and Kosten before the formula itself is selected.
			type(fields(section).get(0), "100");
			type(fields(section).get(1), "50");
			select(section, concepts.get(2));
			return null;
		});
		// the preview's scroll pane gives up width, so the result lies wholly inside the dialog at its opening size
		boolean resultVisible = onEventThread(() -> {
			// The preview sits in a tabbed pane, and selecting its tab makes it the pane's shown
			// component, so validating the window lays it out.
			Component preview = (Component) section.getAdditionalPerspective(PreviewPerspective.DETAIL_PERSPECTIVE_KEY).getComponent();
			((JTabbedPane) preview.getParent()).setSelectedComponent(preview);
			JFormattedTextField result = fields(section).get(2);
			SwingUtilities.getWindowAncestor(result).validate();
			// The field counts as wholly visible only when its visible rectangle equals its full
			// bounds from the origin. For example, a field 80 pixels wide that the scroll pane
			// cuts to 60 has a visible width of 60 and fails.
			return result.getVisibleRect().equals(new Rectangle(result.getSize()));
		});
		assertTrue(resultVisible, "the formula's result lies inside the dialog");
		List<Double> shown = onEventThread(() -> {
			List<Double> values = new ArrayList<>();
			for (JFormattedTextField field : fields(section)) {
				// Each field's value must be a Number, and the expected order is 100, 50 and then
				// the formula's 150.
				values.add(((Number) field.getValue()).doubleValue());
			}
			// The value manager is read from the UI context under keyValueManager, and the first
			// concept's calculation value of 100 shows that the typed value was stored and not
			// only displayed.
			InstanceDocumentValueManager document = (InstanceDocumentValueManager) ctx.getProperty("keyValueManager");
			values.add(((Number) document.read().getCalculationValue(
					InstanceDocumentValueManager.createFieldKey((ConceptElement) concepts.get(0)))).doubleValue());
			// The editor is discarded inside the last event-thread step, before the assertion
			// runs.
			discard(editor);
			return values;
		});
		assertEquals(List.of(100.0, 50.0, 150.0, 100.0), shown);
	}

	private static List<JFormattedTextField> fields(DOMExplorerDetailSection section) {
		// Searches the preview anew on each call, so the fields it finds are the ones shown after
		// the latest selection.
		return components((Container) section.getAdditionalPerspective(PreviewPerspective.DETAIL_PERSPECTIVE_KEY).getComponent(),
				JFormattedTextField.class);
	}

	/** Types the text into the field and presses Enter. */
	private static void type(JFormattedTextField field, String text) {
		field.setText(text);
		// Runs the action that the field's input map binds to Enter, so the text is committed
		// without a real key event.
		field.getActionMap().get(field.getInputMap().get(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0)))
				.actionPerformed(new ActionEvent(field, ActionEvent.ACTION_PERFORMED, null));
	}
}
