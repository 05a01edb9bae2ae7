/*
 * Covers elements carrying the TimerRootElement classname when script XML is converted between the
 * previous DOM version and this one. Converting back, the element override returns null, so no
 * previous-version element is produced for it. Converting forward, every method throws
 * UnsupportedOperationException, because previous-version XML is not expected to contain a timer
 * root.
 */
package com.calnolio.common.dom.script.xml.version_9_2;

import com.calnolio.common.dom.base.xml.XMLElementConverterContext;
import com.calnolio.common.dom.script.xml.AbstractScriptXMLElementConverter;
import com.calnolio.common.dom.script.xml.ScriptXMLTransformerContext;

import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;

public class TimerRootElementConverter extends AbstractScriptXMLElementConverter {

    public TimerRootElementConverter() {
        super("com.calnolio.dom.script.elements.timer.TimerRootElement");
    }

    @Override
    public LNElement convertElementToNextVersion(LNElement previousElement, @NotNull ScriptXMLTransformerContext transformerContext, LNElement targetParentElement) {
        throw new UnsupportedOperationException("Element must not exist in previous version!");
    }

    @Override
    public LNElement convertElementToPreviousVersion(XMLElementConverterContext context, LNElement element, @NotNull ScriptXMLTransformerContext transformerContext, LNElement targetParentElement) {
        // This override takes over the whole element conversion and never calls the attribute hook
        // below, which only throws.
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
