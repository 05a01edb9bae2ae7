/*
 * Tracks whether one property of a concept element is customized, meaning its value differs from
 * the parent concept that owns the property. syncFromParent compares both values and calls
 * setCustomized, which fires a change under the key; clearing the flag first restores the parent's
 * value through the panel.
 */
package com.calnolio.common.dom.taxonomy.sections.conceptelement;

import com.calnolio.common.dom.taxonomy.elements.ConceptElement;
import com.calnolio.common.dom.taxonomy.elements.Properties.PropertyEnum;

import java.util.function.BooleanSupplier;

import ln.base_util.Util;

/**
 * Keeps the customized flag of a single property of a concept element.
 */
public class Customizable {
	private final ConceptElementPanelModel panel;
	private final PropertyEnum property;
	private final String key;
	private final ConceptElement element;
	private boolean customized;
	private BooleanSupplier supplier;

	Customizable(ConceptElementPanelModel panel, PropertyEnum property, String key, ConceptElement element,
			BooleanSupplier supplier) {
		this.panel = panel;
		this.property = property;
		this.key = key;
		this.element = element;
		this.supplier = supplier;
	}

	boolean isEnabled(){
		return supplier.getAsBoolean();
	}

	void setCustomized(boolean b) {
		// Repeating the current value does nothing, so no reset and no event.
		if (Util.equals(this.customized, b)) {
			return;
		}

		if (!b) {
			panel.resetProperty(property);
		}
		this.customized = b;
		panel.firePropertyChange(key);
	}

	boolean isCustomized() {
		return customized;
	}

	void syncFromParent() {
		ConceptElement parent = element.getSynchronizer().getParentWithProperty(property, element.getFieldType(),
				element.getDataType());

		// Custom only when the supplier allows it, the property exists for this field and data
		// type, and the values differ; without a parent, null is the comparison value.
		boolean custom = isEnabled() && isAvailable(property)
				&& !Util.equals(element.getContainer().getValue(property.getModelKey()),
				parent != null ? parent.getContainer().getValue(property.getModelKey()) : null);
		setCustomized(custom);
	}

	private boolean isAvailable(PropertyEnum enumProperty) {
		return enumProperty.isPropertyAvailable(element.getFieldType(), element.getDataType());
	}
}
