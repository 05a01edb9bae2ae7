/*
 * Builds the dashboard list component for a script-table element whose values come from a
 * referenced table. It creates the list-choice model and the editor with the context's data
 * provider and returns both packaged as one component.
 */
package com.calnolio.common.dom.dashboard.elements.ui.dashboardbuilder.table;

import com.calnolio.common.dom.dashboard.elements.ui.dashboardbuilder.AbstractValueElementDashboardBuilder;
import com.calnolio.common.dom.dashboard.widgets.DashboardUIContext;
import com.calnolio.common.dom.script.elements.properties.ScriptTableElement;

public class ScriptTableValueSourceScriptTableBuilder extends AbstractScriptTableBuilder {

    public ScriptTableValueSourceScriptTableBuilder(ScriptTableElement element) {
        super(element);
    }

    @Override
    protected AbstractValueElementDashboardBuilder.ValueElementComponent doCreateListLAFComponent(DashboardUIContext ctx) {

        // The model is built first because the editor's constructor takes it. Both use the same
        // provider, so the editor's writes and the model's listener work on the same data.
        ScriptTableValueSourceListEditorModel model = new ScriptTableValueSourceListEditorModel(ctx.getDataProvider(), getScriptTableElement());

        ScriptTableValueSourceListEditor editor = new ScriptTableValueSourceListEditor(ctx.getDataProvider(), model);

        return AbstractValueElementDashboardBuilder.ValueElementComponent.create(editor, model);

    }
}
