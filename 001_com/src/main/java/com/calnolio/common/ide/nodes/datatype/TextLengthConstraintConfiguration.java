/*
 * Holds one optional maximum text length for a user-defined data type, stored under "textLength".
 * The map constructor and fillPropertyMap use that key. get keeps the length when switching from
 * another text-length configuration, and createDataConstraint turns it into the runtime
 * constraint.
 */
package com.calnolio.common.ide.nodes.datatype;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.validation.ValidationResult;

import java.util.Map;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.constraints.DataConstraint;
import ln.base_data.constraints.TextLengthDataConstraint;
import ln.base_data.num.Int32;

import org.jetbrains.annotations.NotNull;

public class TextLengthConstraintConfiguration implements UserDefinedDataTypeConstraintConfiguration {
    private Int32 length;

    /**
     * NIL length means unrestricted in createDataConstraint.
     */
    public TextLengthConstraintConfiguration() {
        this.length = Int32.NIL;
    }

    protected TextLengthConstraintConfiguration(Int32 length) {
        this.length = length;
    }

    public TextLengthConstraintConfiguration(@NotNull Map<String, Data> propertyMap) {
        this.length = (Int32) propertyMap.get("textLength");
    }

    /**
     * dataType is not used. The length is copied from any TextLength old, including the Unicode
     * subclass; any other old, or null, gives NIL.
     */
    public static TextLengthConstraintConfiguration get(DataType dataType,
            UserDefinedDataTypeConstraintConfiguration old) {
        if (old instanceof TextLengthConstraintConfiguration) {
            Int32 length = ((TextLengthConstraintConfiguration) old).getLength();
            return new TextLengthConstraintConfiguration(length);
        }
        return new TextLengthConstraintConfiguration();
    }

    @Override
    public void fillPropertyMap(@NotNull Map<String, Data> propertyMap) {
        propertyMap.put("textLength", this.length);
    }

    @Override
    public void validate(ValidationResult result, NodeResolver resolver) {

    }

    @Override
    public DataConstraint createDataConstraint() {
        DataConstraint dataConstraint;
        // A set length such as 20 becomes TextLengthDataConstraint(20); NIL gives unrestricted.
        if (length.isNIL()) {
            dataConstraint = DataConstraint.unrestricted();
        } else {
            dataConstraint = new TextLengthDataConstraint(this.length.intValue());
        }
        return dataConstraint;
    }

    @Override
    public ConstraintConfigurationType getConstraintType() {
        return ConstraintConfigurationType.TEXT_LENGTH;
    }

    public Int32 getLength() {
        return this.length;
    }

    public void setLength(Int32 length) {
        this.length = length;
    }

    /**
     * Fires with a null old value so listeners always refresh the length.
     */
    @Override
    public void fireNodeChanged(IDEContext ctx, AbstractIDENode nodeToFire) {
        nodeToFire.firePropertyChangeEvent(ctx, "textLength", null, getLength());
    }
}
