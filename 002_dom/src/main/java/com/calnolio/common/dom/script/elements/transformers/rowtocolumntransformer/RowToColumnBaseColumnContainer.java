/*
 * Holds one base column role of the row-to-column transformer, either key or value column,
 * together with the chosen column name. Both values round-trip through a "baseColumnContainer" XML
 * element.
 */
package com.calnolio.common.dom.script.elements.transformers.rowtocolumntransformer;

import ln.base_data.i18n.UIText;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * a valuecontainer to read and write basecolumns
 */
public class RowToColumnBaseColumnContainer {
	private Key baseColumnKey;
	private String columnName;


	public RowToColumnBaseColumnContainer(final Key baseColumnKey) {
		this.baseColumnKey = baseColumnKey;
	}

	/**
	 * Package-private: rebuilds the role and column name from a stored element.
	 */
	RowToColumnBaseColumnContainer(final LNElement element) {
		readFromElement(element);
	}

	@Nullable
	public String getColumnName() {
		return columnName;
	}

	public void setColumnName(final @Nullable String columnName) {
		this.columnName = columnName;
	}

	public Key getBaseColumnKey() {
		return baseColumnKey;
	}

	LNElement toXmlElement() {
		final LNElement baseColumnElement = new LNElement("baseColumnContainer");
		// The key is stored by enum constant name and read back with Key.valueOf, so renaming a
		// constant breaks existing XML. A missing attribute passes null to valueOf, which throws.
		baseColumnElement.setAttribute("key", XMLUtil.toString(baseColumnKey.name()));
		baseColumnElement.setAttribute("columnName", XMLUtil.toString(columnName));
		
		return baseColumnElement;
	}

	private void readFromElement(final LNElement element) {
		baseColumnKey = Key.valueOf(XMLUtil.getStringOrNull(element, "key"));
		columnName = XMLUtil.getStringOrNull(element, "columnName");
	}

	/**
	 * The two roles a base column can take, each with a German display name for the UI.
	 */
	public enum Key {
		KEY_COLUMN(UIText.DE("Schl\u00fcsselspalte")), VALUE_COLUMN(UIText.DE("Wertspalte"));

		private UIText displayableName;

		Key(final @NotNull UIText displayableName) {
			this.displayableName = displayableName;
		}

		@NotNull
		public UIText getDisplayableName() {
			return displayableName;
		}
	}
}
