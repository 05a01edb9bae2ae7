package com.calnolio.common.dom.script.elements.tasks;

import com.calnolio.common.dom.base.DOMExecutionContext;

/**
 * This interface defines a holder of a {@link BinaryFileElementContainer} instance.
 * 
 * @see BinaryFileElementContainer
 */
public interface BinaryFileContainerHolder
{

    /**
     * Gets the container of attribute {@link BinaryFileElementContainer} of this element.
     * 
     * @return the container of the binary file
     */
    public BinaryFileElementContainer getBinaryFileElementContainer();

    /**
     * Fires that attributes of the binary file container changed.
     * 
     * @param context the execution context
     */
    public void fireBinarFileElementContainerChanged(DOMExecutionContext context);
}
