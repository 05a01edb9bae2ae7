/*
 * Base for FI constraint configurations that keep a list of constraint elements plus an expanded
 * flag. Setters store the new state here and then report follow-up property changes through an
 * IDEPropertyChanger, so the changer passed in by the caller decides what happens with those
 * changes. Subclasses supply how an element is built from saved text and what must change when the
 * expanded flag flips. Equality and hash code cover both the list and the flag.
 */
package com.calnolio.common.ide.nodes.valuesource.fi.model;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.valuesource.IDEPropertyChanger;
import com.calnolio.common.ide.nodes.valuesource.fi.FIValueKey;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.util.PropertyData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import ln.base_data.Data;
import ln.base_data.other.Bool;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;

public abstract class AbstractConstraintElementFIValueSourceConstraintsConfiguration<T>
        extends FIValueSourceConstraintsConfiguration {

    /**
     * Holds no nulls when filled through setConstraintElements; the getter hands out this list
     * itself, so callers can change it directly.
     */
    private final List<T> constraintElements = new ArrayList<>();
    private Bool expandedConstraints = Bool.FALSE;

    public Bool getExpandedConstraints() {
        return expandedConstraints;
    }

    /**
     * The flag is stored before the subclass hook runs, so updateExpandedDependendConfig already
     * reads the new value.
     */
    public void setIsExpandedConstraints(Bool isExpandedConstraints, @NotNull IDEPropertyChanger changer) {
        this.expandedConstraints = isExpandedConstraints;
        updateExpandedDependendConfig(changer);
    }

    public List<T> getConstraintElements() {
        return constraintElements;
    }

    public void reset(@NotNull IDEPropertyChanger changer) {
        changer.set(FIValueKey.PROP_FI_EXPANDED_CONSTRAINTS, Bool.FALSE);
    }

    /**
     * Nulls are dropped first, so a generator that returns null leaves the list empty. The
     * category elements are then set to an empty list only when the constraints configuration
     * allows the reset and they are not already empty.
     */
    public void setConstraintElements(List<T> CAConstraintElements, @NotNull IDEPropertyChanger changer) {
        List<T> newFiltered =
                CAConstraintElements.stream().filter(Objects::nonNull).collect(Collectors.toList());
        constraintElements.clear();
        constraintElements.addAll(newFiltered);
        changer.set(FIValueKey.PROP_FI_CATEGORY_ELEMENTS,
                o -> o.getConstraintsConfiguration().resetCategoryElementsOnConstraintsElementChanged() &&
                        !o.getFICategoryElements().isEmpty(),
                Collections.emptyList());
    }

    public void setData(IDEDPSectionModel sectionModel, IDEContext context) {
        sectionModel.set(FIValueKey.PROP_FI_EXPANDED_CONSTRAINTS.getPropertyKey(), getExpandedConstraints());
    }

    public void doFillProperties(String prefix, Map<String, Data> properties) {
        properties.put(prefix + "." + FIValueKey.PROP_FI_EXPANDED_CONSTRAINTS.getPropertyKey(),
                expandedConstraints);
    }

    public void doLoadProperties(Map<String, Data> properties, String prefix, ImportHandler handler) {
        expandedConstraints = PropertyData.get(Bool.TYPE, properties,
                prefix + "." + FIValueKey.PROP_FI_EXPANDED_CONSTRAINTS.getPropertyKey());
    }

    protected abstract T generateConstraintElement(Text element);

    /**
     * Instances of different subclasses never compare equal, because getClass must match exactly.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AbstractConstraintElementFIValueSourceConstraintsConfiguration<?> that =
                (AbstractConstraintElementFIValueSourceConstraintsConfiguration<?>) o;

        if (!constraintElements.equals(that.constraintElements)) return false;
        return expandedConstraints != null ? expandedConstraints.equals(that.expandedConstraints) :
                that.expandedConstraints == null;
    }

    @Override
    public int hashCode() {
        int result = constraintElements.hashCode();
        result = 31 * result + (expandedConstraints != null ? expandedConstraints.hashCode() : 0);
        return result;
    }
}
