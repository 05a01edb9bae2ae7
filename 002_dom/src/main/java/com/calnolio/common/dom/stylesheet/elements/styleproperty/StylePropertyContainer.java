/*
 * Holds the ordered style properties of one stylesheet node and keeps them in step with XML and
 * with the editing table. Each property is written as a child element named StyleProperty, and
 * loading reads those children back, choosing the PropertyType by each child's type attribute. The
 * index-based operations insert, remove and moveElements follow table edits. nodeRemoved, register
 * and validateNode tie property values to the DOM nodes they reference.
 */
package com.calnolio.common.dom.stylesheet.elements.styleproperty;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.node.DOMNodeListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

public class StylePropertyContainer implements Serializable {
    public static final String STYLE_PROPERTY_CONTAINER = "stylePropertyContainer";
    public static final String HAS_STYLE_PROPERTY = "hasStyleProperties";

    /**
     * The order here gives the indices used by insert, remove and moveElements, and the child
     * order in the exported XML.
     */
    private final List<StyleProperty> properties = new ArrayList<StyleProperty>();

    public StylePropertyContainer() {
    }

    public StylePropertyContainer(final List<StyleProperty> list) {
        // Adds the entries the list holds at this moment; later changes to the passed list are not
        // seen, but the property objects themselves are shared.
        this.properties.addAll(list);
    }

    public StylePropertyContainer(final DOMImportExportHandler handler, final LNElement element) {
        loadProperties(handler, element);
    }

    public LNElement getXMLElement(final String elementName) {
        final LNElement containerElement = new LNElement(elementName);
        for (StyleProperty property : properties) {
            // The child name must stay StyleProperty, because loadProperties reads only children
            // with that name.
            containerElement.addChild(property.getXMLElement("StyleProperty"));
        }

        return containerElement;
    }

    public void nodeRemoved(final AbstractDOMNode removedNode) {
        for (final StyleProperty property : properties) {
            // Any property whose base value is the removed node is reset to its defaults. equals
            // is called on removedNode, so a null base value does not match.
            if (removedNode.equals(property.getBaseValue())) {
                property.setDefaultValues();
            }
        }
    }

    public void register(final Set<DOMNodeListener.Subject> subjectList) {
        for (final StyleProperty property : properties) {
            final Object baseValue = property.getBaseValue();
            // Only base values that are DOM node subjects are added, and the set keeps a single
            // entry when several properties point to the same node.
            if (baseValue instanceof DOMNodeListener.Subject) {
                subjectList.add((DOMNodeListener.Subject) baseValue);
            }
        }
    }

    public void insert(final int index, final PropertyType type) {
        properties.add(index, type.createStyleProperty());
    }

    public void remove(final List<Integer> selectedRows) {
        int offset = 0;
        // Rows must be ascending and distinct, because each removal shifts later elements down by
        // one and the decreasing offset makes up for it. For rows [1, 3], index 1 is removed, then
        // index 3 - 1 = 2, which held the original row 3. The sum is an int, so List.remove(int)
        // removes by position, not by object.
        for (final Integer row : selectedRows) {
            properties.remove(row + offset--);
        }
    }

    public void clearProperties() {
        properties.clear();
    }

    public List<StyleProperty> getList() {
        // Read-only view of the live list: later edits show through it, but changes made through
        // the view are rejected.
        return Collections.unmodifiableList(properties);
    }

    public void validateNode(final List<Data> errorMessages) {
        for (final StyleProperty property : properties) {
            // Adds one message for each property whose base value is null, naming the property by
            // its type's localised label.
            if (property.getBaseValue() == null) {
                errorMessages.add(UIText.textDE("Bitte geben Sie einen Wert für die Eigenschaft '%1' an!")
                                .param("%1", (Data) Text.safeValueOf(property.getType()
                                                                      .toString()))
                                .build());
            }
        }
    }

    public boolean containsProperty(final PropertyType type) {
        for (StyleProperty property : properties) {
            if (property.getType()
                        .equals(type)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns only the first match and throws IllegalStateException when there is none; call
     * containsProperty first when the property may be absent.
     */
    public StyleProperty getProperty(final PropertyType type) {
        for (StyleProperty property : properties) {
            if (property.getType()
                        .equals(type)) {
                return property;
            }
        }
        throw new IllegalStateException(String.format("No property with type %s found!", type));
    }

    public void moveElements(int oldIndex, int moveOperator) {
        // The target index applies to the list after removal. For [A, B, C], moveElements(0, 1)
        // gives [B, A, C], and moveElements(2, -1) gives [A, C, B].
        final StyleProperty propertyToMove = properties.remove(oldIndex);
        properties.add(oldIndex + moveOperator, propertyToMove);
    }

    @SuppressWarnings("unchecked")
    private void loadProperties(final DOMImportExportHandler domImportExportHandler, final LNElement containerXml) {
        for (final LNElement propertyXml : (List<LNElement>) (List) containerXml.getChildren("StyleProperty")) {
            // A type name that matches no constant makes valueOf throw IllegalArgumentException,
            // which stops the whole load.
            final PropertyType type = PropertyType.valueOf(XMLUtil.getString(propertyXml, "type"));
            properties.add(type.createStyleProperty(domImportExportHandler, propertyXml));
        }
    }
}
