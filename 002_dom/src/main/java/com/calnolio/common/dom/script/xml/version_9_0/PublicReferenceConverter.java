/*
 * Base converter for script variables with a public reference. Going forward, a true
 * "publicEditable" flag on the old element produces a separate reference element. That element
 * points at the converted element's elementID and is registered through ScriptElementConverter.
 * Going back, the flag is recomputed: it is true if a qualifying UI node in the script root folder
 * references the element, or if its name starts with "LN_". The referenced IDs are collected once
 * per transformer context and cached there for later elements.
 */
package com.calnolio.common.dom.script.xml.version_9_0;

import com.calnolio.common.dom.base.xml.XMLElementConverterContext;
import com.calnolio.common.dom.base.xml.XMLTransformerUtil;
import com.calnolio.common.dom.dashboard.widgets.UIComponentLayoutConfiguration;
import com.calnolio.common.dom.script.elements.properties.ValueSourceCapable;
import com.calnolio.common.dom.script.xml.DOMXMLUtil;
import com.calnolio.common.dom.script.xml.ScriptXMLTransformerContext;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.base_util.Util;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

abstract class PublicReferenceConverter extends ContentHandlingScriptXMLElementConverter {
    /**
     * A name starting with this prefix gets no reference element when converting forward, and is
     * reported as publicly editable when converting back.
     */
    private static final String REFERENCE_PREFIX = "LN_";

    public PublicReferenceConverter(String... classNames) {
        super(classNames);
    }

    protected abstract String getNewReferenceElementClassName();

    @Override
    public final LNElement convertElementToNextVersion(LNElement element, @NotNull ScriptXMLTransformerContext context, LNElement parentConvertedElement) {
        // Read from the source element before conversion; a missing attribute counts as false.
        boolean publicEditable = XMLUtil.getBoolean(element, "publicEditable", false);
        LNElement converted = super.convertElementToNextVersion(element, context, parentConvertedElement);
        // The name stored under the "de" key serves both as the reference element's name and for
        // the prefix check.
        String encodedName = XMLTransformerUtil.getNameFromAttributeMap(converted, "de");
        // For example, with publicEditable true, a name "Amount" creates a reference element,
        // while "LN_Amount" does not.
        if (publicEditable && !isLnPrefixed(encodedName)) {
            LNElement referenceElement = createNewNodeElement(getNewReferenceElementClassName(), encodedName);
            copyReferenceFields(converted, referenceElement);
            // The reference element is passed to ScriptElementConverter rather than returned. Only
            // the converted element itself is returned to the caller.
            ScriptElementConverter.addVariableElement(referenceElement, context, true);
        }
        return converted;
    }

    @Override
    public LNElement convertElementToPreviousVersion(XMLElementConverterContext converterContext, LNElement element, @NotNull ScriptXMLTransformerContext transformerContext, LNElement parentConvertedElement) {
        LNElement converted = super.convertElementToPreviousVersion(converterContext, element, transformerContext, parentConvertedElement);
        // Always written, as either true or false, whatever the 9.0 element carried.
        converted.setAttribute("publicEditable", XMLUtil.toString(isPublicEditable(transformerContext, element)));
        return converted;
    }

    /**
     * Marks the new element as a reference, not a placeholder, whose variableReference is the
     * source's elementID. Value and DataType are deep-copied so the reference shares no child
     * objects with the source. This relies on the source having both children.
     */
    static void copyReferenceFields(LNElement sourceElement, LNElement newReferenceElement) {
        newReferenceElement.setAttribute("valueSource", XMLUtil.toString(ValueSourceCapable.ValueSource.Reference.name()));
        newReferenceElement.setAttribute("isPlaceHolder", XMLUtil.toString(false));
        newReferenceElement.setAttribute("variableReference", sourceElement.getValue("elementID"));

        newReferenceElement.addChild(deepCopy(sourceElement.getChild("Value")));
        newReferenceElement.addChild(deepCopy(sourceElement.getChild("DataType")));
    }

    /**
     * True when the element's elementID is in the cached referenced set, or when its "de" name
     * starts with REFERENCE_PREFIX.
     */
    static boolean isPublicEditable(ScriptXMLTransformerContext transformerContext, LNElement element) {
        return PublicReferenceCollector.forContext(transformerContext, element).isReferenced(element)
                || isLnPrefixed(XMLTransformerUtil.getNameFromAttributeMap(element, "de"));
    }

    static boolean isLnPrefixed(String encodedName) {
        return encodedName.startsWith(REFERENCE_PREFIX);
    }

    /**
     * Recursively copies attributes and all children into new elements. Nothing in the result is
     * shared with the input.
     */
    private static LNElement deepCopy(LNElement child) {
        LNElement result = new LNElement(child.getName());
        for (Map.Entry attr : (Set<Map.Entry>) (Set) child.getAttributes().entrySet()) {
            result.setAttribute((String) attr.getKey(), (String) attr.getValue());
        }

        for (LNElement subchild : (List<LNElement>) (List) child.getChildren()) {
            result.addChild(deepCopy(subchild));
        }

        return result;
    }

    private static class PublicReferenceCollector {
        private static final String PROPERTY_KEY = "keyPublicReferencedVariables";
        private final Set<String> referencedVariables;

        /**
         * The collector is cached in the context under PROPERTY_KEY. Only the first call's element
         * decides which root folder is scanned; later calls with the same context ignore their
         * element argument.
         */
        private static PublicReferenceCollector forContext(ScriptXMLTransformerContext context, LNElement element) {
            PublicReferenceCollector result = (PublicReferenceCollector) context.getProperty(PROPERTY_KEY);
            if (result == null) {
                result = new PublicReferenceCollector(element);
                context.setProperty(PROPERTY_KEY, result);
            }
            return result;
        }

        private PublicReferenceCollector(LNElement context) {
            referencedVariables = new HashSet<String>();
            // The root folder is located by the root UI element's class name, which links this
            // collector to ScriptRootElementUIConverter.
            LNElement rootElement = DOMXMLUtil.getScriptRootFolderElement(context, ScriptRootElementUIConverter.CLASS_NAME);
            collect(rootElement);
        }

        /**
         * Depth-first walk that follows only children named "DOMNode"; children with other names
         * are not visited.
         */
        private void collect(LNElement element) {
            if (isCollectable(element)) referencedVariables.add(XMLUtil.getString(element, "variableReference"));

            for (LNElement child : (List<LNElement>) (List) element.getChildren("DOMNode")) {
                collect(child);
            }
        }

        /**
         * All four conditions must hold. The node must be an input field or script table, its
         * parent must be a panel, its layout state must be Usable, and its value source must be
         * "Reference". The code calls equals directly on both class names, so it relies on the
         * node and its parent having a "classname".
         */
        private boolean isCollectable(LNElement element) {
            LNElement layoutConfiguration = element.getChild("LayoutConfiguration");
            String className = element.getValue("classname");
            String valueSource = element.getValue("valueSource");
            boolean isInputKind =
                    className.equals("com.calnolio.dom.dashboard.elements.ui.InputFieldElement") ||
                            className.equals("com.calnolio.dom.script.elements.properties.ScriptTableElement");
            boolean inPanel = XMLUtil.getString(element.getParent(), "classname").equals("com.calnolio.dom.dashboard.elements.ui.LNPanelElement");
            boolean isReference = Util.equals(valueSource, "Reference");
            boolean isUsable = layoutConfiguration != null && Util.equals(
                    layoutConfiguration.getValue("componentStateType"),
                    UIComponentLayoutConfiguration.ComponentStateType.Usable.name());
            return isInputKind && inPanel && isUsable && isReference;
        }

        /**
         * Compares the element's elementID against the variableReference values gathered by
         * collect.
         */
        private boolean isReferenced(LNElement element) {
            return referencedVariables.contains(element.getValue("elementID"));
        }
    }
}
