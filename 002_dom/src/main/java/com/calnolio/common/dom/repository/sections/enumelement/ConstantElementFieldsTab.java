/*
 * Shows a constant's per-entry values in one detail-panel tab as a single list editor, built once
 * in the constructor from the section model and UI context; the tab name doubles as its tooltip.
 */
package com.calnolio.common.dom.repository.sections.enumelement;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionTab;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;

import org.jetbrains.annotations.NotNull;

public class ConstantElementFieldsTab extends DOMDPSectionTab {

    private final DOMDPSectionModel model;

    private final DOMUIContext context;

    public ConstantElementFieldsTab(DOMDPSectionModel model, DOMUIContext context) {
        this.model = model;
        this.context = context;
        // Called only after both fields are assigned, because the editor model is created from
        // them.
        buildEditor();
    }

    @Override
    public Data getTabName() {
        return UIText.DE("Felder");
    }

    @Override
    public @NotNull Symbol getSymbol() {
        return Symbol.NIL;
    }

    @Override
    protected Data getTooltip() {
        return getTabName();
    }

    @Override
    protected void kill() {
        // nothing to do
    }

    private void buildEditor() {
        // The editor model covers five columns starting at column 0, backed by the list stored
        // under "constantValuesListKey".
        ListEditor ed = new ListEditor(new ConstantFieldsListEditorModel(
                model, context, 0, 5, LNTableCellType.STRING_CELL_TYPE, "constantValuesListKey"
        ));
        // Adding, removing and moving rows are switched off in the editor, matching the model,
        // which throws on every insert.
        ed.setAddAndRemoveAvailable(false);
        ed.setMoveAvailable(false);
        add(0, 0, ed, FormAlignment.HORIZONTAL_FILL);
    }
}
