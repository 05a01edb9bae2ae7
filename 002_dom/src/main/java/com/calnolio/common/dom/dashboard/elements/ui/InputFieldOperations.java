package com.calnolio.common.dom.dashboard.elements.ui;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.section.AbstractDOMEditController;
import com.calnolio.common.dom.base.style.StylableElement;
import com.calnolio.common.dom.base.style.StyleClassValueCondition;
import com.calnolio.common.dom.stylesheet.elements.styleclass.AbstractStyleClassElement;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Edit controller operations of {@link InputFieldElement}.
 */
public final class InputFieldOperations {

	/**
	 * The style class conditions of an input field ("keyStyleClassValueConditions"): the map from
	 * style class to the value condition under which it applies. The style configuration panel
	 * edits the field's map in place and sets it again, so the property is forced.
	 */
	public static final AbstractDOMEditController.EditControllerOperation<InputFieldElement, Map<AbstractStyleClassElement, StyleClassValueCondition>> STYLE_CLASS_CONDITIONS =
	        new StyleClassConditionsOperation();

	private InputFieldOperations() {
	}

	/**
	 * The value may be the very map the field holds, since the panel edits it in place, so this
	 * operation is forced: a plain property would see no change and skip the set.
	 */
	private static final class StyleClassConditionsOperation
	        extends AbstractDOMEditController.AbstractForcedPropertyEditControllerOperation<InputFieldElement, Map<AbstractStyleClassElement, StyleClassValueCondition>> {

		private static final long serialVersionUID = 1L;

		@Override
		protected List<String> setValue(DOMUIContext context, InputFieldElement node, Map<AbstractStyleClassElement, StyleClassValueCondition> value) {
			// This is the field's own map; it stays the same instance and only its content
			// changes.
			Map<AbstractStyleClassElement, StyleClassValueCondition> conditions = node.getValueConditionMap();
			// A map other than the field's own replaces its content; the field's own map was
			// already edited in place.
			if (value != conditions) {
				// Clearing first makes removed entries vanish; a null value leaves the field with
				// no conditions.
				conditions.clear();
				if (value != null) {
					conditions.putAll(value);
				}
			}
			// Fires even when the map was edited in place, so listeners learn of the change.
			node.nodeChanged(context);
			// Reports the style class condition property as the changed one.
			return Collections.singletonList(StylableElement.STYLE_CLASS_VALUE_CONDITIONS);
		}

		@Override
		protected Map<AbstractStyleClassElement, StyleClassValueCondition> getValue(DOMUIContext context, InputFieldElement node) {
			return node.getValueConditionMap();
		}
	}
}
