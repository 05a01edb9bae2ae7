/*
 * Supplies a RowFormatChooser as the list selection field, so the base class's two-way value
 * binding and style wrapping apply to choosing a row format.
 */
package com.calnolio.common.dom.dashboard.elements.ui.dashboardbuilder.InputFieldBuilder;

import com.calnolio.common.dom.dashboard.elements.ui.InputFieldElement;
import com.calnolio.common.dom.script.util.DOMVariableDataProvider;
import com.calnolio.lisa.widgets.RowFormatChooser;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;

/**
 * Creates a {@code RowFormatChooser}.
 */
class RowFormatInputFieldBuilder extends ListSelectionInputFieldBuilder {
    RowFormatInputFieldBuilder(InputFieldElement element, DOMVariableDataProvider dataProvider) {
        super(element, dataProvider);
    }

    @Override
    ListSelectionField createListSelectionField() {
        return new RowFormatChooser();
    }
}
