/*
 * Script table builder that takes all component creation from AbstractScriptTableBuilder except
 * the choice-of-list look and feel, which it refuses by throwing UnsupportedOperationException
 * when requested.
 */
package com.calnolio.common.dom.dashboard.elements.ui.dashboardbuilder.table;

import com.calnolio.common.dom.dashboard.elements.ui.dashboardbuilder.AbstractValueElementDashboardBuilder;
import com.calnolio.common.dom.dashboard.widgets.DashboardUIContext;
import com.calnolio.common.dom.script.elements.properties.ScriptTableElement;

public class ResourceScriptTableBuilder extends AbstractScriptTableBuilder {
    public ResourceScriptTableBuilder(ScriptTableElement scriptTableElement) {
        super(scriptTableElement);
    }

    @Override
    protected AbstractValueElementDashboardBuilder.ValueElementComponent doCreateListLAFComponent(DashboardUIContext context) {
        throw new UnsupportedOperationException("snh: ChoiceOfList look and feel is not available for value source 'input'");
    }
}
