package com.calnolio.lisa.doc.embedded;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.doc.embedded.MediaDocumentFile}.
 * <p>
 * A file attached to a document; its bytes are loaded by the document source when they are needed.
 */
public class MediaDocumentFile extends MediaDocumentObject {

	private static final long serialVersionUID = 1L;

	public MediaDocumentFile(int objectID, String fileName) {
		super(objectID, fileName);
	}

	@Override
	protected void appendHTML(StringBuilder html) {
		html.append("<u>").append(getName().replace("&", "&amp;").replace("<", "&lt;")).append("</u>");
	}
}
