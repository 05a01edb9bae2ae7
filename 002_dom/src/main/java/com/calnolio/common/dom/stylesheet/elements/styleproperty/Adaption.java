/*
 * Turns a property's base value into an adapted value of type T, writes itself to XML and offers a
 * cell editor for editing it.
 */
package com.calnolio.common.dom.stylesheet.elements.styleproperty;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.lisa.widgets.table.LNCellEditor;

import ln.xml.LNElement;

/**
 * Represents a generic adaption of a stylesheet property.
 */
public interface Adaption<T> {

	LNElement getXMLElement(String tagName);

	LNCellEditor getAdaptionCellEditor(DOMUIContext uiContext, StyleProperty propDef);

	T getAdaptedValue(Object baseValue);

}
