/*
 * Links one script document version to the next in a conversion chain. Each version's stream holds
 * a single complete XML root element that is read and written as is. The root conversion is
 * inherited from the parent transformer with the given default converter. The stored version is
 * used only to find the transformer for the following version.
 */
package com.calnolio.common.dom.script.xml;

import com.calnolio.common.dom.base.io.DOMInputStream;
import com.calnolio.common.dom.base.io.DOMStreamCreator;
import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.xml.XMLElementConverter;
import com.calnolio.common.dom.base.xml.XMLTransformer;

import java.io.IOException;

import ln.xml.XMLReader;

/**
 * Base class for XML transformers that just transform the root element.
 */
public abstract class AbstractDefaultScriptXMLTransformer extends AbstractScriptXMLTransformer {

    private final DOMVersion version;

    protected AbstractDefaultScriptXMLTransformer(
            XMLElementConverter<ScriptXMLTransformerContext> defaultScriptXMLElementConverter, DOMVersion version) {

        // Old and new tag names are both "DOMNode" and both class-name attributes are "classname",
        // so element shape stays the same across this step and only converter logic changes
        // content.
        super("DOMNode", "DOMNode", "classname", "classname",
                defaultScriptXMLElementConverter);
        this.version = version;
    }

    @Override
    public final ScriptXMLTransformerResult readFromStream(DOMInputStream inputStream) {
        final XMLReader xmlReader = new XMLReader(inputStream);

        // Only the first complete element from the reader becomes the root, and the result starts
        // with no additional data.
        return new ScriptXMLTransformerResult(xmlReader.getCompleteNext());
    }

    @Override
    public final void createStreamEntry(DOMStreamCreator outputStreamCreator, ScriptXMLTransformerResult result,
            DOMVersion version) throws IOException {

        // The version argument, not the stored field, tags the written entry, so one instance can
        // write under whatever version the caller asks for.
        outputStreamCreator.addElement(version, result.getResultElement());
    }

    @Override
    public final XMLTransformer<ScriptXMLTransformerResult, ScriptXMLTransformerContext> getNextTransformer() {
        // A null next version ends the chain, because returning null tells the caller no further
        // transformer exists.
        DOMVersion nextVersion = DOMVersion.getNextVersion(version);
        return nextVersion == null ? null : ScriptXMLStreamHandler.selectTransformer(nextVersion);
    }
}
