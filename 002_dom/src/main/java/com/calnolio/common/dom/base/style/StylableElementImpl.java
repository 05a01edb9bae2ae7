/*
 * Holds the style state of one element: an ordered list of style class references, local property
 * values keyed by PropertyType and the user-defined style classes flag. Setters change this state
 * in place and return the property keys whose edit controllers need an update, while the getters
 * hand out the live collections. getXMLElement writes the state out and the XML constructor reads
 * it back, resolving style classes later through reference setters registered with the import
 * handler. register and nodeKilled collect the DOM subjects this state depends on and drop
 * references to a deleted node.
 */
package com.calnolio.common.dom.base.style;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.node.DOMNodeListener;
import com.calnolio.common.dom.base.section.AbstractDOMEditController;
import com.calnolio.common.dom.base.style.operation.LocalPropertyValuesEditControllerOperation;
import com.calnolio.common.dom.base.style.operation.StyleClassListEditControllerOperation;
import com.calnolio.common.dom.base.style.operation.UseUserDefinedStyleClassesEditControllerOperation;
import com.calnolio.common.dom.stylesheet.elements.styleclass.AbstractStyleClassElement;
import com.calnolio.common.dom.stylesheet.elements.styleproperty.PropertyType;
import com.calnolio.common.dom.stylesheet.elements.styleproperty.StyleProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.base_data.other.UUID;
import ln.base_util.Util;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

public class StylableElementImpl implements StylableElement, Serializable {

    /**
     * Order matters: it is the order written to XML and restored through
     * StyleClassReferenceSetter.
     */
    private final List<AbstractStyleClassElement> styleClassElements = new ArrayList<>();
    private final Map<PropertyType, StyleProperty> localPropertyValues = new HashMap<>();
    private boolean useUserDefinedStyleClasses = false;

    public StylableElementImpl() {}

    public StylableElementImpl(DOMImportExportHandler ieHandler, LNElement element) {
        loadFromXML(ieHandler, element);
    }

    /**
     * With a null element nothing is registered; otherwise one operation each is bound to the flag
     * key, the class list key and the local values key.
     */
    public static void registerEditControllerOperations(StylableElement stylableElement,
                                                        AbstractDOMEditController ec) {
        if (stylableElement != null) {
            ec.registerEditControllerOperation(StylableElement.USE_USER_DEFINED_STYLE_CLASSES, UseUserDefinedStyleClassesEditControllerOperation.INSTANCE);
            ec.registerEditControllerOperation(StylableElement.STYLE_CLASS_LIST, StyleClassListEditControllerOperation.INSTANCE);
            ec.registerEditControllerOperation(StylableElement.LOCAL_PROPERTY_VALUES, LocalPropertyValuesEditControllerOperation.INSTANCE);
        }
    }

    @NotNull
    @Override
    public List<AbstractStyleClassElement> getStyleClassElements() {
        // Returns the live list, not a copy, so changes made by the caller alter this element's
        // state directly.
        return this.styleClassElements;
    }

    @Override
    public List<String> setStyleClassList(DOMUIContext ctx, List<AbstractStyleClassElement> styleClassList) {
        // The copy is skipped when the caller passes this element's own list, because clear would
        // empty it before addAll copies it. The key is returned either way.
        if (styleClassList != this.styleClassElements) {
            this.styleClassElements.clear();
            this.styleClassElements.addAll(styleClassList);
        }
        return Collections.singletonList(STYLE_CLASS_LIST);
    }

    @Override
    public boolean isUseUserDefinedStyleClasses() {
        return useUserDefinedStyleClasses;
    }

    @Override
    public List<String> setUseUserDefinedStyleClasses(DOMUIContext ctx, boolean useUserDefinedStyleClasses) {
        // Returns an empty list when the flag does not change. Switching the flag off also clears
        // the style classes: true to false returns [STYLE_CLASS_LIST,
        // USE_USER_DEFINED_STYLE_CLASSES], while false to true returns only
        // [USE_USER_DEFINED_STYLE_CLASSES].
        if (this.useUserDefinedStyleClasses != useUserDefinedStyleClasses) {
            List<String> updateNeededEditControllers = new ArrayList<>();
            this.useUserDefinedStyleClasses = useUserDefinedStyleClasses;
            if (!this.useUserDefinedStyleClasses) {
                this.styleClassElements.clear();
                updateNeededEditControllers.add(STYLE_CLASS_LIST);
            }
            updateNeededEditControllers.add(USE_USER_DEFINED_STYLE_CLASSES);
            return updateNeededEditControllers;
        }
        return Collections.emptyList();
    }

    @NotNull
    @Override
    public Map<PropertyType, StyleProperty> getLocalPropertyValues() {
        return this.localPropertyValues;
    }

    @Override
    public List<String> setLocalPropertyValues(DOMUIContext ctx, Map<PropertyType, StyleProperty> propertyTypesToPropertyValues) {
        // Uses the same self-assignment guard as setStyleClassList: passing the live map back
        // leaves it intact instead of clearing it.
        if (this.localPropertyValues != propertyTypesToPropertyValues) {
            this.localPropertyValues.clear();
            this.localPropertyValues.putAll(propertyTypesToPropertyValues);
        }
        return Collections.singletonList(LOCAL_PROPERTY_VALUES);
    }


    /**
     * Style classes are written only as elementID references, in list order. Property values are
     * written in the map's iteration order, and loadFromXML rebuilds each key from the child's
     * type attribute.
     */
    public LNElement getXMLElement(String elementName) {
        final LNElement stylableElementXml = new LNElement(elementName);

        stylableElementXml.setAttribute("useUserDefinedStyleClasses", XMLUtil.toString(useUserDefinedStyleClasses));

        for (AbstractStyleClassElement styleClassElement : this.styleClassElements) {
            final LNElement elementXml = new LNElement("StyleClass");
            elementXml.setAttribute("elementID", styleClassElement.getElementID().encode());
            stylableElementXml.addChild(elementXml);
        }

        for (StyleProperty styleProperty : this.localPropertyValues.values()) {
            stylableElementXml.addChild(styleProperty.getXMLElement("StyleProperty"));
        }
        return stylableElementXml;
    }

    @NotNull
    @Override
    public UUID getDefaultStyleClassID() {
        return DEFAULT_STYLE_EMPTY_COMPONENT;
    }

    @Override
    public Map<AbstractStyleClassElement, StyleClassValueCondition> getValueConditionMap() {
        // Always empty; this implementation keeps no value conditions.
        return Collections.emptyMap();
    }

    /**
     * Adds every style class, plus each local property base value that is itself a
     * DOMNodeListener.Subject; other base values are skipped.
     */
    public void register(Set<DOMNodeListener.Subject> subjectCollector) {
        subjectCollector.addAll(this.styleClassElements);
        for (StyleProperty styleProperty : this.localPropertyValues.values()) {
            final Object baseValue = styleProperty.getBaseValue();
            if(baseValue instanceof DOMNodeListener.Subject) {
                subjectCollector.add((DOMNodeListener.Subject) baseValue);
            }
        }
    }

    /**
     * Returns true if the node was removed from the style class list (only its first occurrence)
     * or if any local property had it as base value. Such properties are reset to their defaults
     * rather than removed from the map.
     */
    public boolean nodeKilled(AbstractDOMNode node) {
        boolean updateNeeded = false;
        updateNeeded |= this.styleClassElements.remove(node);
        for (StyleProperty styleProperty : this.localPropertyValues.values()) {
            final Object baseValue = styleProperty.getBaseValue();
            if(Util.equals(node, baseValue)) {
                styleProperty.setDefaultValues();
                updateNeeded = true;
            }
        }
        return updateNeeded;
    }

    private void loadFromXML(DOMImportExportHandler ieHandler, LNElement xml) {
        // A null element leaves the defaults in place: the flag false and both collections empty.
        if (xml != null) {
            this.useUserDefinedStyleClasses = XMLUtil.getBoolean(xml, "useUserDefinedStyleClasses", false);

            // Advanced only for StyleClass children with a readable elementID, so a child without
            // one leaves no gap. For example, if only the first and third of three children carry
            // IDs, they map to indices 0 and 1.
            int index = 0;
            for (LNElement styleClassXml : (List<LNElement>) (List) xml.getChildren("StyleClass")) {
                final UUID styleClassElementID = XMLUtil.getUUIDOrNull(styleClassXml, "elementID");
                if (styleClassElementID != null) {
                    ieHandler.addReferenceSetter(styleClassElementID, new StyleClassReferenceSetter(index++));
                }
            }

            for (LNElement styleProperyXml : (List<LNElement>) (List) xml.getChildren("StyleProperty")) {
                // A later StyleProperty of the same type replaces an earlier one, since the map
                // holds one value per type.
                final PropertyType propertyType = PropertyType.valueOf(XMLUtil.getString(styleProperyXml, "type"));
                this.localPropertyValues.put(
                        propertyType,
                        propertyType.createStyleProperty(ieHandler, styleProperyXml)
                );
            }
        }
    }

    private class StyleClassReferenceSetter extends DOMImportExportHandler.DefaultReferenceSetter<AbstractStyleClassElement> {
        private final int index;

        private StyleClassReferenceSetter(int index) {
            this.index = index;
        }

        /**
         * References may resolve in any order. For example, on an empty list a reference for index
         * 2 is appended at position 0, and when the size equals the index, add(index, reference)
         * also appends.
         */
        @Override
        public void setReference(AbstractStyleClassElement reference) {
            // append when the index lies beyond the current size, otherwise insert at the index
            if (StylableElementImpl.this.styleClassElements.size() < index) {
                StylableElementImpl.this.styleClassElements.add(reference);
            } else {
                StylableElementImpl.this.styleClassElements.add(index, reference);
            }
        }
    }
}
