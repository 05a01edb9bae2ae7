/*
 * Identifies a font configuration by display name plus either a numeric oid or a font file name,
 * and round-trips that identity through an XML element. toLNElement writes the oid when it is
 * positive and the file name otherwise. loadFromElement chooses between them by whether an "oid"
 * attribute exists. equals and hashCode use all three fields, so two containers with the same name
 * but a different oid or file name are unequal.
 */
package com.calnolio.common.dom.stylesheet.elements.resources.font;

import com.calnolio.lisa.util.Resources;
import com.calnolio.lisa.widgets.treetable.FormatableNode;

import java.io.Serializable;

import ln.base_data.other.Symbol;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This class represents a font configuration.
 * It is identified either by an oid or by a name and a font file name.
 */

public class FontConfigContainer implements FormatableNode, Serializable {
	private String name;
	private String fontFileName; // only used if no oid is set
	/**
	 * The value -1 marks a missing oid. toLNElement treats any value of zero or below the same
	 * way.
	 */
	private long oid = -1;

	public FontConfigContainer(final String name, final long oid) {
		this.name = name;
		this.oid = oid;
	}

	public FontConfigContainer(final String name, final String fontFileName) {
		this.name = name;
		this.fontFileName = fontFileName;
	}

	/**
	 * Fields absent from the element keep their defaults. oid stays -1 when only a file name is
	 * stored, and fontFileName stays null when an oid is stored.
	 */
	public FontConfigContainer(LNElement xmlData) {
		loadFromElement(xmlData);
	}

	public long getOID() {
		return oid;
	}

	public String getName() {
		return name;
	}

	@Nullable
	public String getFontFileName() {
		return fontFileName;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toString() {
		return this.name;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getRowFormatID() {
		return Resources.FORMAT_CONTENT_BLUE;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public @NotNull Symbol getSymbol() {
		return Symbol.NIL;
	}

	@Override
	public boolean equals(final Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		final FontConfigContainer that = (FontConfigContainer) o;

		if (oid != that.oid) {
			return false;
		}
		if (fontFileName != null ? !fontFileName.equals(that.fontFileName) : that.fontFileName != null) {
			return false;
		}
		if (name != null ? !name.equals(that.name) : that.name != null) {
			return false;
		}

		return true;
	}

	@Override
	public int hashCode() {
		int result = name != null ? name.hashCode() : 0;
		result = 31 * result + (fontFileName != null ? fontFileName.hashCode() : 0);
		// Folds the 64-bit oid into an int by XOR of its high and low halves, the same way
		// Long.hashCode does.
		result = 31 * result + (int) (oid ^ (oid >>> 32));
		return result;
	}

	LNElement toLNElement(final String tag) {
		final LNElement element = new LNElement(tag);
		element.setAttribute("name", XMLUtil.toString(name));

		// An oid of 0 or below is written as fontFilename instead. Besides name, the element
		// therefore holds exactly one of the two identifying attributes.
		if (oid > 0) {
			element.setAttribute("oid", XMLUtil.toString(oid));
		} else {
			element.setAttribute("fontFilename", XMLUtil.toString(fontFileName));
		}
		return element;
	}

	private void loadFromElement(final LNElement element) {
		this.name = XMLUtil.getString(element, "name");
		if (XMLUtil.containsAttribute(element, "oid")) {
			this.oid = XMLUtil.getLong(element, "oid");
		} else {
			this.fontFileName = XMLUtil.getString(element, "fontFilename");
		}
	}
}
