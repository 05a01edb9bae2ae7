/*
 * Holds one input-to-output column mapping for the change-output transformer, with a set of Bool
 * flags and a DataTypeBuilder that describes the output type. Instances come from a saved data map
 * (via createFromDataMap and the data-map constructor), from scratch, or as copies, and toDataMap
 * writes back under the same keys the data-map constructor reads. setDataTypeSource swaps the
 * builder, killing the old one first, and refits the fixed value to the new type. Node kills and
 * key changes are passed to the DataTypeOwner helper, while other node changes leave the instance
 * untouched.
 */
package com.calnolio.common.ide.nodes.pipeline.transformer.changeoutputtransformer;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.action.ComplexProperty;
import com.calnolio.common.ide.action.NodeDependentProperty;
import com.calnolio.common.ide.data.DataTypeBuilder;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.PartialImportHandler;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.structure.ProjectNode;
import com.calnolio.lisa.datawrapper.utils.PropertyMapDataUtil;

import java.beans.PropertyChangeEvent;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.collection.ReadableDataMap;
import ln.base_data.other.Bool;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.Identifier;
import ln.base_data.text.Name;
import ln.base_data.text.Text;
import ln.base_util.Util;

import org.jetbrains.annotations.NotNull;

/**
 * This class is a wrapper for an output container mapping.
 */
public class ChangeOutputContainer extends OutputToInputMapping implements NodeDependentProperty<ChangeOutputContainer>,
                                                                           DataTypeBuilder.DataTypeOwner {
    //Property names
    public static final String OUTPUT_DATA_TYPE_KEY = "OutputDataType";

    /**
     * The data-map constructor reads and toDataMap writes these same keys, so changing a value
     * would stop maps saved under the old key from restoring that flag.
     */
    public static final String IS_INDIVIDUAL = "IsIndividual";

    public static final String IS_USE_THIS_CONTAINER = "IsUseThisContainer";

    public static final String USE_INDIVIDUAL_INPUT_NAME = "useIndividualInputName";

    public static final String USE_OUTPUT_DATA_TYPE = "useOutputDataType";

    public static final String USE_OUTPUT_IDENTIFIER = "useOutputIdentifier";

    public static final String USE_OUTPUT_NAME = "useOutputName";

    public static final String USE_FIXED_VALUE = "useFixedValue";


    //Node for data dependency
    private final ChangeOutputTransformerNode transformerNode;

    //Data type builder
    private DataTypeBuilder dataTypeBuilder = null;

    //Complex properties
    private Bool individual = Bool.TRUE;
    /**
     * These defaults only survive the new-mapping constructor; the data-map constructor assigns
     * every flag from Map.get, so a key absent from the map leaves its field null rather than at
     * this default.
     */
    private Bool useThisContainer = Bool.FALSE;
    private Bool useIndividualInputName = Bool.FALSE;
    private Bool useOutputDataType = Bool.FALSE;
    private Bool useOutputIdentifier = Bool.FALSE;
    private Bool useOutputName = Bool.FALSE;
    private Bool useFixedValue = Bool.FALSE;


    /**
     * Creates a identical copy of the given object
     *
     * @param context     IDE context
     * @param toBeCopied  object to copy
     * @return      copied instance
     */
    public static ChangeOutputContainer createCopy(IDEContext context, ChangeOutputContainer toBeCopied) {
        // Goes through the private copy constructor, which shares the transformer node and the
        // flag objects but gives the copy its own copied data type builder.
        return new ChangeOutputContainer(context, toBeCopied);
    }

    /**
     * Constructor building an instance from a data map
     *
     * @param transformerNode   associated node
     * @param handler           import handler
     * @param dataMap           data map to build instance from
     */
    public ChangeOutputContainer(ChangeOutputTransformerNode transformerNode,
                                 final ImportHandler handler,
                                 Map<String, Data> dataMap) {
        // The superclass restores its own mapping fields from the same map before the builder and
        // flags are read here.
        super(dataMap);
        this.transformerNode = transformerNode;
        // Rebuilds the builder from the entries that toDataMap stored through fillProperties under
        // OUTPUT_DATA_TYPE_KEY.
        dataTypeBuilder = DataTypeBuilder.createDataTypeBuilder(handler, transformerNode, OUTPUT_DATA_TYPE_KEY,
                                                                dataMap);
        // Each value is cast straight to Bool, so an entry of another data type fails with a
        // ClassCastException.
        individual = (Bool) dataMap.get(IS_INDIVIDUAL);
        useThisContainer = (Bool) dataMap.get(IS_USE_THIS_CONTAINER);

        useIndividualInputName = (Bool) dataMap.get(USE_INDIVIDUAL_INPUT_NAME);
        useOutputDataType = (Bool) dataMap.get(USE_OUTPUT_DATA_TYPE);
        useOutputIdentifier = (Bool) dataMap.get(USE_OUTPUT_IDENTIFIER);
        useOutputName = (Bool) dataMap.get(USE_OUTPUT_NAME);
        useFixedValue = (Bool) dataMap.get(USE_FIXED_VALUE);
    }


    /**
     * Constructor for completely new mappings
     *
     *
     * @param transformerNode   associated node
     * @param context           IDE context
     * @param inputAlias        input alias of the primitive node
     * @param outputIdentifier  output column name
     * @param dataTypeBuilder   data type builder
     * @param individual        flag if this output column should be mapped individually
     */
    public ChangeOutputContainer(ChangeOutputTransformerNode transformerNode,
                                 IDEContext context,
                                 Identifier inputAlias,
                                 Name outputIdentifier,
                                 DataTypeBuilder dataTypeBuilder,
                                 boolean individual) {
        // The output data type is resolved from the passed builder once, for the superclass; the
        // field itself is then filled by setDataTypeSource.
        super(inputAlias, outputIdentifier, dataTypeBuilder.getUserDefinedDataType(context
                                                                                .getExternalAccessManager()
                                                                                .getNodeResolver()));
        this.transformerNode = transformerNode;
        // The builder argument is used as a source, so the field ends up holding a fresh builder
        // made by createDataTypeBuilder, not the argument; the field is still null here, so the
        // kill branch in setDataTypeSource is skipped.
        setDataTypeSource(context, dataTypeBuilder);
        // Only the individual flag is taken from the caller; the other flags keep their FALSE
        // defaults.
        this.individual = Bool.valueOf(individual);
    }


    /*
     * Hidden constructor for copying instances
     */
    private ChangeOutputContainer(IDEContext context, ChangeOutputContainer toBeCopied) {
        super(toBeCopied);
        transformerNode = toBeCopied.transformerNode; //Unchanged
        // The builder is copied against the node resolver so the copy does not share it with the
        // original, while the flags below are assigned the same Bool instances.
        dataTypeBuilder = toBeCopied.dataTypeBuilder
                                 .createCopy(transformerNode, context.getExternalAccessManager().getNodeResolver(),
                                             true);
        individual = toBeCopied.individual; //Unchanged
        useThisContainer = toBeCopied.useThisContainer; //Unchanged
        useIndividualInputName = toBeCopied.useIndividualInputName; //Unchanged
        useOutputDataType = toBeCopied.useOutputDataType;
        useOutputIdentifier = toBeCopied.useOutputIdentifier;
        useOutputName = toBeCopied.useOutputName;
        useFixedValue = toBeCopied.useFixedValue;
    }


    @Override
    @NotNull
    public DataTypeBuilder getDataTypeBuilder() {
        return dataTypeBuilder;
    }

    @Override
    public final void setDataTypeSource(IDEContext context, Object source) {
        // The outgoing builder is killed before the field is overwritten, because afterwards
        // nothing here holds a reference to it any more.
        if (dataTypeBuilder instanceof ComplexProperty) {
            ((ComplexProperty) dataTypeBuilder).kill(context);
        }

        //Regenerate dataTypeBuilder, old one has been killed
        dataTypeBuilder = DataTypeBuilder.createDataTypeBuilder(context, transformerNode, source);

        // Resolved once and used for refitting the fixed value below.
        UserDefinedDataType newOutputDataType =
                dataTypeBuilder.getUserDefinedDataType(context
                                                .getExternalAccessManager()
                                                .getNodeResolver());

        /* Update fixed Values since data type has changed */
        Data fixedValue = getFixedValue();
        //Only reset when something was set and need to be updated
        boolean updateFixedDefaultValue = fixedValue != null && !Util.equals(fixedValue.getDataType().NIL(), fixedValue);
        // A null fixed value or one equal to its own type's NIL becomes the new type's NIL; any
        // other value is converted with accept, e.g. a set value v becomes
        // newOutputDataType.accept(v).
        setFixedValue(updateFixedDefaultValue ? newOutputDataType.accept(getFixedValue()) : newOutputDataType.NIL());
    }

    public boolean isIndividual() {
        return individual.booleanValue();
    }

    public boolean isUseThisContainer() {
        return useThisContainer.booleanValue();
    }

    public void setUseThisContainer(boolean value) {
        this.useThisContainer = Bool.valueOf(value);
    }

    public void setUseFixedValue(boolean useFixedValue) {
        this.useFixedValue = Bool.valueOf(useFixedValue);
    }

    public void setUseOutputName(boolean useOutputName) {
        this.useOutputName = Bool.valueOf(useOutputName);
    }

    public void setUseOutputDataType(boolean useOutputDataType) {
        this.useOutputDataType = Bool.valueOf(useOutputDataType);

    }

    public void setUseIndividualInputName(boolean useIndividualInputName) {
        this.useIndividualInputName = Bool.valueOf(useIndividualInputName);
    }

    public void setUseOutputIdentifier(boolean useOutputIdentifier) {
        this.useOutputIdentifier = Bool.valueOf(useOutputIdentifier);
    }

    public boolean getUseFixedValue() {
        return useFixedValue.booleanValue();
    }

    public boolean getUseOutputName() {
        return useOutputName.booleanValue();
    }

    public boolean getUseOutputDataType() {
        return useOutputDataType.booleanValue();
    }

    public boolean getUseIndividualInputName() {
        return useIndividualInputName.booleanValue();
    }

    public boolean isUseOutputIdentifier() {
        return useOutputIdentifier.booleanValue();
    }

    @Override
    public boolean setUseInputColumn(boolean useInputColumn) {
        // Setting the flag to its current value is a no-op and reports false.
        if (this.isUseInputColumn() == useInputColumn) {
            return false;
        }
        else if (individual.isFalse()) {
            //Instance is in collective mode, instance needs to save the inputColumn
            Name parameterName = getInputColumn();
            // The input column name read just before the base call is written back right after it,
            // so in collective mode the column stays the same across the toggle; this path always
            // reports true.
            super.setUseInputColumn(useInputColumn);
            setInputColumn(parameterName);
            return true;
        }
        else {
            // In individual mode the result and any column change come from the base
            // implementation.
            return super.setUseInputColumn(useInputColumn);
        }
    }

    @Override
    public String toString() {
        // Yields for example "a -> b (individual)", or "a -> b" when the mapping is collective.
        return getInputColumn().stringValue() + " -> " + getOutputColumn().stringValue() +
               (isIndividual() ? " (individual)" : "");
    }

    @Override
    @NotNull
    public ComplexProperty.ObjectCreator<ReadableDataMap<Text, Data>> getObjectCreator() {
        // Paired with toDataMap: the property framework rebuilds instances from the map this class
        // writes.
        return ChangeOutputContainer::createFromDataMap;
    }

    @Override
    public void kill(IDEContext context) {
        // Base state is killed first, then the builder, using the same ComplexProperty guard as
        // setDataTypeSource.
        super.kill(context);
        if (dataTypeBuilder instanceof ComplexProperty) {
            ((ComplexProperty) dataTypeBuilder).kill(context);
        }
    }

    @Override
    @NotNull
    public ComplexProperty.ObjectModifier<ChangeOutputContainer> nodeKilled(@NotNull IDENodeKillContext killedContext) {
        // Kill and key-change events share one helper, which decides from the builder's data type
        // whether this container needs modifying.
        return DataTypeBuilder.DataTypeOwner.getDataTypeModification(this, killedContext);
    }

    @Override
    @NotNull
    public ComplexProperty.ObjectModifier<ChangeOutputContainer> nodeKeyChanged(@NotNull IDENodeKeyChangeContext changeContext) {
        return DataTypeBuilder.DataTypeOwner.getDataTypeModification(this, changeContext);
    }

    @Override
    @NotNull
    public ComplexProperty.ObjectModifier<ChangeOutputContainer> nodeChanged(@NotNull IDENode changedNode,
                                                                             PropertyChangeEvent event) {
        // Other property changes on nodes never require modifying this container.
        return ComplexProperty.ObjectModifier.noOp(); //Unchanged
    }

    @Override
    protected ReadableDataMap<Text, Data> toDataMap() {
        // Starts from the superclass map, unwrapped to plain String keys so the flags can be
        // added, and wrapped again at the end.
        Map<String, Data> nativeMap = PropertyMapDataUtil.unwrapPropertyMap(super.toDataMap());
        nativeMap.put(IS_INDIVIDUAL, individual);
        nativeMap.put(IS_USE_THIS_CONTAINER, useThisContainer);
        nativeMap.put(USE_INDIVIDUAL_INPUT_NAME, useIndividualInputName);
        nativeMap.put(USE_OUTPUT_DATA_TYPE, useOutputDataType);
        nativeMap.put(USE_OUTPUT_IDENTIFIER, useOutputIdentifier);
        nativeMap.put(USE_OUTPUT_NAME, useOutputName);
        nativeMap.put(USE_FIXED_VALUE, useFixedValue);
        // The builder adds its own entries under OUTPUT_DATA_TYPE_KEY, which createDataTypeBuilder
        // reads back in the data-map constructor.
        dataTypeBuilder.fillProperties(OUTPUT_DATA_TYPE_KEY, nativeMap);
        return PropertyMapDataUtil.wrapPropertyMap(nativeMap);
    }


    private static ChangeOutputContainer createFromDataMap(IDEContext context, IDENode node,
                                                           ReadableDataMap<Text, Data> dataMap) {

        // The import handler is tied to the project root node and the node resolver, and
        // try-with-resources closes it as soon as the constructor returns; the root must be a
        // ProjectNode and the node a ChangeOutputTransformerNode, or the casts throw.
        try (final PartialImportHandler handler =
                     new PartialImportHandler((ProjectNode) context.getIDEPanel().propRootNode().get(),
                                              context.getExternalAccessManager().getNodeResolver())) {
            return new ChangeOutputContainer((ChangeOutputTransformerNode) node, handler,
                                             PropertyMapDataUtil.unwrapPropertyMap(dataMap));
        }
    }
}
