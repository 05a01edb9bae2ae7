/*
 * Supplies a SymbolChooser as the list selection field, leaving value binding, listener
 * registration and style wrapping to the base class.
 */
package com.calnolio.common.dom.dashboard.elements.ui.dashboardbuilder.InputFieldBuilder;

import com.calnolio.common.dom.dashboard.elements.ui.InputFieldElement;
import com.calnolio.common.dom.script.util.DOMVariableDataProvider;
import com.calnolio.lisa.widgets.SymbolChooser;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;

/**
 * Creates a {@code SymbolChooser}.
 */
class SymbolInputFieldBuilder extends ListSelectionInputFieldBuilder {
    SymbolInputFieldBuilder(InputFieldElement element, DOMVariableDataProvider dataProvider) {
        super(element, dataProvider);
    }

    @Override
    ListSelectionField createListSelectionField() {
        return new SymbolChooser((byte) 3);
    }
}
