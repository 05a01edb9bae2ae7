package com.calnolio.common.ide.io;

import ln.base_data.Data;
import ln.base_data.exception.LNIOException;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;

/**
 * Thrown when an IDE file cannot be read, because it is invalid or its version is not supported.
 */
public class IDEFileFormatException extends LNIOException {

    /**
     * NIL when the file was invalid rather than of an unsupported version.
     */
    private final Text fileVersion;

    /**
     * Used for invalid content; the version is left NIL.
     */
    public IDEFileFormatException() {
        super((Data) UIText.DE("Die gewählte Datei konnte nicht gelesen werden, da sie ungültig ist!"));

        fileVersion = Text.NIL;
    }

    /**
     * Creates a new IDEFileFormatException with the specified file version, which is
     * not supported.
     *
     * @param fileVersion the version of the file, which is not supported
     */
    public IDEFileFormatException(@NotNull Text fileVersion) {
        super((Data) UIText.textDE("Die gewählte Datei konnte nicht gelesen werden. Die Version '%1' wird nicht unterstützt!").param("%1", (Data) fileVersion).build());
        this.fileVersion = fileVersion;
    }

    @NotNull
    public Text getFileVersion() {
        return fileVersion;
    }
}
