package com.calnolio.common.dom.repository.elements;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;

import org.jetbrains.annotations.NotNull;

/**
 * Content type of a resource container, e.g. the resource directory.
 * Used to distinguish between resource directories for either table contents
 * or other data structures.
 */
public enum ContentType
{
	/**
	 * The display texts are German UI strings resolved through the display format context.
	 */
	DATA_STRUCTURE(UIText.DE("Datenstruktur")),
	TABLE(UIText.DE("Tabelle (DE:Darstellung)"));

	private final UIText displayText;

	private ContentType(@NotNull UIText displayText)
	{
		this.displayText = displayText;
	}

	@Override
	public String toString()
	{
		return DisplayDataFormatContextManager.toDisplayString(displayText);
	}
}
