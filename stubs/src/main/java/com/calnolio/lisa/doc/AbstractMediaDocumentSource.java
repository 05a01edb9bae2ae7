package com.calnolio.lisa.doc;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.doc.AbstractMediaDocumentSource}.
 * <p>
 * Base of document sources: keeps the change listeners and the hyperlink handler.
 */
public abstract class AbstractMediaDocumentSource implements MediaDocumentSource {

	/** Stands in for the framework type {@code com.calnolio.lisa.doc.AbstractMediaDocumentSource.FileAvailability}. */
	public enum FileAvailability {
		/** Attached files can't be had. */
		NO,
		/** Attached files are available at once. */
		YES,
		/** Attached files are available, the user loads them when needed. */
		YES_LOAD_LATER_MANUALLY
	}

	private final List<ChangeListener> listeners = new CopyOnWriteArrayList<>();
	private MediaDocumentSourceHyperlinkHandler hyperlinkHandler;

	protected AbstractMediaDocumentSource() {
	}

	@Override
	public void addChangeListener(ChangeListener listener) {
		listeners.add(listener);
	}

	@Override
	public void removeChangeListener(ChangeListener listener) {
		listeners.remove(listener);
	}

	/** Tells the listeners that the document changed. */
	protected void fireDocumentSourceChanged() {
		ChangeEvent e = new ChangeEvent(this);
		for (ChangeListener listener : listeners) {
			listener.stateChanged(e);
		}
	}

	public void setHyperlinkHandler(MediaDocumentSourceHyperlinkHandler hyperlinkHandler) {
		this.hyperlinkHandler = hyperlinkHandler;
	}

	@Override
	public MediaDocumentSourceHyperlinkHandler getHyperlinkHandler() {
		return hyperlinkHandler;
	}
}
