package com.calnolio.lisa.util.clipboard;

/** Stands in for the framework type {@code com.calnolio.lisa.util.clipboard.ClipboardContent}. */
public abstract class ClipboardContent {

	/** Stands in for the framework type {@code com.calnolio.lisa.util.clipboard.ClipboardContent.Owner}. */
	public interface Owner {
	}
}
