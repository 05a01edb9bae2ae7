/*
 * Maps each file content format to one codec instance, which is created once with its enum
 * constant and shared by every caller of getCodec within the package.
 */
package com.calnolio.common.ide.io;

public enum IDEFileContentType {

    XML(new LNElementTreeCodec()),
    Binary(new IDEFileBinaryContentHandler()),
    Serialized(new IDEFileSerializedContentHandler()),
    Stream(new IDEFileStreamContentHandler());

    private final SerializedTreeCodec handler;

    IDEFileContentType(SerializedTreeCodec handler) {
        this.handler = handler;
    }

    SerializedTreeCodec getCodec() {
        return handler;
    }
}
