package com.calnolio.lisa.util.clipboard;

/** Stands in for the framework type {@code com.calnolio.lisa.util.clipboard.StringClipboardContent}. */
public class StringClipboardContent {
}
