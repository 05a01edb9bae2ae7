/*
 * Holds one language entry (an id, a symbol and an optional long name) and converts it to and from
 * an XML element. Equality and hash code use only the id, so two entries with the same id but
 * different names or symbols are equal and collide in sets and maps. toString prefers the long
 * name and falls back to the id.
 */
package com.calnolio.common.dom.base.node;

import com.calnolio.lisa.util.Resources;
import com.calnolio.lisa.widgets.treetable.FormatableNode;

import java.io.Serializable;

import ln.base_data.other.Symbol;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

public class DOMLanguage implements FormatableNode, Serializable {
	
	private static final long serialVersionUID = -5311001209392834565L;
	
	private String id;
	
	/**
	 * Stays NIL when built from XML without an iconID attribute, because readFromXMLElement sets
	 * it only when that attribute exists.
	 */
	private Symbol symbol = Symbol.NIL;
	
	private String longName;
	
	/**
	 * Builds an entry with no symbol and no long name, so toString returns the id.
	 */
	public DOMLanguage(final String id) {
		this(id, Symbol.NIL, null);
	}
	
	public DOMLanguage(final String id, @NotNull final Symbol symbol, final String longName) {
		this.id = id;
		this.symbol = symbol;
		this.longName = longName;
	}
	
	public DOMLanguage(final LNElement element) {
		readFromXMLElement(element);
	}
	
	@Override public int getRowFormatID() {
		return Resources.FORMAT_CONTENT_BLACK;
	}
	
	public String getID() {
		return id;
	}
	
	public void setID(final String id) {
		this.id = id;
	}
	
	@Override
	@NotNull public Symbol getSymbol() {
		return symbol;
	}
	
	public void setSymbol(@NotNull final Symbol symbol) {
		this.symbol = symbol;
	}
	
	public String getLongName() {
		return longName;
	}
	
	public void setLongName(final String longName) {
		this.longName = longName;
	}
	
	@Override
	public boolean equals(final Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		
		final DOMLanguage dlang = (DOMLanguage) o;
		
		if (id != null ? !id.equals(dlang.id) : dlang.id != null) {
			return false;
		}
		
		return true;
	}
	
	@Override
	public int hashCode() {
		return id != null ? id.hashCode() : 0;
	}
	
	@Override public String toString() {
		return longName != null ? longName : id;
	}
	
	/**
	 * The id is always written, the iconID only for a non-NIL symbol and the longName only when
	 * set, which readFromXMLElement mirrors by keeping NIL and null for absent attributes.
	 */
	LNElement toXMLElement(final String elementName) {
		final LNElement element = new LNElement(elementName);
		element.setAttribute("id", XMLUtil.toString(id));
		if (symbol != null && !symbol.isNIL()) {
			element.setAttribute("iconID", XMLUtil.toString(symbol.getIconID()));
		}
		if (longName != null) {
			element.setAttribute("longName", XMLUtil.toString(longName));
		}
		return element;
	}
	
	private void readFromXMLElement(final LNElement element) {
		this.id = XMLUtil.getString(element, "id");
		// A null default keeps a missing longName as null, so toString falls back to the id.
		this.longName = XMLUtil.getString(element, "longName", null);
		if (XMLUtil.containsAttribute(element, "iconID")) {
			this.symbol = Symbol.valueOf(XMLUtil.getInteger(element, "iconID"));
		} 
	}
	
}
