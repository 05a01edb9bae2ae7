/*
 * Text prefixes that mark legacy 8.0 and 8.1 script content, and the two-byte marker that starts
 * newer files.
 */
package com.calnolio.common.dom.base.io;

public class DOMStreamConstants {

    public static final String VERSION_8_0 = "ScriptClipboardContent_v1|";

    public static final String VERSION_8_1 = "ScriptClipboardContent_v8_1|";

    static final int VERSION_8_1_LENGTH = VERSION_8_1.length();

    static final byte[] MAGIC = { 12, 14 };
}
