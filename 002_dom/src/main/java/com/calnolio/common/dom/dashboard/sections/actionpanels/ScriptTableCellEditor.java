/*
 * Edits a table-valued cell by opening the table dialog for the script table element given at
 * construction, and turns a missing or empty cell value into an empty table built from that
 * element.
 */
package com.calnolio.common.dom.dashboard.sections.actionpanels;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.script.elements.properties.ScriptTableElement;
import com.calnolio.lisa.datawrapper.data.ScriptTable;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.complexdata.ComplexDataCellEditor;
import com.calnolio.lisa.widgets.complexdata.ComplexDataResult;
import com.calnolio.lisa.widgets.complexdata.Mode;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;

final class ScriptTableCellEditor extends ComplexDataCellEditor<ScriptTable>
{
	private final ScriptTableElement scriptTableElement;

	public ScriptTableCellEditor(final DOMUIContext uiContext, @NotNull final ScriptTableElement scriptTableElement) {
		super(uiContext);
		this.scriptTableElement = scriptTableElement;
	}

	/**
	 * Treats every cell value as non-empty, whatever it holds.
	 */
	public boolean isEmptyContent(Object panelValue) {
		return false;
	}

	@Override
	protected ComplexDataResult<ScriptTable> showDialog(final UIContext uiContext,
	                                                    @NotNull final Data titleComponent, final Mode mode,
	                                                    final boolean refreshInDialog, final ScriptTable value) {
		// Ignores the passed title and refresh flag, always using a fixed title with refresh
		// enabled, and hands over the element so the dialog can build an empty table when needed.
		return ScriptTableDialogBuilder.showDialog(uiContext,
			UIText.DE("Tabelle (DE:Darstellung)"), true, mode, scriptTableElement, value);
	}

	@Override
	protected ScriptTable getValidContent(Object panelValue) {
		ScriptTable table = (ScriptTable) panelValue;
		// A null or row-less value is replaced by an emptied copy of the element's current table,
		// so the result is never null.
		if (table == null || table.size() == 0) {
			table = scriptTableElement.getValue().createCopy();
			table.clear();
		}
		return table;
	}
}
