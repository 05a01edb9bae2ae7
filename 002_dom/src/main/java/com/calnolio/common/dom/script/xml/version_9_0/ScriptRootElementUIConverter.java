/*
 * Handles the script root UI element, which the conversion treats as absent from the older format.
 * The forward methods throw UnsupportedOperationException, and converting back returns null
 * instead of a converted element.
 */
package com.calnolio.common.dom.script.xml.version_9_0;

import com.calnolio.common.dom.base.xml.XMLElementConverterContext;
import com.calnolio.common.dom.script.xml.ScriptXMLTransformerContext;

import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;

public class ScriptRootElementUIConverter extends ContentHandlingScriptXMLElementConverter {
    /**
     * Package-visible so that PublicReferenceCollector can find the script root folder by this
     * class name.
     */
    static final String CLASS_NAME = "com.calnolio.dom.script.elements.ScriptRootElementUI";

    public ScriptRootElementUIConverter() {
        super(CLASS_NAME);
    }

    @Override
    public LNElement convertElementToNextVersion(LNElement element, ScriptXMLTransformerContext context, LNElement parentConvertedElement) {
        throw new UnsupportedOperationException("Element must not exist in previous version!");
    }

    @Override
    public LNElement convertElementToPreviousVersion(XMLElementConverterContext converterContext, LNElement element, @NotNull ScriptXMLTransformerContext transformerContext, LNElement parentConvertedElement) {
        // Returns null without calling super, so neither the element's attributes nor its content
        // are converted.
        return null;
    }

    @Override
    protected void convertAttributesToNextVersion(LNElement source, LNElement target, ScriptXMLTransformerContext context) {
        throw new UnsupportedOperationException("Element must not exist in previous version!");
    }

    @Override
    protected void convertAttributesToPreviousVersion(XMLElementConverterContext converterContext, LNElement source, LNElement target, ScriptXMLTransformerContext transformerContext) {
        throw new UnsupportedOperationException("Element must not exist in previous version!");
    }
}
