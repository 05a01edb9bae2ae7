package com.calnolio.common.ide.data;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.action.ComplexProperty;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.datatype.UserDefinedDataIDENode;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.references.IDENodeListener;
import com.calnolio.common.ide.usermode.UserMode;

import java.util.Map;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.other.Symbol;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.Name;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A data type builder defines how a dashboard data type can be obtained. This could either be a fixed type like an
 * expression's data type, a user node or a combination of both.
 *
 */
public interface DataTypeBuilder {

    /**
     * Tries to create a DataTypeBuilder from some property map.
     * @param parent        The parent node
     * @param propertyName  Root property name with which to initialize this builder
     * @param propertyMap   A map of all persistent properties of the parent node
     */
    static <T extends AbstractIDENode & IDENodeListener> DataTypeBuilder createDataTypeBuilder(
            ImportHandler importHandler, T parent, String propertyName, Map<String, Data> propertyMap) {
        // Reads the type name stored by fillProperties under the same prefix; a missing or
        // non-text entry fails with an exception, and an unknown name makes valueOf throw.
        String builderTypeName = ((Text) propertyMap.get(propertyName + ".dataTypeBuilderType")).stringValue();
        DataTypeBuilderType builderType = DataTypeBuilderType.valueOf(builderTypeName);
        return builderType.createBuilder(importHandler, parent, propertyName, propertyMap);
    }

    /**
     * Tries to create a new DataTypeBuilder from a specified source.
     * @param context   The current IDE context
     * @param parent    The parent node
     * @param source    An object which could act as a data type builder source
     * @return A newly created DataTypeBuilder based on the source object provided.
     */
    @NotNull
    static <T extends AbstractIDENode & IDENodeListener> DataTypeBuilder createDataTypeBuilder(IDEContext context, T parent, Object source) {
        // Order matters: a plain DataType gives a shared static builder, a user node gives a
        // dynamic builder tied to the parent, and an existing builder is copied together with its
        // references.
        if (source instanceof DataType)
            return StaticDataTypeBuilder.getStaticDataTypeBuilder((DataType)source);
        else if (source instanceof UserDefinedDataIDENode)
            return new DynamicDataTypeBuilder(context.getExternalAccessManager().getNodeResolver(), parent, (UserDefinedDataIDENode) source);
        else if (source instanceof DataTypeBuilder)
            return ((DataTypeBuilder)source).createCopy(parent, context.getExternalAccessManager().getNodeResolver(), true);

        // Callers should check isValidSource first; any other source, including null, ends up
        // here.
        throw new IllegalArgumentException("Illegal data type source: " + source);
    }

    /**
     * Determines whether the provided object could act as a data type builder source.
     * @param source    The object to analyze
     * @return <code>true</code> if the object can be parsed to a DataTypeBuilder
     */
    static boolean isValidSource(Object source) {
        // Has to accept the same kinds of source that createDataTypeBuilder handles.
        return source instanceof DataType ||
                source instanceof UserDefinedDataIDENode ||
                source instanceof DataTypeBuilder;       // This case includes previous data type selection
    }

    /**
     * Obtains the source object of some data type builder.
     * @param dataTypeBuilder   The builder to get the source from
     * @return the builder's source object, as defined for this builder type
     */
    static Object getDataTypeSource(NodeResolver nodeResolver, @NotNull DataTypeBuilder dataTypeBuilder) {
        return dataTypeBuilder.getSource(nodeResolver);
    }


    /**
     * Returns a UserDefinedDataType instance based on this builder.
     * @param nodeResolver The node resolver for the current context
     * @return The user defined data type of this builder
     */
    UserDefinedDataType<?> getUserDefinedDataType(NodeResolver nodeResolver);

    /**
     * Returns a base data type instance based on this builder.
     * @return The base data type of this builder
     */
    DataType<?> getBaseDataType();

    /**
     * Determines the display-name of this data type builder
     * @param context The current IDE context
     * @return The display-name of this data type builder
     */
    Name getName(IDEContext context);

    /**
     * Determines the display-name of this data type builder
     * @param nodeResolver The node resolver for the current context
     * @param userMode The user mode
     * @return The display-name of this data type builder
     */
    Name getName(NodeResolver nodeResolver, UserMode userMode);

    /**
     * Determines the symbol of this data type builder
     * @param nodeResolver The node resolver for the current context
     * @return The symbol of this data type builder
     */
    Symbol getSymbol(NodeResolver nodeResolver);

    /**
     * Fills the given property map with builder-specific properties, each prefixed with the given property name.
     * @param propertyName  The root property name for all non-type-specific properties
     * @param propertyMap   The map to fill with the properties of this data type builder
     */
    default void fillProperties(String propertyName, Map<String, Data> propertyMap) {
        // The type name must be written under the prefix, because createDataTypeBuilder reads it
        // back from there to choose the builder type.
        propertyMap.put(propertyName + ".dataTypeBuilderType", Text.valueOf(getType().name()));
        doFillProperties(propertyName, propertyMap);
    }

    /**
     * @return The builder type of this DataTypeBuilder
     */
    DataTypeBuilderType getType();

    /**
     * @return a copy of this data type builder.
     */
    <T extends AbstractIDENode & IDENodeListener> DataTypeBuilder createCopy(T parent, NodeResolver nodeResolver, boolean withReferences);

    /**
     * The short form copies without node references.
     */
    default <T extends AbstractIDENode & IDENodeListener> DataTypeBuilder createCopy(T parent, NodeResolver nodeResolver) {
        return createCopy(parent, nodeResolver, false);
    }

    /**
     * Checks whether this builder matches some source object.
     * @return <code>true</code> if the source object matches this builder's source
     */
    boolean hasEqualSource(Object source);

    /**
     * Will be implemented by data type builder classes to add type-specific properties to the given property map
     * @param propertyName  The root property name for all non-type-specific properties
     * @param propertyMap   The map to fill with the properties of this data type builder
     */
    void doFillProperties(String propertyName, Map<String, Data> propertyMap);

    /**
     * Returns the object the builder was made from, resolved through the given resolver.
     */
    Object getSource(NodeResolver nodeResolver);

    /**
     * Interface used to identify and handle all property types which can be initialized from a {@link DataTypeBuilder}.
     */
    interface DataTypeOwner {
        /**
         * Initializes this instance with a new type source.
         * @param propertyContext   The context of the current edit operation
         * @param typeSource        The new type source object
         */
        void setDataTypeSource(IDEContext propertyContext, @Nullable Object typeSource);

        /**
         * @return The data type builder defining the data type of this DataTypeOwner
         */
        DataTypeBuilder getDataTypeBuilder();

        /**
         * Static helper method to turn an owned dynamic data type into a static data type.
         * @param context   The property context for the current edit operation
         * @param prop      The object representing the owned dynamic data type
         */
        static <T extends ComplexProperty<?> & DataTypeOwner> T removeDynamicDataType(IDEContext context, T prop) {
            ((DataTypeOwner) prop).setDataTypeSource(context, ((DataTypeOwner) prop)
                    .getDataTypeBuilder().getUserDefinedDataType(context.getExternalAccessManager().getNodeResolver())
                    .getBaseDataType());
            // The dynamic type is replaced by the base type of its current user defined type, so
            // it must still resolve when this runs.
            return prop;
        }

        /**
         * Static helper method to modify the DataTypeBuilder of a ComplexProperty based on the node kill context.
         * @param prop      The property to be modified
         * @param killRef   The object representing the node kill reference
         * @return An object modifier which does nothing, if the builder is not referencing the killed node, or which
         *      changes the type to a static type instead.
         */
        static <T extends ComplexProperty<?> & DataTypeOwner> ComplexProperty.ObjectModifier<T> getDataTypeModification(T prop, IDENodeKillContext killRef) {
            // Only a builder that points to the killed node is turned into a static type; all
            // others remain unchanged.
            if (prop.getDataTypeBuilder() != null
                    && prop.getDataTypeBuilder().hasEqualSource(killRef.getDashboardDataKey()))
                return (context, property) -> removeDynamicDataType(context, property);
            else
                return ComplexProperty.ObjectModifier.noOp();
        }

        /**
         * Static helper method to update the DataTypeBuilder of a ComplexProperty based on the node key change context.
         * @param prop          The property to be modified
         * @param keyChangeRef  The object representing the node key change
         * @return <code>null</code> if the builder doesn't need to be changed, an object modifier which updates the
         *      builder's key reference otherwise.
         */
        @SuppressWarnings("unchecked")
        static <T extends ComplexProperty<?> & DataTypeOwner> ComplexProperty.ObjectModifier<T> getDataTypeModification(T prop, IDENodeKeyChangeContext keyChangeRef) {
            // Returns null rather than a no-op when nothing matches. The cast below assumes that
            // only a DynamicDataTypeBuilder can match a node key.
            if (prop.getDataTypeBuilder() != null
                    && prop.getDataTypeBuilder().hasEqualSource(keyChangeRef.getOldNodeKey())) {
                // The resolver is taken from the context at the time the modifier runs, not when
                // it is created.
                return (contextPre, property) -> {
                    ((DynamicDataTypeBuilder) ((DataTypeOwner) property).getDataTypeBuilder())
                            .updateNodeKey(contextPre.getExternalAccessManager().getNodeResolver(), keyChangeRef);
                    return property;
                };
            }
            else
                return null;
        }
    }
}
