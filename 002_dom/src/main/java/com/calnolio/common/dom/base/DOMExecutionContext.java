package com.calnolio.common.dom.base;

import com.calnolio.common.dom.base.node.DOMListenerManager;
import com.calnolio.common.dom.base.node.DOMNodeValidationManager;

import java.util.Map;

import calnolio.api.dashboard.fidataaccess.ExternalParameterHandler;

/**
 * An context available throughout the whole DOM.
 * 
 *
 */
public interface DOMExecutionContext extends ExternalParameterHandler {

    /**
     * Returns the current {@link DOMListenerManager}.
     *
     * @return the current {@link DOMListenerManager}.
     */
    DOMListenerManager getDOMListenerManager();

    /**
     * Returns the DOM node validation manager.
     *
     * @return The DOM node validation manager. Must not be <code>null</code>.
     */
    DOMNodeValidationManager getNodeValidationManager();

    /**
     * Returns all execution properties that have been passed to the {@link DOMExecutionContext}.
     * 
     * @return All execution properties. Must not be <code>null</code>.
     */
    Map<String, Object> getExecutionPropertiesMap();

    /**
     * @return Whether the dom is in edit/fill mode
     */
    boolean isEditMode();
}
