package com.calnolio.lisa.doc.editor;

import com.calnolio.lisa.doc.html.MediaDocument;

import ln.base_data.Data;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.doc.editor.TextTemplate}.
 * <p>
 * A named piece of document the user inserts by its id.
 */
public final class TextTemplate {

	private final String id;
	private final Data name;
	private final MediaDocument content;

	public TextTemplate(String id, Data name, MediaDocument content) {
		this.id = id;
		this.name = name;
		this.content = content;
	}

	public String getID() {
		return id;
	}

	public Data getName() {
		return name;
	}

	public MediaDocument getContent() {
		return content;
	}
}
