/*
 * Builds a drop-down whose entries are the valid values of a value-list constraint; the base class
 * binds the selection to the element. Each valid value is converted to a displayable object for
 * the combo box model, and its display name from the constraint is kept in a map keyed by that
 * object. The renderer looks up each shown item in that map to choose its text.
 */
package com.calnolio.common.dom.dashboard.elements.ui.dashboardbuilder.InputFieldBuilder;

import com.calnolio.base.collection.set.RSet;
import com.calnolio.common.dom.dashboard.elements.ui.InputFieldElement;
import com.calnolio.common.dom.script.util.DOMVariableDataProvider;
import com.calnolio.lisa.datawrapper.DataUtil;
import com.calnolio.lisa.widgets.combobox.DefaultLNComboBoxModel;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;

import java.awt.Component;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

import ln.base_data.Data;
import ln.base_data.constraints.ValueListDataConstraint;
import ln.base_data.i18n.UIName;
import ln.base_data.locale.DisplayDataFormatContextManager;

import org.jetbrains.annotations.NotNull;

/**
 * Creates a {@code ListSelectionField}.
 */
class ValueListInputFieldBuilder<T extends Data<T>> extends ListSelectionInputFieldBuilder {

    /**
     * Provides both the offered values and their display names.
     */
    @NotNull
    private final ValueListDataConstraint<T> constraint;


    ValueListInputFieldBuilder(@NotNull final InputFieldElement element, @NotNull final ValueListDataConstraint<T> constraint,
                               @NotNull final DOMVariableDataProvider dataProvider) {
        super(element, dataProvider);
        this.constraint = constraint;
    }

    /**
     * Creates the list and returns a {@code ListSelectionField}.
     */
    @Override
    protected ListSelectionField createListSelectionField() {
        // create the component
        RSet<T> validValues = constraint.getValidValues();
        List validValuesAsObjects = new ArrayList();

        Map displayNames = new HashMap();
        // Entries follow the set's iteration order. If two values convert to equal displayable
        // objects, both entries appear, but the later display name replaces the earlier one in the
        // map.
        for (T validValue : validValues) {
            Object displayableValue = DataUtil.toDisplayableObject(validValue);
            validValuesAsObjects.add(displayableValue);
            displayNames.put(displayableValue, constraint.getDisplayName(validValue));
        }

        ListSelectionField listSelectionField = new ListSelectionField();
        listSelectionField.setLNComboBoxModel(new DefaultLNComboBoxModel(validValuesAsObjects));
        listSelectionField.setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                // The superclass call sets colours and a default text derived from the value, and
                // the lines below override only the text.
                super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                UIName displayName = (UIName) displayNames.getOrDefault(value, UIName.NIL);
                // A value with a display name shows that name, and a NIL Data value without one
                // shows as empty text. Any other value keeps the superclass's default text.
                if (!displayName.isNIL()) {
                    setText(DisplayDataFormatContextManager.toDisplayString(displayName));
                } else if (value instanceof Data && ((Data<?>) value).isNIL()) {
                    setText("");
                }
                return this;
            }
        });
        return listSelectionField;
    }
}
