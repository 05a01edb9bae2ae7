/*
 * Base for 9.0 script element converters that convert an element's content subtree one element at
 * a time. For each element, the first handler in a fixed list that claims it copies its
 * attributes; the element's children are then converted by recursion, each choosing its own
 * handler. The forward and backward directions use separate claim checks but share the same
 * handler list and order. If no handler claims an element, an IllegalStateException ends the
 * conversion.
 */
package com.calnolio.common.dom.script.xml.version_9_0;

import com.calnolio.common.dom.base.xml.XMLElementConverterContext;
import com.calnolio.common.dom.script.xml.AbstractScriptXMLElementConverter;
import com.calnolio.common.dom.script.xml.ScriptXMLTransformerContext;
import com.calnolio.common.dom.script.xml.version_9_0.contenthandler.ConnectionAccessPartContentHandler;
import com.calnolio.common.dom.script.xml.version_9_0.contenthandler.DataColumnContentHandler;
import com.calnolio.common.dom.script.xml.version_9_0.contenthandler.DataTypeContentHandler;
import com.calnolio.common.dom.script.xml.version_9_0.contenthandler.DefaultContentHandler;
import com.calnolio.common.dom.script.xml.version_9_0.contenthandler.ScriptContentHandler;
import com.calnolio.common.dom.script.xml.version_9_0.contenthandler.ScriptTableDataContentHandler;

import java.util.ArrayList;
import java.util.List;

import ln.xml.LNElement;

abstract class ContentHandlingScriptXMLElementConverter extends AbstractScriptXMLElementConverter {

    /**
     * List order is priority. The specialised handlers come first and DefaultContentHandler last,
     * so it only sees elements the others decline. Each converter instance owns its own handler
     * instances.
     */
    private final List<ScriptContentHandler> contentHandlers;

    protected ContentHandlingScriptXMLElementConverter(String... handledClassNames) {
        super(handledClassNames);
        contentHandlers = new ArrayList<ScriptContentHandler>();
        contentHandlers.add(new ConnectionAccessPartContentHandler());
        contentHandlers.add(new DataColumnContentHandler());
        contentHandlers.add(new DataTypeContentHandler());
        contentHandlers.add(new ScriptTableDataContentHandler());
        contentHandlers.add(new DefaultContentHandler());
    }

    @Override
    protected LNElement convertContentToNextVersion(LNElement contentSourceElement, ScriptXMLTransformerContext transformerContext) {
        String name = contentSourceElement.getName();
        LNElement result = new LNElement(name);

        // Chosen per element, so a child may be handled by a different handler than its parent.
        ScriptContentHandler handler = findNextVersionHandler(contentSourceElement);

        // The handler copies only attributes. The element name was already taken over unchanged
        // when result was created, and children are converted by the loop below.
        handler.copyAttributesToNextVersion(transformerContext, contentSourceElement, result);
        // Rekursives Konvertieren der Kindelemente
        for (LNElement child : (List<LNElement>) (List) contentSourceElement.getChildren()) {
            result.addChild(convertContentToNextVersion(child, transformerContext));
        }

        return result;
    }

    @Override
    protected LNElement convertContentToPreviousVersion(XMLElementConverterContext converterContext, LNElement contentSourceElement, ScriptXMLTransformerContext transformerContext) {
        LNElement result = new LNElement(contentSourceElement.getName());
        // Mirrors the forward path with the previous-version claim check. converterContext is
        // passed unchanged into every recursive call.
        ScriptContentHandler contentHandler = findPreviousVersionHandler(contentSourceElement);
        contentHandler.copyAttributesToPreviousVersion(transformerContext, contentSourceElement, result);

        for (LNElement child : (List<LNElement>) (List) contentSourceElement.getChildren()) {
            result.addChild(convertContentToPreviousVersion(converterContext, child, transformerContext));
        }
        return result;
    }


    /**
     * Linear search: the first handler whose check returns true wins. An IllegalStateException
     * raised by a check stops the search and propagates to the caller.
     */
    private ScriptContentHandler findNextVersionHandler(LNElement contentSourceElement) {
        for (ScriptContentHandler handler : contentHandlers) {
            try {
                if (handler.canHandleElementForNextVersion(contentSourceElement)) {
                    return handler;
                }
            } catch (IllegalStateException ise) {
                throw unwrapException(ise);
            }
        }

        throw new IllegalStateException("No ContentHandler found!");
    }

    private ScriptContentHandler findPreviousVersionHandler(LNElement contentSourceElement) {
        for (ScriptContentHandler handler : contentHandlers) {
            try {
                if (handler.canHandleElementForPreviousVersion(contentSourceElement)) {
                    return handler;
                }
            } catch (IllegalStateException ise) {
                throw unwrapException(ise);
            }
        }

        throw new IllegalStateException("No ContentHandler found!");
    }

    private static IllegalStateException unwrapException(IllegalStateException ise) {
        return ise;
    }
}
