/*
 * Extends the text length with a "fillWithSpaces" flag and builds a VarCharDataConstraint instead
 * of a TextLengthDataConstraint. Both values are stored and fired as events through the parent's
 * key plus "fillWithSpaces". get keeps the length from any text-length configuration, but keeps
 * the flag only from another Unicode one.
 */
package com.calnolio.common.ide.nodes.datatype;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.AbstractIDENode;

import java.util.Map;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.constraints.DataConstraint;
import ln.base_data.constraints.VarCharDataConstraint;
import ln.base_data.num.Int32;
import ln.base_data.other.Bool;

import org.jetbrains.annotations.NotNull;

public class UnicodeConstraintConfiguration extends TextLengthConstraintConfiguration {

    private Bool fillWithSpaces;

    public UnicodeConstraintConfiguration() {
        this.fillWithSpaces = Bool.FALSE;
    }

    public UnicodeConstraintConfiguration(Int32 length) {
        super(length);
        this.fillWithSpaces = Bool.FALSE;
    }

    /**
     * Unlike NumericConstraintConfiguration's percent flag, there is no default here: a missing
     * "fillWithSpaces" key leaves the flag null.
     */
    public UnicodeConstraintConfiguration(@NotNull Map<String, Data> propertyMap) {
        super(propertyMap);
        this.fillWithSpaces = (Bool) propertyMap.get("fillWithSpaces");
    }

    /**
     * A plain TextLength old keeps its length and gets fill FALSE. A Unicode old also keeps its
     * fill flag, and anything else, or null, gives NIL length and FALSE.
     */
    public static UnicodeConstraintConfiguration get(DataType dataType,
            UserDefinedDataTypeConstraintConfiguration old) {
        if (old instanceof TextLengthConstraintConfiguration) {
            Int32 length = ((TextLengthConstraintConfiguration) old).getLength();
            UnicodeConstraintConfiguration unicodeConstraintConfiguration = new UnicodeConstraintConfiguration(length);
            if (old instanceof UnicodeConstraintConfiguration) {
                unicodeConstraintConfiguration
                        .setFillWithSpaces(((UnicodeConstraintConfiguration) old).getFillWithSpaces());
            }
            return unicodeConstraintConfiguration;
        }
        return new UnicodeConstraintConfiguration();
    }

    @Override
    public void fillPropertyMap(@NotNull Map<String, Data> propertyMap) {
        super.fillPropertyMap(propertyMap);
        propertyMap.put("fillWithSpaces", this.fillWithSpaces);
    }

    @Override
    public DataConstraint createDataConstraint() {
        DataConstraint dataConstraint;
        // With NIL length the fill flag is ignored and the result is unrestricted. Length 10 with
        // fill TRUE gives VarCharDataConstraint(10, true).
        if (getLength().isNIL()) {
            dataConstraint = DataConstraint.unrestricted();
        } else {
            dataConstraint = new VarCharDataConstraint(getLength().intValue(), this.fillWithSpaces.booleanValue());
        }
        return dataConstraint;
    }

    @Override
    public ConstraintConfigurationType getConstraintType() {
        return ConstraintConfigurationType.UNICODE;
    }

    public Bool getFillWithSpaces() {
        return this.fillWithSpaces;
    }

    public void setFillWithSpaces(Bool fillWithSpaces) {
        this.fillWithSpaces = fillWithSpaces;
    }

    @Override
    public void fireNodeChanged(IDEContext ctx, AbstractIDENode nodeToFire) {
        // The parent fires "textLength" first, then this fires the fill flag.
        super.fireNodeChanged(ctx, nodeToFire);
        nodeToFire.firePropertyChangeEvent(ctx, "fillWithSpaces", null,
                getFillWithSpaces());
    }
}
