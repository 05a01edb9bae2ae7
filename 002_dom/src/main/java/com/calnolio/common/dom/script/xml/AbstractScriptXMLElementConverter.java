/*
 * Base for script element converters, handling the class names given at construction. It adds
 * hooks that the script transformer calls around child conversion. By default these hooks pass
 * children through unchanged and add no extra elements, so subclasses override only the steps they
 * need.
 */
package com.calnolio.common.dom.script.xml;

import com.calnolio.common.dom.base.xml.AbstractXMLElementConverter;
import com.calnolio.common.dom.base.xml.XMLTransformerUtil;

import java.util.Collections;
import java.util.List;

import ln.xml.LNElement;

public abstract class AbstractScriptXMLElementConverter
        extends AbstractXMLElementConverter<ScriptXMLTransformerContext> {

    /**
     * Constructor.
     * 
     * @param classNames class names that should be handled by this converter
     */
    protected AbstractScriptXMLElementConverter(String... classNames) {
        super(classNames);
    }

    /**
     * Called after an element's children were converted forward. Overrides may reorder, filter or
     * replace the list that becomes the new children.
     */
    public List<LNElement> validateConvertedChildrenForNextVersion(List<LNElement> convertedChildren,
            ScriptXMLTransformerContext context) {

        return convertedChildren;
    }

    /**
     * Called by the backward conversion before the children are attached to the rebuilt old-format
     * node.
     */
    protected List<LNElement> validateConvertedChildrenForPreviousVersion(List<LNElement> convertedChildren,
            ScriptXMLTransformerContext context) {

        return convertedChildren;
    }

    /**
     * Elements returned here are created next to the current element during forward conversion.
     * The default adds none.
     */
    public List<LNElement> getAdditionalElements(LNElement currentElement, ScriptXMLTransformerContext context) {
        return Collections.emptyList();
    }

    /**
     * The tag name comes from this converter's configured new element name, so callers supply only
     * the class name and internal name.
     */
    protected final LNElement createNewNodeElement(String className, String internalName) {
        return XMLTransformerUtil.createNewNodeElement(getNewElementName(), className, internalName);
    }
}
