package com.calnolio.lisa.olap.xmla.assl;

import ln.xml.LNElement;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.olap.xmla.assl.ASSLElement}.
 * <p>
 * An element of an Analysis Services model that is sent to the server as ASSL (Analysis Services Scripting
 * Language) XML. No such server can be had here; the definitions go to the OLAP stand-in of
 * {@code com.calnolio.lisa.connections.olap}.
 */
public abstract class ASSLElement {
	private final String name;

	protected ASSLElement(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/** @return the ID of the element on the server: the name with every character but letters, digits and '_' dropped */
	public String getID() {
		return toID(name);
	}

	static String toID(String name) {
		return name == null ? "" : name.replaceAll("[^\\p{L}\\p{N}_]", "");
	}

	/** @return a child element with the name and text */
	static LNElement text(String name, Object text) {
		LNElement element = new LNElement(name);
		element.setText(String.valueOf(text));
		return element;
	}

	/** @return the element with ID and Name children */
	LNElement named(String elementName) {
		LNElement element = new LNElement(elementName);
		element.addChild(text("ID", getID()));
		element.addChild(text("Name", name));
		return element;
	}

	@Override
	public String toString() {
		return name;
	}
}
