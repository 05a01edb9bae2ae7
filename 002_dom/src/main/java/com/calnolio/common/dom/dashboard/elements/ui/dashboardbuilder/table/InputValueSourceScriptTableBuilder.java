/*
 * Script table builder that inherits all component creation from AbstractScriptTableBuilder but
 * refuses the choice-of-list look and feel by throwing UnsupportedOperationException whenever that
 * component is requested.
 */
package com.calnolio.common.dom.dashboard.elements.ui.dashboardbuilder.table;

import com.calnolio.common.dom.dashboard.elements.ui.dashboardbuilder.AbstractValueElementDashboardBuilder;
import com.calnolio.common.dom.dashboard.widgets.DashboardUIContext;
import com.calnolio.common.dom.script.elements.properties.ScriptTableElement;

public class InputValueSourceScriptTableBuilder extends AbstractScriptTableBuilder {
    public InputValueSourceScriptTableBuilder(ScriptTableElement scriptTableElement) {
        super(scriptTableElement);
    }

    @Override
    protected AbstractValueElementDashboardBuilder.ValueElementComponent doCreateListLAFComponent(DashboardUIContext context) {
        throw new UnsupportedOperationException("snh: ChoiceOfList look and feel is not available for value source 'input'");
    }
}
