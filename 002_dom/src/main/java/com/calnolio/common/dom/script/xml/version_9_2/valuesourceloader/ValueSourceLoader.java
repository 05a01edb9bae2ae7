/*
 * Gives one read interface over the two XML layouts of a value source, with a factory that picks
 * the matching reader by inspecting the element.
 */
package com.calnolio.common.dom.script.xml.version_9_2.valuesourceloader;

import ln.base_data.other.UUID;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

public abstract class ValueSourceLoader {
    static final String VALUE_SOURCE_ATTR = "valueSource";

    private final LNElement element;

    public ValueSourceLoader(LNElement source) {
        this.element = source;
    }

    public static ValueSourceLoader getValueSourceLoaderFor(LNElement source) {
        // A valueSource attribute directly on the element marks the old flat layout. Without it,
        // the settings are expected in the nested configuration children.
        if (XMLUtil.containsAttribute(source, VALUE_SOURCE_ATTR)) {
            return new OldValueSourceLoader(source);
        } else {
            return new NewValueSourceLoader(source);
        }
    }

    public abstract String getValueSource();
    public abstract UUID getBasisTableUUID();
    public abstract String getShowColumn();
    public abstract String getValueColumn();

    LNElement getElement(){
        return element;
    }
}
