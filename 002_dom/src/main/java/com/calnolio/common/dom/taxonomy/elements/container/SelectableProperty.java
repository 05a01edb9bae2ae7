/*
 * Holds one enum-valued property of a field container together with the information needed to
 * store it: its current value (which may be null), the property it stands for, its XML attribute
 * name, and a parser from the stored name back to the enum. setSelectable first lets the concept's
 * synchronizer update children using the old and new value, then stores the value, fires a change
 * on the container and, if configured, schedules validation of ancestors. writeXml and readXml
 * store the enum constant's name under xmlKey.
 */
package com.calnolio.common.dom.taxonomy.elements.container;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.taxonomy.elements.Properties.PropertyEnum;
import com.calnolio.common.dom.taxonomy.elements.enums.Selectable;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

import ln.base_data.function.SerializableFunction;
import ln.base_util.Util;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.Nullable;

class SelectableProperty<T extends Enum & Selectable> implements Serializable {


    @Nullable
    private T selectable;
    private final SerializableFunction<String, T> valueParser;
    private final PropertyEnum property;
    private final boolean validatesAncestors;
    private final DefaultFieldContainer container;
    private final String xmlKey;


    SelectableProperty(SerializableFunction<String, T> valueParser,
            PropertyEnum property,
            boolean validatesAncestors,
            DefaultFieldContainer container,
            String xmlKey,
            @Nullable T defaultValue) {
        this.valueParser = valueParser;
        this.property = property;
        this.validatesAncestors = validatesAncestors;
        this.container = container;
        this.xmlKey = xmlKey;
        this.selectable = defaultValue;
    }

    @Nullable
    public T getSelectable() {
        return selectable;
    }

    List<String> setSelectable(T selectable, DOMUIContext context) {
        // Equal values, including two nulls, change nothing and return no keys.
        if (Util.equals(this.selectable, selectable)) {
            return Collections.emptyList();
        }

        // Runs before the assignment so that it still receives the old value from this.selectable.
        container.getConceptElement().getSynchronizer()
                .synchronizeChildrenValues(property, context, this.selectable, selectable);

        this.selectable = selectable;
        container.fireNodeChanged(context);

        if (validatesAncestors) {
            container.getConceptElement().scheduleValidationForAncestors(context);
        }

        // Reports the property's model key as the only changed key.
        return Collections.singletonList(property.getModelKey());
    }

    PropertyEnum getProperty() {
        return property;
    }

    boolean isValidatingAncestors() {
        return validatesAncestors;
    }

    void writeXml(LNElement xml) {
        if (selectable != null) {
            // A null value is not written, so readXml then keeps whatever value the property
            // already holds.
            xml.setAttribute(xmlKey, XMLUtil.toString(selectable.name()));
        }
    }

    void readXml(LNElement xml) {
        if (XMLUtil.containsAttribute(xml, xmlKey)) {
            // The parser turns the stored name back into a constant. The registry's parsers use
            // valueOf, which throws IllegalArgumentException for an unknown name.
            selectable = valueParser.apply(XMLUtil.getString(xml, xmlKey));
        }
    }

    /**
     * Assigns the value without synchronizing, firing events or validating; the legacy import
     * overrides use it.
     */
    protected void setSelectableDuringXMLImport(T selectable) {
        this.selectable = selectable;
    }

}
