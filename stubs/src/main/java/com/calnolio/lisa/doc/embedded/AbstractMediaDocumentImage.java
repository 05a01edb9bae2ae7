package com.calnolio.lisa.doc.embedded;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.doc.embedded.AbstractMediaDocumentImage}.
 * <p>
 * An image shown in a document; its bytes are loaded by the document source when they are needed.
 */
public abstract class AbstractMediaDocumentImage extends MediaDocumentObject {

	private static final long serialVersionUID = 1L;

	private byte[] imageData;

	protected AbstractMediaDocumentImage(int objectID, String name) {
		super(objectID, name);
	}

	/** @return the image bytes, null until loaded */
	public byte[] getImageData() {
		return imageData;
	}

	public void setImageData(byte[] imageData) {
		this.imageData = imageData;
	}

	@Override
	protected void appendHTML(StringBuilder html) {
		html.append("[").append(getName().replace("&", "&amp;").replace("<", "&lt;")).append("]");
	}
}
