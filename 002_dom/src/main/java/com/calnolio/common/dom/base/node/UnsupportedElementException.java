/*
 * Unchecked exception that carries the display name of a document element that cannot be handled,
 * returned by elementName.
 */
package com.calnolio.common.dom.base.node;

import ln.base_data.i18n.UIName;

import org.jetbrains.annotations.NotNull;

public class UnsupportedElementException extends RuntimeException {
    
    private final UIName uiName;
    
    public UnsupportedElementException(@NotNull UIName uiName) {
        super();
        this.uiName = uiName;
    }
    
    public UIName elementName() {
        return uiName;
    }
}
