/*
 * Holds a minimum/maximum bound pair for a user-defined data type, each with its own inclusive
 * flag, for the node given at construction. Values come from a property map, from defaults for a
 * data type, or from an earlier configuration through get. fillPropertyMap and the map constructor
 * use the same four keys, so a map written by one can be read by the other. The setters for the
 * bounds check the pair's order. createDataConstraint turns the stored values into the runtime
 * constraint.
 */
package com.calnolio.common.ide.nodes.datatype;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.action.PropertyChangeAction;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.validation.ValidationResult;

import java.util.Map;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.NaturalOrderedData;
import ln.base_data.constraints.DataConstraint;
import ln.base_data.constraints.MinMaxDataConstraint;
import ln.base_data.other.Bool;

import org.jetbrains.annotations.NotNull;

public class MinMaxConstraintConfiguration implements UserDefinedDataTypeConstraintConfiguration {
    private final UserDefinedDataIDENode node;
    private Bool includeMinValue;
    private NaturalOrderedData min;
    private Bool includeMaxValue;
    private NaturalOrderedData max;

    /**
     * Defaults both bounds to the type's NIL value and both flags to exclusive, which
     * createDataConstraint treats as no restriction.
     */
    protected MinMaxConstraintConfiguration(UserDefinedDataIDENode node, DataType<?> dataType) {
        this.node = node;
        this.min = (NaturalOrderedData) dataType.NIL();
        this.max = (NaturalOrderedData) dataType.NIL();
        this.includeMinValue = Bool.FALSE;
        this.includeMaxValue = Bool.FALSE;
    }

    /**
     * Keys match fillPropertyMap; a missing key leaves the matching field null.
     */
    public MinMaxConstraintConfiguration(UserDefinedDataIDENode node, @NotNull Map<String, Data> propertyMap) {
        this.node = node;
        this.min = (NaturalOrderedData) propertyMap.get("minValue");
        this.max = (NaturalOrderedData) propertyMap.get("maxValue");
        this.includeMinValue = (Bool) propertyMap.get("includeMinValue");
        this.includeMaxValue = (Bool) propertyMap.get("includeMaxValue");
    }

    MinMaxConstraintConfiguration(UserDefinedDataIDENode node, Bool includeMin, NaturalOrderedData min, Bool includeMax,
            NaturalOrderedData max) {
        this.node = node;
        this.includeMinValue = includeMin;
        this.min = min;
        this.includeMaxValue = includeMax;
        this.max = max;
    }

    /**
     * When switching configurations, an old MinMax (or Numeric subclass) keeps its flags and has
     * its bounds converted to the new data type. Any other old configuration, or null, gives the
     * defaults.
     */
    public static MinMaxConstraintConfiguration get(UserDefinedDataIDENode node, DataType dataType,
            UserDefinedDataTypeConstraintConfiguration old) {
        if (old instanceof MinMaxConstraintConfiguration) {
            MinMaxConstraintConfiguration that = (MinMaxConstraintConfiguration) old;
            NaturalOrderedData min = (NaturalOrderedData) dataType.convert(that.getMin());
            NaturalOrderedData max = (NaturalOrderedData) dataType.convert(that.getMax());
            return new MinMaxConstraintConfiguration(node, that.includeMin(), min, that.includeMax(), max);
        }
        return new MinMaxConstraintConfiguration(node, dataType);
    }

    @Override
    public void fillPropertyMap(@NotNull Map<String, Data> propertyMap) {
        propertyMap.put("minValue", this.min);
        propertyMap.put("maxValue", this.max);
        propertyMap.put("includeMinValue", this.includeMinValue);
        propertyMap.put("includeMaxValue", this.includeMaxValue);
    }

    @Override
    public void validate(ValidationResult result, NodeResolver resolver) {

    }

    @Override
    public DataConstraint createDataConstraint() {
        DataConstraint dataConstraint;
        // Only both bounds NIL counts as unrestricted; if one bound is set, the other is passed on
        // as NIL.
        if (this.min.isNIL() && this.max.isNIL()) {
            dataConstraint = DataConstraint.unrestricted();
        } else {
            dataConstraint = new MinMaxDataConstraint(this.min, this.includeMinValue.booleanValue(), this.max,
                    this.includeMaxValue.booleanValue());
        }
        return dataConstraint;
    }

    @Override
    public ConstraintConfigurationType getConstraintType() {
        return ConstraintConfigurationType.MIN_MAX;
    }

    public Bool includeMin() {
        return this.includeMinValue;
    }

    public void setIncludeMin(Bool includeMin) {
        this.includeMinValue = includeMin;
    }

    public NaturalOrderedData getMin() {
        return this.min;
    }

    /**
     * Stores min first, then checks order only when both bounds are non-NIL. Example: max 10, min
     * set to 15 gives max.compareTo(min) < 0, so an action sets "minValue" to 10. The action runs
     * now but undoes before the current action.
     */
    public void setMin(IDEContext ctx, NaturalOrderedData min) {
        this.min = min;
        if (max.isNIL() || min.isNIL() || max.compareTo(min) >= 0) {
            return;
        }
        ctx.getActionHandler().executeNowUndoBeforeCurrentAction(ctx,
                new PropertyChangeAction(ctx, node, "minValue", max));
    }

    public Bool includeMax() {
        return this.includeMaxValue;
    }

    public void setIncludeMax(Bool includeMax) {
        this.includeMaxValue = includeMax;
    }

    public NaturalOrderedData getMax() {
        return this.max;
    }

    /**
     * Mirror of setMin. Example: min 5, max set to 3 gives min.compareTo(max) > 0, so an action
     * sets "maxValue" to 5.
     */
    public void setMax(IDEContext ctx, NaturalOrderedData max) {
        this.max = max;
        if (max.isNIL() || min.isNIL() || min.compareTo(max) <= 0) {
            return;
        }
        ctx.getActionHandler().executeNowUndoBeforeCurrentAction(ctx,
                new PropertyChangeAction(ctx, node, "maxValue", min));
    }

    /**
     * Fires all four properties with a null old value, so listeners refresh every bound field
     * whatever changed.
     */
    @Override
    public void fireNodeChanged(IDEContext ctx, AbstractIDENode nodeToFire) {
        nodeToFire.firePropertyChangeEvent(ctx, "minValue", null, getMin());
        nodeToFire.firePropertyChangeEvent(ctx, "maxValue", null, getMax());
        nodeToFire.firePropertyChangeEvent(ctx, "includeMinValue", null, includeMin());
        nodeToFire.firePropertyChangeEvent(ctx, "includeMaxValue", null, includeMax());
    }
}
