package com.calnolio.common.dom.repository.elements;

import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;

import org.jetbrains.annotations.NotNull;

/**
 * Enumeration values are used to define the alignment to be used for columnes of a table print output.
 */
public enum DataTypeAlignment
	{

	/**
	 * Alignment to the left.
	 */
	LEFT(UIText.DE("Links"),LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat()),

	/**
	 * Centered alignment.
	 */
	CENTER(UIText.DE("Zentriert"),LNCellFormatFactory.FORMAT_TRAVERSABLE_CENTER.cloneFormat()),

	/**
	 * Alignment to the right.
	 */
	RIGHT(UIText.DE("Rechts"),LNCellFormatFactory.FORMAT_TRAVERSABLE_RIGHT.cloneFormat());

	/**
	 * The text to be represented to user.
	 */
	private final UIText label;

	/**
	 * Cell format to use in a table.
	 */
	private final LNCellFormat cellFormat;

	/**
	 * Each constant gets its own clone of the shared factory format, so the shared factory formats
	 * stay untouched.
	 */
	private DataTypeAlignment(final @NotNull UIText pLabel,final LNCellFormat pCellFormat)
		{
		this.label=pLabel;
		this.cellFormat=pCellFormat;
		}

	@Override
	public String toString()
		{
		// The label is rendered for display through the display format context, so combo boxes and
		// lists show the localized text rather than the constant name.
		return DisplayDataFormatContextManager.toDisplayString((Data)label);
		}

	/**
	 * Gets the cell format to use in a table.
	 * 
	 * @return the cell format to use in a table.
	 */
	public LNCellFormat getCellFormat()
		{
		return cellFormat;
		}

	}
