/*
 * Contract for one value of a given PropertyType: a nullable base value, an optional Adaption
 * giving an adapted value, a validity check, defaults, copying and export to an XML element under
 * a name the caller chooses.
 */
package com.calnolio.common.dom.stylesheet.elements.styleproperty;

import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface StyleProperty {
    LNElement getXMLElement(final String elementName);

    void setDefaultValues();

    @NotNull
    PropertyType getType();

    @Nullable
    Object getBaseValue();

    boolean setValue(@Nullable final Object value);

    @Nullable
    Adaption getAdaption();

    boolean setAdaption(@Nullable final Adaption adaption);

    void initAdaption();

    Object getAdaptedValue();

    boolean isValid();

    StyleProperty createCopy();
}
