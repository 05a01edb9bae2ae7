/*
 * Reads and writes the legacy clipboard-style script format. Content is an encrypted zip archive
 * with two header entries, then Element entries, then AdditionalData_ entries. Reading keeps the
 * first Element entry as the root and collects additional data by key. Writing rebuilds the same
 * entry order behind a version-specific header string, and only the V8_0 and V8_1 versions are
 * accepted.
 */
package com.calnolio.common.dom.script.xml;

import com.calnolio.common.dom.base.io.DOMInputStream;
import com.calnolio.common.dom.base.io.DOMStreamCreator;
import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.lisa.io.IOUtil;
import com.calnolio.lisa.io.ZippedByteArrayInputStream;
import com.calnolio.lisa.util.EncryptionUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import ln.base_util.EncodingUtil;
import ln.xml.LNElement;

/**
 * Base class for the legacy formats the {@link AbstractScriptXMLElementConverter}s should support. For any version
 * after the legacy version another transformer will be used.
 * 
 * @see ScriptXMLStreamHandler#selectTransformer(DOMVersion)
 *
 */
public abstract class AbstractLegacyScriptXMLTransformer extends AbstractScriptXMLTransformer {

    protected AbstractLegacyScriptXMLTransformer(String newElementTagName, String oldElementTagName,
            String newClassName, String oldClassName, AbstractScriptXMLElementConverter defaultScriptXMLConverter) {

        super(newElementTagName, oldElementTagName, newClassName, oldClassName, defaultScriptXMLConverter);
    }

    @Override
    public final ScriptXMLTransformerResult readFromStream(DOMInputStream stream) throws IOException {
        // decrypt the stream
        ZippedByteArrayInputStream in = new ZippedByteArrayInputStream(stream, new String[0]);

        // skip the two header entries written before the elements
        in.getNextEntryAsString();
        // Both header entries must be consumed before the loop, because the writer always puts
        // "String" and "cutOrCopy" first.
        in.getNextEntryAsString();
        List<LNElement> elements = new ArrayList<LNElement>();
        // read additional data if any
        Map<String, byte[]> additionalData = new HashMap<String, byte[]>();

        // Each branch reads the current entry, which advances the stream. The final branch reads
        // and discards unknown entries so the loop cannot stall on them.
        while (in.hasMoreEntries()) {
            String label = in.getCurrentEntryName();
            if (label.startsWith("Element")) {
                elements.add(in.getNextEntryAsElement());
            } else if (label.startsWith("AdditionalData_")) {
                // The key is the label minus the prefix, so an entry "AdditionalData_x" is stored
                // under "x". A later entry with the same key replaces the earlier one.
                String dataKey = label.substring("AdditionalData_".length());
                additionalData.put(dataKey, in.getNextEntryAsByteArray());
            } else {
                in.getNextEntryAsByteArray();
            }
        }

        // At least one Element entry is required. With none, get(0) throws
        // IndexOutOfBoundsException, and any Element entries after the first are ignored.
        ScriptXMLTransformerResult result = new ScriptXMLTransformerResult(elements.get(0));
        result.addAdditionalData(additionalData);
        return result;
    }

    @Override
    public void createStreamEntry(DOMStreamCreator outputStreamCreator, ScriptXMLTransformerResult result,
            DOMVersion version) throws IOException {
        ByteArrayOutputStream compressedDataBuffer = new ByteArrayOutputStream();
        OutputStream encryptionOutputStream = EncryptionUtil.encrypt(compressedDataBuffer);
        // The header is written inside the encrypted stream before any zip data. Any other version
        // is rejected before a single zip entry is written.
        if (version == DOMVersion.V8_0) {
            encryptionOutputStream.write(EncodingUtil.toByteArrayUTF8("ScriptClipboardContent_v1|"));
        } else if (version == DOMVersion.V8_1) {
            encryptionOutputStream.write(EncodingUtil.toByteArrayUTF8("ScriptClipboardContent_v8_1|"));
        } else {
            throw new IllegalArgumentException(String.format("Unhandled legacy version: '%s'", version));
        }

        // Entry order matters to readFromStream: the two header entries must come first because it
        // skips exactly two. The root is always written as "Element_0".
        ZipOutputStream zipOutputStream = new ZipOutputStream(encryptionOutputStream);
        writeEntry(zipOutputStream, "String", "");
        writeEntry(zipOutputStream, "cutOrCopy", "cut");
        writeEntry(zipOutputStream, "Element_0", result.getResultElement());
        for (Map.Entry<String, byte[]> data : result.getAdditionalDataMap().entrySet()) {
            writeEntry(zipOutputStream, "AdditionalData_" + data.getKey(), data.getValue());
        }
        zipOutputStream.flush();
        // Closing the zip stream finishes the archive and closes the encryption stream it wraps.
        // The buffer is read only after that.
        zipOutputStream.close();

        // The whole encrypted archive is handed over as one content entry for the requested
        // version.
        outputStreamCreator.addContentEntry(version, compressedDataBuffer.toByteArray());

    }

    private void writeEntry(ZipOutputStream zipOutputStream, String key, String value) throws IOException {
        zipOutputStream.putNextEntry(new ZipEntry(key));
        zipOutputStream.write(IOUtil.stringToByteArray(value));
        zipOutputStream.closeEntry();
    }

    private void writeEntry(ZipOutputStream zipOutputStream, String key, LNElement value) throws IOException {
        zipOutputStream.putNextEntry(new ZipEntry(key));
        zipOutputStream.write(IOUtil.elementToByteArray(value));
        zipOutputStream.closeEntry();
    }

    private void writeEntry(ZipOutputStream zipOutputStream, String key, byte[] value) throws IOException {
        zipOutputStream.putNextEntry(new ZipEntry(key));
        zipOutputStream.write(value);
        zipOutputStream.closeEntry();
    }
}
