/*
 * Loads and saves LNElement trees in the DOM file format. DOMInputStream and DOMStreamCreator
 * handle the file layout, and subclasses supply version-specific transformers through
 * getTransformer. Loading finds the stored version, reads with that version's transformer and
 * converts the result up to the current version. Saving converts the element down to each target
 * version and puts one entry per version into a single DOMStreamCreator before writing. The
 * version found by the most recent load is kept in a field shared across calls.
 */
package com.calnolio.common.dom.base.io;

import com.calnolio.common.dom.base.xml.XMLTransformer;
import com.calnolio.common.dom.base.xml.XMLTransformerContext;
import com.calnolio.common.dom.base.xml.XMLTransformerResult;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import ln.xml.LNElement;

import org.jetbrains.annotations.Nullable;

public abstract class AbstractDOMXMLStreamHandler<T extends XMLTransformerResult, E extends XMLTransformerContext>
        implements DOMXMLStreamHandler {

    private final DOMApplicationType applicationType;
    /**
     * Overwritten by every call to loadElementFromStream once the stream is opened, and null until
     * the first load.
     */
    private DOMVersion lastLoadedVersion;

    public AbstractDOMXMLStreamHandler(DOMApplicationType applicationType) {
        this.applicationType = applicationType;
    }

    @Override
    public final LNElement loadElementFromStream(InputStream stream, String filePath, boolean checkType) throws IOException {

        DOMInputStream domStream = null;

        // The DOMInputStream constructor already reads the header and positions the stream at the
        // content, so the version is known before a transformer is chosen.
        try {
            domStream = new DOMInputStream(stream, applicationType, checkType, filePath);
            lastLoadedVersion = domStream.getDOMVersion();

            XMLTransformer currentTransformer = getTransformer(lastLoadedVersion, filePath);
            XMLTransformerResult specificElement = currentTransformer.readFromStream(domStream);
            XMLTransformerResult convertedElement = currentTransformer.convertToCurrentVersion(specificElement);
            return convertedElement.getResultElement();
        } finally {
            if (domStream != null) {
                domStream.close();
            } else if (stream != null) {
                stream.close();
            }
        }
    }

    @Override
    public final void saveElementToStream(LNElement element, OutputStream stream, DOMVersion domVersion, @Nullable String context)
            throws IOException {
        DOMStreamCreator creator = new DOMStreamCreator(applicationType);
        // versions older than 9.1 additionally get a 9.1 entry
        if (domVersion.compareTo(DOMVersion.V9_1) < 0) {
            writeEntry(DOMVersion.V9_1, creator, element, context);
        }
        // The requested version's entry goes into the same creator as any extra V9_1 entry, and
        // nothing reaches the output stream until writeTo runs.
        writeEntry(domVersion, creator, element, context);
        creator.writeTo(stream);
    }

    @Override
    public DOMVersion getLastLoadedVersion() {
        return lastLoadedVersion;
    }

    /**
     * Wraps an element in the result type the transformers accept; writeEntry calls it before
     * converting the element down.
     */
    protected abstract T createTransformerResult(LNElement resultElement);

    /**
     * Called once per load and once per written entry, so saving for a version before V9_1
     * requests two transformers.
     */
    protected abstract XMLTransformer<T, E> getTransformer(DOMVersion version, String filePath);

    /**
     * The element is converted from the current version down to the requested version by the chain of
     * transformers starting at that version's transformer, which then writes it. The context is passed where
     * loading passes the file path.
     */
    private void writeEntry(DOMVersion domVersion, DOMStreamCreator creator, LNElement element, @Nullable String context) throws IOException {
        XMLTransformer<T, E> transformer = getTransformer(domVersion, context);
        transformer.createStreamEntry(creator, transformer.convertToLeastAvailableVersion(createTransformerResult(element)), domVersion);
    }
}
