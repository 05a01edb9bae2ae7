/*
 * Covers elements whose classname is the name of UserDefinedDatatypeRootNode, read from the class
 * itself so that it follows that class. This applies when script XML is converted between the
 * previous DOM version and this one. Converting back yields null rather than a previous-version
 * element. Converting forward throws UnsupportedOperationException at every entry point, as the
 * previous version is not expected to contain such elements.
 */
package com.calnolio.common.dom.script.xml.version_9_2;

import com.calnolio.common.dom.base.node.datatype.UserDefinedDatatypeRootNode;
import com.calnolio.common.dom.base.xml.XMLElementConverterContext;
import com.calnolio.common.dom.script.xml.AbstractScriptXMLElementConverter;
import com.calnolio.common.dom.script.xml.ScriptXMLTransformerContext;

import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;

public class UserDefinedRootNodeElementConverter extends AbstractScriptXMLElementConverter {

    public UserDefinedRootNodeElementConverter() {
        super(UserDefinedDatatypeRootNode.class.getName());
    }

    @Override
    public LNElement convertElementToNextVersion(LNElement previousElement, ScriptXMLTransformerContext transformerContext, LNElement targetParentElement) {
        throw new UnsupportedOperationException("Element must not exist in previous version!");
    }

    @Override
    public LNElement convertElementToPreviousVersion(XMLElementConverterContext context, LNElement element, @NotNull ScriptXMLTransformerContext transformerContext, LNElement targetParentElement) {
        // Returning null here means the attribute hook below, which only throws, is not reached
        // through this override.
        return null;
    }

    @Override
    protected void convertAttributesToNextVersion(LNElement previousElement, LNElement elementToInitialize, final ScriptXMLTransformerContext transformerContext) {
        throw new UnsupportedOperationException("Element must not exist in previous version!");
    }

    @Override
    protected void convertAttributesToPreviousVersion(XMLElementConverterContext context, LNElement element, LNElement elementToInitialize, ScriptXMLTransformerContext transformerContext) {
        throw new UnsupportedOperationException("Element must not exist in previous version!");
    }
}
