/*
 * Contract for the 2013_2 script migration handlers: canHandle selects a handler by the source
 * element, then handleContent fills the destination element from that source.
 */
package com.calnolio.common.dom.script.xml.version_2013_2.contenthandler;

import com.calnolio.common.dom.script.xml.ScriptXMLTransformerContext;

import ln.xml.LNElement;

public interface ScriptContentHandler {
    boolean canHandleElementForNextVersion(LNElement presentElement);

    void handleContentForNextVersion(ScriptXMLTransformerContext scriptXMLTransformerContext, LNElement presentElement,
                                     LNElement destinationElement);
}
