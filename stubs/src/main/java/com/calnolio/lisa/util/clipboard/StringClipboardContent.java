package com.calnolio.lisa.util.clipboard;

import java.awt.datatransfer.DataFlavor;

/** Stands in for the framework type {@code com.calnolio.lisa.util.clipboard.StringClipboardContent}: text for the clipboard. */
public class StringClipboardContent extends ClipboardContent {

	public StringClipboardContent(String text) {
		super((byte) 0, DataFlavor.stringFlavor, text, new DataFlavor[0]);
	}
}
