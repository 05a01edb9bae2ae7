/*
 * Reads a DOM file and exposes its content as a plain InputStream. The constructor peeks at two
 * bytes. With the marker, it reads a length-prefixed gzip header and then opens the content: one
 * gzip stream for V1, or the matching zip entry for V2. Without the marker, the data is treated as
 * a legacy script stream identified by a text prefix. All read-side methods delegate to the stream
 * chosen there, and getDOMVersion reports that content's version.
 */
package com.calnolio.common.dom.base.io;

import com.calnolio.lisa.util.EncryptionUtil;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.util.Arrays;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import ln.base_data.Data;
import ln.base_data.exception.LNIOException;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;
import ln.base_io_old.util.filehandling.FileSupport;
import ln.base_util.EncodingUtil;
import ln.xml.LNElement;
import ln.xml.XMLReader;

import org.jetbrains.annotations.NotNull;

public final class DOMInputStream extends InputStream {

    private InputStream stream;
    private DOMHeader header;
    /**
     * Version of the content actually opened: taken from the V1 header, from the chosen V2 entry
     * name, or set to V8_0/V8_1 from a legacy prefix.
     */
    private DOMVersion domVersion;

    public DOMInputStream(InputStream internalStream, DOMApplicationType applicationType, boolean checkType, String originPath)
            throws IOException {

        // Loading file data
        PushbackInputStream inputStream = new PushbackInputStream(internalStream, 2);
        // The pushback buffer holds exactly two bytes so the probed bytes can be returned to the
        // stream for the legacy path.
        byte[] firstTwoBytes = new byte[2];
        // read may return a single byte; isMagicPrefix then fails, and only the bytes actually
        // read are pushed back.
        int bytesRead = inputStream.read(firstTwoBytes);
        if (bytesRead < 0) {
            throw new IOException("Trying to read from an empty file.");
        }

        boolean newVersion = isMagicPrefix(firstTwoBytes,bytesRead);
        if (newVersion) {
            initFromStream(inputStream, applicationType,checkType,originPath);
        } else {
            inputStream.unread(firstTwoBytes,0,bytesRead);
            openLegacyStream(inputStream,applicationType,originPath);
        }
    }

    @Override
    public int read() throws IOException {
        return stream.read();
    }

    @Override
    public int read(@NotNull byte[] b) throws IOException {
        return stream.read(b);
    }

    @Override
    public int read(@NotNull byte[] b, int off, int len) throws IOException {
        return stream.read(b, off, len);
    }

    @Override
    public long skip(long n) throws IOException {
        return stream.skip(n);
    }

    @Override
    public int available() throws IOException {
        return stream.available();
    }

    @Override
    public void close() throws IOException {
        if(stream != null) {
            FileSupport.close(stream);
        }
    }

    @Override
    public void mark(int readlimit) {
        stream.mark(readlimit);
    }

    @Override
    public void reset() throws IOException {
        stream.reset();
    }

    @Override
    public boolean markSupported() {
        return stream.markSupported();
    }

    public DOMVersion getDOMVersion() {
        return domVersion;
    }

    private void initFromStream(InputStream internalStream, DOMApplicationType applicationType, boolean checkType, String originPath) throws IOException {
        InputStream compressedStream = EncryptionUtil.decryptedStream(internalStream);
        byte[] headerLength = new byte[4];
        // A short read of the length field is treated as end of file.
        if(4 > compressedStream.read(headerLength)) throw new EOFException();
        int length = 0;
        // The four bytes form a big-endian length: 00 00 01 02 gives (1 << 8) + 2 = 258, and
        // masking with 0xFF keeps bytes above 127 from turning negative.
        for (byte b : headerLength) {
            length <<= 8;
            length += b & 0xFF;
        }

        // Bounding the header stream keeps the header's gzip reader from consuming bytes that
        // belong to the content that follows.
        LimitedInputStream headerStream = new LimitedInputStream(compressedStream,length);
        GZIPInputStream headerGzipStream = new GZIPInputStream(headerStream);
        XMLReader headerReader = new XMLReader(headerGzipStream);
        LNElement headerElement = headerReader.getCompleteNext();
        header = new DOMHeader(headerElement,applicationType,checkType);
        // Must run after header is set, because openContentStream chooses the container format
        // from it.
        this.stream = openContentStream(compressedStream,originPath);
    }

    private InputStream openContentStream(InputStream data, String fsPath) throws IOException {
        if (header.getFileVersion().equals(DOMHeader.FILE_VERSION_1)){
            // Wir können annehmen, dass der gegebene Stream der Datensatz ist, der uns interessiert
            domVersion = header.getDOMVersion();
            stream = new GZIPInputStream(data);
            return stream;
        }

        if (header.getFileVersion().equals(DOMHeader.FILE_VERSION_2)) {
            ZipEntry next;
            stream = null;
            // The header picks the entry for the newest stored version not above LATEST_VERSION,
            // by version identifier.
            String wantedEntry = header.getZipEntryNameFor(DOMVersion.LATEST_VERSION);
            ZipInputStream zipStream = new ZipInputStream(data);
            while (null != (next = zipStream.getNextEntry())) {
                if (next.getName().equals(wantedEntry)) {
                    // The entry name must equal a DOMVersion constant name, or valueOf throws
                    // IllegalArgumentException.
                    domVersion = DOMVersion.valueOf(wantedEntry);
                    switch (domVersion) {
                        case V8_0:
                        case V8_1:
                            // Skriptinhalte liegen im Eintrag im alten Format vor
                            openLegacyStream(zipStream,DOMApplicationType.ScriptDesigner,fsPath);
                            return stream;
                    }
                    // The zip stream is left positioned at the chosen entry, so reads return only
                    // that entry's bytes.
                    stream = zipStream;
                    break;
                } else {
                    // Skips the rest of a non-matching entry before moving to the next one.
                    zipStream.closeEntry();
                }
            }
            if (stream == null) {
                throw new IOException(String.format("File is corrupt. It does not contain content with name %s.",wantedEntry));
            }
        } else {
            throw new IOException(String.format("Unknown File Version %s",header.getFileVersion()));
        }
        return stream;
    }

    private void openLegacyStream(InputStream data, DOMApplicationType applicationType, String originPath) throws IOException {
        byte[] buf = new byte[DOMStreamConstants.VERSION_8_1_LENGTH];
        // The pushback capacity equals the longer prefix's length, so every byte read past the
        // prefix can be pushed back.
        PushbackInputStream pStream = new PushbackInputStream(EncryptionUtil.decryptedStream(data),DOMStreamConstants.VERSION_8_1_LENGTH);
        int read = pStream.read(buf);
        if (read == -1) {
            throw new IOException("wrong version!");
        }
        // Both prefixes are ASCII, so their character lengths equal byte lengths and serve as
        // offsets into buf.
        String s = EncodingUtil.fromByteArrayUTF8(Arrays.copyOf(buf, read));
        int offset;
        if (s.startsWith(DOMStreamConstants.VERSION_8_0)) {
            offset = DOMStreamConstants.VERSION_8_0.length();
            domVersion = DOMVersion.V8_0;
        } else if (s.startsWith(DOMStreamConstants.VERSION_8_1)) {
            offset = DOMStreamConstants.VERSION_8_1.length();
            domVersion = DOMVersion.V8_1;
        } else {
            throw new LNIOException((Data) UIText.textDE("Die Datei '%1' konnte nicht eingelesen werden.").param("%1", (Data) Text.safeValueOf(originPath)).build());
        }
        // Pushes back only the bytes after the prefix: with the 26-character 8.0 prefix and 28
        // bytes read, offset is 26 and 2 bytes go back, so reading resumes right after the prefix.
        pStream.unread(buf, offset, read-offset);
        // Legacy data carries no header, so a default one for the given application type is
        // created.
        this.header = new DOMHeader(applicationType);
        this.stream = pStream;
    }

    private boolean isMagicPrefix(byte[] bytes, int numBytes) {
        return numBytes >= 2 && bytes[0] == DOMStreamConstants.MAGIC[0] && bytes[1] == DOMStreamConstants.MAGIC[1];
    }

    /**
     * Caps reads at limit bytes from source. Because only read() is overridden, the inherited bulk
     * reads also go through this count.
     */
    private static class LimitedInputStream extends InputStream {

        private final InputStream source;
        private final int limit;
        private int count;

        private LimitedInputStream(InputStream source, int limit) {

            this.source = source;
            this.limit = limit;
        }

        @Override
        public int read() throws IOException {

            if(count < limit) {
                int next = source.read();
                count ++;
                return next;
            } else {
                return -1;
            }
        }

        @Override
        public int available() throws IOException {

            // Reports the remaining allowance, not the source's own count, whenever the source has
            // any bytes available.
            if(source.available() > 0) {
                return limit - count;
            } else {
                return 0;
            }
        }
    }
}
