/*
 * Drives conversion of a script root element between adjacent format versions. Forward conversion
 * calls the initialize hook first and then converts the root through the inherited tree
 * conversion. It requires that conversion to yield exactly one root element. Backward conversion
 * recurses bottom-up: children are converted first, passed through the converter's validation
 * hook, and then attached before the converter finishes the node. Both directions carry the
 * additional data map into the new result.
 */
package com.calnolio.common.dom.script.xml;

import com.calnolio.common.dom.base.xml.XMLElementConverter;
import com.calnolio.common.dom.base.xml.XMLElementConverterContext;
import com.calnolio.common.dom.base.xml.XMLTransformer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

public abstract class AbstractScriptXMLTransformer
        extends XMLTransformer<ScriptXMLTransformerResult, ScriptXMLTransformerContext> {

    protected AbstractScriptXMLTransformer(String newElementTagName, String oldElementTagName, String newClassName,
            String oldClassName, XMLElementConverter<ScriptXMLTransformerContext> defaultScriptXMLConverter) {
        super(newElementTagName, oldElementTagName, newClassName, oldClassName, defaultScriptXMLConverter);
    }

    @Override
    protected final ScriptXMLTransformerResult convertToNextVersion(ScriptXMLTransformerResult result) {
        // The hook runs before any element is converted, so subclasses can prepare state from the
        // whole root first.
        initialize(result.getResultElement(), result.getTransformerContext());
        final List<LNElement> convertedRoot = convertToNextVersion(result.getResultElement(),
                result.getTransformerContext());
        // A converter may expand or drop elements. For example, a root plus one additional element
        // gives size 2 and throws IllegalStateException, because a result holds only one root.
        if (convertedRoot.size() == 1) {
            final ScriptXMLTransformerResult transformerResult = new ScriptXMLTransformerResult(
                    convertedRoot.iterator().next());
            transformerResult.addAdditionalData(result.getAdditionalDataMap());
            return transformerResult;
        } else {
            throw new IllegalStateException();
        }
    }

    @Override
    protected final ScriptXMLTransformerResult convertToPreviousVersion(ScriptXMLTransformerResult result) {
        // These two root attributes build one context that every recursive call shares, so child
        // conversions see the root's language and label.
        final String selectedLanguage = XMLUtil.getString(result.getResultElement(),
                "selectedLanguage");
        final String selectedLabel = XMLUtil.getString(result.getResultElement(),
                "selectedLabel");
        final XMLElementConverterContext newContext = new XMLElementConverterContext(selectedLanguage, selectedLabel);
        LNElement node = convertNodeToPreviousVersion(newContext, result.getResultElement(),
                result.getTransformerContext());
        ScriptXMLTransformerResult transformerResult = new ScriptXMLTransformerResult(node);
        // The backward result gets its own copy of the map, while the forward result receives the
        // original map through addAdditionalData.
        transformerResult.addAdditionalData(new HashMap<>(result.getAdditionalDataMap()));
        return transformerResult;
    }

    /**
     * Template method to initialize the transformer.
     * 
     * @param resultElement the root element that will be transformed by this instance
     * @param context additional data for the transformer
     */
    protected void initialize(LNElement resultElement, @NotNull ScriptXMLTransformerContext context) {}

    @Override
    protected List<LNElement> validateChildren(XMLElementConverter<ScriptXMLTransformerContext> elementConverter,
            List<LNElement> convertedChildren, ScriptXMLTransformerContext context) {
        // Only script converters have the validation hook, and any other converter falls back to
        // the parent's behaviour. createAdditionalElements below follows the same pattern.
        if (elementConverter instanceof AbstractScriptXMLElementConverter) {
            return ((AbstractScriptXMLElementConverter) elementConverter)
                    .validateConvertedChildrenForNextVersion(convertedChildren, context);
        }
        return super.validateChildren(elementConverter, convertedChildren, context);
    }

    @Override
    protected List<LNElement> createAdditionalElements(XMLElementConverter<ScriptXMLTransformerContext> elementConverter,
            LNElement currentElement, ScriptXMLTransformerContext context) {

        if (elementConverter instanceof AbstractScriptXMLElementConverter) {
            return ((AbstractScriptXMLElementConverter) elementConverter).getAdditionalElements(currentElement,
                    context);
        }
        return super.createAdditionalElements(elementConverter, currentElement, context);
    }

    /**
     * The converter is chosen from the element's new class-name attribute, and its result replaces
     * the freshly built old-format node. A null result removes the element from its parent's
     * children.
     */
    private LNElement convertNodeToPreviousVersion(XMLElementConverterContext parentContext, LNElement newNode,
            ScriptXMLTransformerContext transformerData) {
        final String className = XMLUtil.getString(newNode, getNewClassNameAttribute());

        final XMLElementConverter<ScriptXMLTransformerContext> elementConverter = getElementConverter(className);
        final List<LNElement> children = new ArrayList<LNElement>();

        // Only children with the new element tag are descended into, so other child elements are
        // not carried into the old-format node here.
        for (LNElement childElement : newNode.<LNElement> getChildren(getNewElementName())) {
            LNElement child = convertNodeToPreviousVersion(parentContext, childElement, transformerData);
            // Null results are skipped, so a converter can drop an element when going back.
            if (child != null) {
                children.add(child);
            }
        }

        final LNElement node = new LNElement(getOldElementName());
        // Script converters can reorder or filter children before they are attached. Other
        // converters get the children in document order.
        if (elementConverter instanceof AbstractScriptXMLElementConverter) {
            for (LNElement child : ((AbstractScriptXMLElementConverter) elementConverter)
                    .validateConvertedChildrenForPreviousVersion(children, transformerData)) {
                node.addChild(child);
            }
        } else {
            for (LNElement child : children) {
                node.addChild(child);
            }
        }

        // The node already holds its converted children, so the converter only needs to set
        // attributes and any content of its own.
        return elementConverter.convertElementToPreviousVersion(parentContext, newNode, transformerData, node);
    }
}
