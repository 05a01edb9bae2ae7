package com.calnolio.common.ide.nodes.ui.fieldrows.details.userGroups;

import com.calnolio.lisa.widgets.treetable.FormatableNode;

import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.other.RowFormat;
import ln.base_data.other.Symbol;

import org.jetbrains.annotations.NotNull;

/**
 * Enum type which represents the elements of a UserGroupFolder. Enum entries can be
 * used as value of the base constraint.
 */
public enum UserGroupFolderConstraintElement implements FormatableNode
{

	/**
	 * All three entries share the same blue folder symbol; only the label differs.
	 */
	Workspace(UIText.DE("Arbeitsbereich"), Symbol.FOLDER_BLUE_16),
	User(UIText.DE("Benutzer"), Symbol.FOLDER_BLUE_16),
	UserGroup(UIText.DE("Benutzergruppen"), Symbol.FOLDER_BLUE_16);

	private final UIText label;
	private final Symbol symbol;

	/**
	 * Creates a {@link UserGroupFolderConstraintElement} based on a label and a symbol
	 */
	private UserGroupFolderConstraintElement(@NotNull UIText label, Symbol symbol)
	{
		this.label = label;
		this.symbol = symbol;
	}

	/**
	 * Returns a string representation.
	 */
	@Override
	public String toString()
	{
		return DisplayDataFormatContextManager.toDisplayString(label);
	}

	/**
	 * Returns the content black row format id.
	 */
	@Override
	public int getRowFormatID()
	{
		return RowFormat.FORMAT_CONTENT_BLACK.getRowFormatID();
	}

	/**
	 * @see FormatableNode#getSymbol()
	 */
	@Override
	@NotNull
	public Symbol getSymbol()
	{
		return symbol;
	}

}
