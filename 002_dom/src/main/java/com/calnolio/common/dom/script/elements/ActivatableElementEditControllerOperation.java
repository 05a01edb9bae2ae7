package com.calnolio.common.dom.script.elements;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.section.AbstractDOMEditController;

import java.util.Collections;
import java.util.List;

/**
 * Can be used in an editcontroller to make an {@link ActivatableElement} editable.
 */
public class ActivatableElementEditControllerOperation extends AbstractDOMEditController.AbstractEditControllerOperation<ActivatableElement, Boolean> {
	
	public static final String ACTIVATED = "activated";
	/**
	 * One shared stateless instance serves every controller, so this class must keep no
	 * per-element state.
	 */
	private static final ActivatableElementEditControllerOperation instance = new ActivatableElementEditControllerOperation();
	
	private ActivatableElementEditControllerOperation() {}
	
	/**
	 * Registers {@link ActivatableElementEditControllerOperation} in the given editcontroller if the given element
	 * is not null.
	 * 
	 * @param element element for which states can be changed
	 * @param controller editcontroller in which operation is registered
	 */
	public static void registerEditControllerOperation(ActivatableElement element, AbstractDOMEditController controller) {
		if(element != null) {
			// Does nothing for a null element, so callers can pass an optional element without
			// checking it first.
			controller.registerEditControllerOperation(ACTIVATED, instance);
		}
	}

	@Override
	protected List<String> setValue(DOMUIContext context, ActivatableElement element, Boolean activated) {
		element.setActivated(context, activated);
		// Reports only the "activated" property as changed, so listeners refresh that one field.
		return Collections.singletonList(ACTIVATED);
	}

	@Override
	protected Boolean getValue(DOMUIContext context, ActivatableElement element) {
		return element.isActivated();
	}

}
