/*
 * Value source configuration for Input controls, which have no settings of their own. It validates
 * nothing, persists no properties and holds no resources to release. Its data type comes from the
 * column it is asked about.
 */
package com.calnolio.common.ide.nodes.valuesource;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.action.ComplexProperty;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.validation.ValidationResult;
import com.calnolio.lisa.datawrapper.data.DataColumn;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.other.UserDefinedDataType;

import calnolio.api.dashboard.data.ValueSourceType;
import calnolio.api.dashboard.fidataaccess.FICategory;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Value source configuration of an Input control
 */
public class InputValueSourceConfiguration extends AbstractValueSourceConfiguration<InputValueSourceConfiguration> {

    public InputValueSourceConfiguration() {
        super(ValueSourceType.Input);
    }

    @Override
    @NotNull
    public ComplexProperty.ObjectCreator<InputValueSourceConfiguration> getObjectCreator() {
        // Ignores the context and node arguments and returns the stored object itself, which
        // matches getPersistentRepresentation returning this.
        return (c, d, v) -> v;
    }

    @Override
    public InputValueSourceConfiguration getPersistentRepresentation() {
        // The instance itself is its persisted form, since it carries no state beyond the value
        // source type.
        return this;
    }

    @Override
    public void validate(ValidationResult validationResult, NodeResolver nodeResolver) {
        // nothing to be validated here.
    }

    @Nullable
    @Override
    public FICategory getFICategory() {
        return null;
    }

    @Override
    public UserDefinedDataType getDataType(DataColumn column) {
        // Defers to the column's declared type, whereas category-based sources ignore the column.
        return column.getDataType();
    }

    @Override
    public void kill(IDEContext ideContext) {
        // nothing to be killed here
    }

    @Override
    public List<String> getProperties() {
        return Collections.emptyList();
    }

    @Override
    protected void doFillProperties(String prefix, Map<String, Data> properties) {
        // there are no properties to set
    }
}
