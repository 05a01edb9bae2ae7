/*
 * Holds one condition of an RQL WHERE clause: the qualifier kept by QueryConfigurationPart, an
 * Operator and a compare value. A part is either built directly or rebuilt from a wrapped property
 * map. getPersistentRepresentation writes the operator by name and the compare value under the
 * same two keys that the map constructor reads back, so the two must stay in step. getQueryString
 * renders the condition as the quoted qualified name, the operator and the raw compare value.
 */
package com.calnolio.common.ide.nodes.pipeline.provider.rql;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.action.ComplexProperty;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.lisa.datawrapper.utils.PropertyMapDataUtil;

import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.collection.ReadableDataMap;
import ln.base_data.other.Bool;
import ln.base_data.other.UUID;
import ln.base_data.text.Text;
import ln.base_data.text.VarChar;
import ln.base_util.Util;

import org.jetbrains.annotations.NotNull;

public class WhereClausePart extends QueryConfigurationPart
{
    private Operator operator;

    private VarChar compareValue;

    public WhereClausePart(List<UUID> qualifier, Operator operator, VarChar compareValue, Bool qualifiedName)
    {
        super(qualifier, qualifiedName);
        this.compareValue = compareValue;
        this.operator = operator;
    }

    public WhereClausePart(ReadableDataMap<Text, Data> wrappedProperties)
    {
        super(wrappedProperties);

        Map<String, Data> properties = PropertyMapDataUtil.unwrapPropertyMap(wrappedProperties);
        Text opText = (Text) properties.get(PROPERTY_OPERATOR);

        // A NIL text stands for "no operator". It mirrors the write side, which stores Text.NIL
        // when operator is null.
        this.operator = opText.isNIL() ? null : Operator.valueOf(opText.stringValue());
        this.compareValue = (VarChar) properties.get(PROPERTY_COMPARE_VALUE);
    }

    public static final String PROPERTY_OPERATOR = "propertyOperator";
    public static final String PROPERTY_COMPARE_VALUE = "propertyCompareValue";

    @Override
    public void kill(IDEContext ctx)
    {
        // nothing to do
    }

    @Override
    public String getQueryString(RQLQueryProviderNode rqlOperation, NodeResolver nodeResolver)
    {
        // The compare value is appended as its raw string without added quoting, and the operator
        // through its string form. The compare value must be non-null here.
        return "\"" + getQualifiedName(rqlOperation, nodeResolver, true) + "\" "
                + getOperator() + " "
                + getCompareValue().stringValue();
    }

    public Operator getOperator()
    {
        return operator;
    }

    public VarChar getCompareValue()
    {
        return compareValue;
    }

    /**
     * Returns true only when the new operator differs from the old one according to Util.equals.
     * The field is assigned either way.
     */
    public boolean setOperator(Operator operator)
    {
        Operator oldOp = this.operator;
        this.operator = operator;
        return !Util.equals(oldOp, operator);
    }

    /**
     * Same contract as setOperator: the field is always replaced, and the result tells whether the
     * value actually changed.
     */
    public boolean setCompareValue(VarChar compareValue)
    {
        VarChar oldCompVal = this.compareValue;
        this.compareValue = compareValue;
        return !Util.equals(oldCompVal, compareValue);
    }

    @NotNull
    @Override
    public ComplexProperty.ObjectCreator<ReadableDataMap<Text, Data>> getObjectCreator()
    {
        // The creator ignores ctx and node and rebuilds the part only from the property map,
        // through the map constructor.
        return (ctx, node, props) -> new WhereClausePart(props);
    }

    @Override
    public ReadableDataMap<Text, Data> getPersistentRepresentation()
    {
        // Starts from the superclass map so the qualifier properties are kept, then adds this
        // class's two entries under the keys read by the map constructor.
        Map<String, Data> properties = PropertyMapDataUtil.unwrapPropertyMap(super.getPersistentRepresentation());

        properties.put(PROPERTY_OPERATOR, operator == null ? Text.NIL : Text.valueOf(operator.name()));
        properties.put(PROPERTY_COMPARE_VALUE, compareValue);

        return PropertyMapDataUtil.wrapPropertyMap(properties);
    }
}
