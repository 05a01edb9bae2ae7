/*
 * Collects serialized content per DOM version and writes it all as one DOM file. The two marker
 * bytes go out raw; then, through EncryptionUtil.encrypt, come a 4-byte big-endian header length,
 * the gzip-compressed header XML, and a zip with one entry per version. All entries must be added
 * before writeTo, because the header written there lists only the entry names registered so far.
 */
package com.calnolio.common.dom.base.io;

import com.calnolio.lisa.util.EncryptionUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import ln.base_io_old.util.filehandling.FileSupport;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

public class DOMStreamCreator {

    /**
     * Keyed by entry name, so adding the same version again replaces its bytes; HashMap iteration
     * sets the zip entry order, and readers search entries by name.
     */
    private final Map<String, byte[]> entries;
    private final DOMHeader header;

    public DOMStreamCreator(DOMApplicationType applicationType)
    {
        this.entries = new HashMap<>();
        this.header = new DOMHeader(applicationType);
    }

    public void addContentEntry(DOMVersion domVersion, byte[] bytes)
    {
        final String dataEntryName = header.createZipEntryNameFor(domVersion);
        entries.put(dataEntryName, bytes);
    }

    public void addElement(DOMVersion domVersion, LNElement element) throws IOException
    {
        addContentEntry(domVersion, serializeXml(element));
    }

    public void writeTo(OutputStream out) throws IOException
    {
        ZipOutputStream zoutStream = null;
        try {
            OutputStream dataStream = EncryptionUtil.encrypt(out);
            // The marker goes straight to out rather than through dataStream, matching
            // DOMInputStream, which checks the two bytes before passing the rest to
            // EncryptionUtil.decryptedStream.
            out.write(DOMStreamConstants.MAGIC);
            byte[] headerData = serializeCompressed(header.getXMLElement());
            int headerLength = headerData.length;
            byte[] headerLengthBytes = new byte[4];
            // Writes the length most significant byte first: 258 becomes 00 00 01 02, the order
            // DOMInputStream reassembles.
            for (int i = 0; i < headerLengthBytes.length; i++) {
                headerLengthBytes[i] = (byte)((headerLength >> (8 * (3 - i))) & 0xFF);
            }
            dataStream.write(headerLengthBytes);
            dataStream.write(headerData);
            zoutStream = new ZipOutputStream(dataStream);
            for (Map.Entry<String, byte[]> entry : entries.entrySet()) {
                ZipEntry zipEntry = new ZipEntry(entry.getKey());
                zoutStream.putNextEntry(zipEntry);
                zoutStream.write(entry.getValue());
                zoutStream.closeEntry();
            }
            zoutStream.flush();
        } finally {
            FileSupport.close(zoutStream);
        }
    }

    private byte[] serializeCompressed(LNElement root) throws IOException
    {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        XMLUtil.flushDocument(root, new GZIPOutputStream(bos), true);
        return bos.toByteArray();
    }

    /**
     * Content entries are plain XML here; only the header is gzip-compressed by this class, while
     * entries go through the zip stream's own compression.
     */
    private byte[] serializeXml(LNElement root) throws IOException
    {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        XMLUtil.flushDocument(root, bos, true);
        return bos.toByteArray();
    }
}
