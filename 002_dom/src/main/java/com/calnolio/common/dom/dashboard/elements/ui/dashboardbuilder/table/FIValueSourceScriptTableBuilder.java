/*
 * Builds script table components for an FI value source. The default list editor model is replaced
 * by one whose column labels come from the element's value source configuration. The
 * choice-of-list look and feel pairs an FIValueSourceListEditor with an
 * FIValueSourceListEditorModel.
 */
package com.calnolio.common.dom.dashboard.elements.ui.dashboardbuilder.table;

import com.calnolio.common.dom.dashboard.elements.ui.dashboardbuilder.AbstractValueElementDashboardBuilder;
import com.calnolio.common.dom.dashboard.widgets.DashboardUIContext;
import com.calnolio.common.dom.dashboard.widgets.helper.valuesource.ColumnValueSourceBuilderHelper;
import com.calnolio.common.dom.script.elements.properties.ScriptTableElement;
import com.calnolio.common.dom.script.elements.properties.TableValueElement;

import ln.base_data.Data;

import org.jetbrains.annotations.NotNull;

public class FIValueSourceScriptTableBuilder extends AbstractScriptTableBuilder {
    public FIValueSourceScriptTableBuilder(ScriptTableElement scriptTableElement) {
        super(scriptTableElement);
    }

    @NotNull
    @Override
    protected ScriptTableDefaultListEditorModel createListEditorModel(DashboardUIContext context, ColumnValueSourceBuilderHelper columnValueSourceBuilderHelper) {
        // Held in a final local so the anonymous model can reach it on every label lookup.
        final TableValueElement scriptTableElement = getScriptTableElement();
        return new ScriptTableDefaultListEditorModel(context.getDataProvider(), columnValueSourceBuilderHelper, scriptTableElement) {

            @Override
            @NotNull
            public Data getColumnLabel(int rowIndex, int columnIndex) {
                // Labels come from the value source configuration instead of the inherited lookup.
                return scriptTableElement.getValueSourceConfiguration().getColumnLabel(rowIndex, columnIndex);
            }
        };
    }

    @Override
    protected AbstractValueElementDashboardBuilder.ValueElementComponent doCreateListLAFComponent(DashboardUIContext context) {
        // One model instance is handed to both the editor and the returned component, so the
        // component keeps a handle on the model the editor displays.
        FIValueSourceListEditorModel listEditorModel = new FIValueSourceListEditorModel(context.getDataProvider(), getScriptTableElement());
        return AbstractValueElementDashboardBuilder.ValueElementComponent.create(new FIValueSourceListEditor(context.getDataProvider(), listEditorModel), listEditorModel);
    }
}
