package com.calnolio.lisa.doc.embedded;

import com.calnolio.lisa.doc.html.MediaContent;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.doc.embedded.MediaDocumentObject}.
 * <p>
 * An object embedded in a document (image or file), identified by its object id within the document.
 */
public abstract class MediaDocumentObject extends MediaContent {

	private static final long serialVersionUID = 1L;

	private final int objectID;
	private final String name;

	protected MediaDocumentObject(int objectID, String name) {
		this.objectID = objectID;
		this.name = name == null ? "" : name;
	}

	public int getObjectID() {
		return objectID;
	}

	public String getName() {
		return name;
	}

	/** @return the name, the text that stands for the object */
	@Override
	public String getText() {
		return name;
	}
}
