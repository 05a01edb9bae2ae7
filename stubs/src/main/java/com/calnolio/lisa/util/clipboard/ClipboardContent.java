package com.calnolio.lisa.util.clipboard;

import java.awt.HeadlessException;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.util.Arrays;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.util.clipboard.ClipboardContent}: content for the system
 * clipboard. Its own flavor gives the content object itself, further flavors its string form.
 */
public abstract class ClipboardContent implements Transferable, ClipboardOwner {

	/** Told when the content it put on the clipboard is replaced. */
	public interface Owner {
		void lostOwnership();
	}

	private final byte type;
	private final DataFlavor flavor;
	private final Object content;
	private final DataFlavor[] additionalFlavors;
	private Owner owner;

	/**
	 * @param type              what the content is for (for example copy or cut)
	 * @param flavor            the flavor that gives {@code content}
	 * @param content           the content
	 * @param additionalFlavors flavors that give the string form of {@code content}
	 */
	protected ClipboardContent(byte type, DataFlavor flavor, Object content, DataFlavor[] additionalFlavors) {
		this.type = type;
		this.flavor = flavor;
		this.content = content;
		this.additionalFlavors = additionalFlavors.clone();
	}

	/** What the content is for. */
	public byte getType() {
		return type;
	}

	/** Puts this content on the system clipboard. */
	public void toClipboard() {
		toClipboard(null);
	}

	/** Puts this content on the system clipboard; {@code owner} is told when other content replaces it. */
	public void toClipboard(Owner owner) {
		this.owner = owner;
		systemClipboard().setContents(this, this);
	}

	/** Empties the system clipboard (where there is one). */
	public static void clearClipboard() {
		try {
			systemClipboard().setContents(new Transferable() {
				@Override
				public DataFlavor[] getTransferDataFlavors() {
					return new DataFlavor[0];
				}

				@Override
				public boolean isDataFlavorSupported(DataFlavor f) {
					return false;
				}

				@Override
				public Object getTransferData(DataFlavor f) throws UnsupportedFlavorException {
					throw new UnsupportedFlavorException(f);
				}
			}, null);
		} catch (HeadlessException | IllegalStateException e) {
			// no clipboard or it is busy: there is nothing of ours to free
		}
	}

	private static Clipboard systemClipboard() {
		return Toolkit.getDefaultToolkit().getSystemClipboard();
	}

	@Override
	public DataFlavor[] getTransferDataFlavors() {
		DataFlavor[] flavors = Arrays.copyOf(new DataFlavor[] { flavor }, additionalFlavors.length + 1);
		System.arraycopy(additionalFlavors, 0, flavors, 1, additionalFlavors.length);
		return flavors;
	}

	@Override
	public boolean isDataFlavorSupported(DataFlavor f) {
		return Arrays.asList(getTransferDataFlavors()).contains(f);
	}

	@Override
	public Object getTransferData(DataFlavor f) throws UnsupportedFlavorException {
		if (flavor.equals(f)) {
			return content;
		}
		if (Arrays.asList(additionalFlavors).contains(f)) {
			return String.valueOf(content);
		}
		throw new UnsupportedFlavorException(f);
	}

	@Override
	public void lostOwnership(Clipboard clipboard, Transferable contents) {
		if (owner != null) {
			owner.lostOwnership();
		}
	}
}
