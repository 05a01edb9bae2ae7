/*
 * Adds a "showAsPercent" flag to the min/max bounds for numeric data types. Values are stored
 * under the same keys as the parent plus one extra key, and events fire for the same properties
 * plus one. It builds a NumericDataConstraint instead of a MinMaxDataConstraint. get carries
 * values over from an earlier Numeric or MinMax configuration.
 */
package com.calnolio.common.ide.nodes.datatype;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.util.PropertyData;

import java.util.Map;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.constraints.DataConstraint;
import ln.base_data.constraints.NumericDataConstraint;
import ln.base_data.num.NumericData;
import ln.base_data.other.Bool;

import org.jetbrains.annotations.NotNull;

public class NumericConstraintConfiguration extends MinMaxConstraintConfiguration {

    private Bool showAsPercent;

    private NumericConstraintConfiguration(UserDefinedDataIDENode node, DataType<?> dataType) {
        super(node, dataType);
        this.showAsPercent = Bool.FALSE;
    }

    /**
     * Unlike the bounds, the percent flag falls back to FALSE when the map lacks the
     * "showAsPercent" key.
     */
    public NumericConstraintConfiguration(UserDefinedDataIDENode node, @NotNull Map<String, Data> propertyMap) {
        super(node, propertyMap);
        this.showAsPercent = PropertyData.getOrDefault(Bool.TYPE, propertyMap,
                "showAsPercent", Bool.FALSE);
    }

    NumericConstraintConfiguration(UserDefinedDataIDENode node, Bool includeMin, NumericData min, Bool includeMax,
            NumericData max, Bool showAsPercent) {
        super(node, includeMin, min, includeMax, max);
        this.showAsPercent = showAsPercent;
    }

    /**
     * The Numeric check must come before the MinMax check because every Numeric configuration is
     * also a MinMax one. In reverse order, the percent flag would always reset to FALSE. Bounds
     * are converted to the new type and cast to NumericData in both branches.
     */
    public static NumericConstraintConfiguration get(UserDefinedDataIDENode node, DataType dataType,
            UserDefinedDataTypeConstraintConfiguration old) {
        if (old instanceof NumericConstraintConfiguration) {
            NumericConstraintConfiguration that = (NumericConstraintConfiguration) old;
            NumericData min = (NumericData) dataType.convert(that.getMin());
            NumericData max = (NumericData) dataType.convert(that.getMax());
            return new NumericConstraintConfiguration(node, that.includeMin(), min, that.includeMax(), max,
                    that.showAsPercent());
        }
        if (old instanceof MinMaxConstraintConfiguration) {
            MinMaxConstraintConfiguration that = (MinMaxConstraintConfiguration) old;
            NumericData min = (NumericData) dataType.convert(that.getMin());
            NumericData max = (NumericData) dataType.convert(that.getMax());
            return new NumericConstraintConfiguration(node, that.includeMin(), min, that.includeMax(), max, Bool.FALSE);
        }
        return new NumericConstraintConfiguration(node, dataType);
    }

    @Override
    public void fillPropertyMap(@NotNull Map<String, Data> propertyMap) {
        super.fillPropertyMap(propertyMap);
        propertyMap.put("showAsPercent", this.showAsPercent);
    }

    @Override
    public DataConstraint createDataConstraint() {
        DataConstraint dataConstraint;
        // Percent display alone still yields a NumericDataConstraint, with both bounds NIL. Only
        // no bounds and no percent gives unrestricted.
        if (getMin().isNIL() && getMax().isNIL() && this.showAsPercent.isFalse()) {
            dataConstraint = DataConstraint.unrestricted();
        } else {
            dataConstraint = new NumericDataConstraint((NumericData) getMin(), this.includeMin().booleanValue(),
                    (NumericData) getMax(), this.includeMax().booleanValue(), this.showAsPercent.booleanValue());
        }

        return dataConstraint;
    }

    @Override
    public ConstraintConfigurationType getConstraintType() {
        return ConstraintConfigurationType.NUMERIC;
    }

    public Bool showAsPercent() {
        return this.showAsPercent;
    }

    public void setShowAsPercent(Bool showAsPercent) {
        this.showAsPercent = showAsPercent;
    }

    @Override
    public void fireNodeChanged(IDEContext ctx, AbstractIDENode nodeToFire) {
        super.fireNodeChanged(ctx, nodeToFire);
        nodeToFire.firePropertyChangeEvent(ctx, "showAsPercent", null, showAsPercent());
    }
}
