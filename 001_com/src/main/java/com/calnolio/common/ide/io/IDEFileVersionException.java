package com.calnolio.common.ide.io;

import ln.base_data.text.Text;

/**
 * An exception signaling that a file cannot be read because it uses the wrong version of the file format.
 *
 */
@SuppressWarnings("CheckedExceptionClass")
public class IDEFileVersionException extends IDEFileFormatException {
    /**
     * The message data is the version text found in the file.
     */
    IDEFileVersionException(Text version) {
        super(version);
    }
}
