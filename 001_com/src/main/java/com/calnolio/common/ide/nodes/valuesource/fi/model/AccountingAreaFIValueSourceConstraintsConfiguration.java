/*
 * Accounting area constraints carry no element values: generated elements are null and get
 * filtered out of the list. Toggling the expanded flag instead clears any selected category
 * elements to an empty list when some exist.
 */
package com.calnolio.common.ide.nodes.valuesource.fi.model;

import com.calnolio.common.ide.nodes.valuesource.IDEPropertyChanger;
import com.calnolio.common.ide.nodes.valuesource.fi.FIValueKey;

import java.util.Collections;

import ln.base_data.other.Bool;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;

/**
 * The data for the accounting area constraints.
 */
public final class AccountingAreaFIValueSourceConstraintsConfiguration
        extends AbstractConstraintElementFIValueSourceConstraintsConfiguration<Void> {

    @Override
    public void setIsExpandedConstraints(Bool isExpandedConstraints, @NotNull IDEPropertyChanger changer) {
        super.setIsExpandedConstraints(isExpandedConstraints, changer);
        changer.set(FIValueKey.PROP_FI_CATEGORY_ELEMENTS, o -> !o.getFICategoryElements().isEmpty(), Collections.emptyList());
    }

    @Override
    protected Void generateConstraintElement(Text element) {
        return null;
    }

    /**
     * There is no element to seed or clear here; the category reset happens in
     * setIsExpandedConstraints instead.
     */
    @Override
    protected void updateExpandedDependendConfig(@NotNull IDEPropertyChanger changer) {

    }
}
