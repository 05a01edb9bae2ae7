package com.calnolio.common.dom.taxonomy.sections.conceptelement;

import com.calnolio.common.dom.taxonomy.elements.ConceptElement;
import com.calnolio.common.dom.taxonomy.elements.Properties.PropertyEnum;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Calculates the customized flags for the panel model
 *
 */
public class CustomizableManager {

	private static final BooleanSupplier ALWAYS_TRUE = () -> true;
	private final Map<String, Customizable> customizables = new HashMap<>();

	private final ConceptElement element;
	private final ConceptElementPanelModel panel;

	/**
	 * Constructor
	 * @param panel panel model that holds the customized flags
	 * @param element the concept element specific to this panel
	 */
	CustomizableManager(ConceptElementPanelModel panel, ConceptElement element){
		this.element = element;
		this.panel = panel;
		// Each key maps to one Customizable; registering a key twice would replace the earlier
		// one.
		register(PropertyEnum.PERIOD_TYPE, ConceptElementPanelModel.CUSTOM_PERIOD_TYPE, ALWAYS_TRUE);
		register(PropertyEnum.AGGREGATION, ConceptElementPanelModel.CUSTOM_AGGREGATION_TYPE, ALWAYS_TRUE);
		register(PropertyEnum.DEBIT_CREDIT, ConceptElementPanelModel.CUSTOM_DEBIT_CREDIT, ALWAYS_TRUE);
		register(PropertyEnum.DEBIT_CREDIT_LOOK_AND_FEEL, ConceptElementPanelModel.CUSTOM_DEBIT_CREDIT_LOOK_AND_FEEL,
				ALWAYS_TRUE);
		//drill down can only be customized, if the parent cube has a row drill down dimension
		register(PropertyEnum.DRILL_DOWN, ConceptElementPanelModel.CUSTOM_DRILL_DOWN,
				() ->  element.getParentCube() != null && element.getParentCube().getRowDrillDownDimension() != null);
		register(PropertyEnum.DETAIL_OUTLINE, ConceptElementPanelModel.CUSTOM_DETAIL_DRILL_DOWN, ALWAYS_TRUE);
	}

	/**
	 * @param key property key
	 * @return <code>true</code> if this manager controls the property <code>key</code>
	 */
	boolean hasCustomizable(String key) {
		return customizables.containsKey(key);
	}

	/**
	 * Sets the flag that indicates if the property <code>key</code> is custom for the concept
	 * if <code>true</code>. The flag is false if the property has the same value as the property of the parent concept.
	 * @param key property identifier
	 * @param value new value
	 */
	void setCustomized(String key, Boolean value) {
		// With assertions disabled an unknown key yields a NullPointerException.
		assert(hasCustomizable(key));
		customizables.get(key).setCustomized(value);
	}

	/**
	 * @param key identifier of the property
	 * @return <code>true</code> if the property <code>key</code> is custom for the concept (even if
	 * the element has the same value as the parent!)
	 */
	boolean isCustomized(String key) {
		assert(hasCustomizable(key));
		return customizables.get(key).isCustomized();
	}

	/**
	 * @return <code>true</code> if any of the controlled flags are true
	 */
	boolean anyCustomized() {
		return customizables.values().stream().anyMatch(Customizable::isCustomized);
	}

	/**
	 * Sets all controll flags to <code>false</code>
	 */
	void resetCustomized() {
		// Each reset resyncs its property from the parent if the flag was set.
		customizables.values().forEach(customizable -> customizable.setCustomized(false));

	}

	/**
	 * Synch all flags with their values from the containing concept element
	 */
	void syncFromParent() {
		// Recomputes every flag against the parent; HashMap order means flags update in no fixed
		// order.
		customizables.values().forEach(Customizable::syncFromParent);
	}

	private void register(PropertyEnum pe, String key, BooleanSupplier supplier) {
		customizables.put(key, new Customizable(panel, pe, key, element, supplier));
	}
}
