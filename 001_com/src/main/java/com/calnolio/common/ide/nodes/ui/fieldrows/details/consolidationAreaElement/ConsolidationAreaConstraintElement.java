/*
 * Lists the three levels that can narrow a consolidation-area selection. The consolidation
 * dropdown detail offers them as combo items, and the choose-elements detail switches on them.
 */
package com.calnolio.common.ide.nodes.ui.fieldrows.details.consolidationAreaElement;

import com.calnolio.lisa.widgets.treetable.FormatableNode;

import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.other.RowFormat;
import ln.base_data.other.Symbol;

import org.jetbrains.annotations.NotNull;

public enum ConsolidationAreaConstraintElement implements FormatableNode {
	Group(UIText.DE("Konzern"), Symbol.GROUP_16),
	ConsolidationDimension(UIText.DE("Konsolidierungsdimensionen"), Symbol.FOLDER_16), ConsolidationArea(UIText.DE("Konsolidierungskreise"), Symbol.FOLDER_16),
	;

	private UIText label;
	private Symbol symbol;

	ConsolidationAreaConstraintElement(@NotNull UIText label, Symbol symbol) {
		this.label = label;
		this.symbol = symbol;
	}

	@Override
	public String toString() {
		// The shown text is the label localised through the display-format context.
		return DisplayDataFormatContextManager.toDisplayString(label);
	}

	@Override
	public int getRowFormatID() {
		// Every constant uses the same black content row format; only label and symbol differ.
		return RowFormat.FORMAT_CONTENT_BLACK.getRowFormatID();
	}

	@Override
	@NotNull
	public Symbol getSymbol() {
		return symbol;
	}

}
