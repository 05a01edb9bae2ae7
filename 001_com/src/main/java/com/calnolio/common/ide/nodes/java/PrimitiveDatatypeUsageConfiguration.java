package com.calnolio.common.ide.nodes.java;

import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.configuration.ChangeNodeConfigurationDataOperation;
import com.calnolio.common.ide.nodes.configuration.NodeConfiguration;
import com.calnolio.common.ide.nodes.configuration.NodeConfigurationHolder;
import com.calnolio.common.ide.validation.ValidationResult;

import java.util.Map;

import ln.base_data.Data;
import ln.base_data.other.Bool;

import org.jetbrains.annotations.NotNull;

/**
 * Configuration of a node with Java code (class, task, provider, transformer) saying whether its generated code uses
 * primitive Java types or the platform's data types for values.
 */
public class PrimitiveDatatypeUsageConfiguration implements NodeConfiguration {

    /**
     * Key in the node's property map; also the name the property change operation is registered
     * under.
     */
    public static final String PROPERTY_PRIMITIVE_DATATYPE_USAGE = "propertyPrimitiveDatatypeUsage";

    private Bool primitiveDatatypeUsage;

    /**
     * New nodes use primitive types.
     */
    public PrimitiveDatatypeUsageConfiguration(NodeConfigurationHolder<PrimitiveDatatypeUsageConfiguration> holder) {
        // TRUE here means useData() returns false.
        this.primitiveDatatypeUsage = Bool.TRUE;
    }

    /**
     * Restores the setting; nodes stored before it existed keep using data types.
     */
    public PrimitiveDatatypeUsageConfiguration(NodeConfigurationHolder<PrimitiveDatatypeUsageConfiguration> holder,
                                               Map<String, Data> properties) {
        Data value = properties.get(PROPERTY_PRIMITIVE_DATATYPE_USAGE);
        // A missing or non-Bool value counts as FALSE, so such nodes get useData() true.
        this.primitiveDatatypeUsage = value instanceof Bool ? (Bool) value : Bool.FALSE;
    }

    public static void registerPropertyChangeOperation() {
        // The accessors are package-private and are reached only through these method references.
        IDENodeEditController.ensurePropertyChangeOperation(new ChangeNodeConfigurationDataOperation<>(
                PROPERTY_PRIMITIVE_DATATYPE_USAGE,
                PrimitiveDatatypeUsageConfiguration::getPrimitiveDatatypeUsage,
                PrimitiveDatatypeUsageConfiguration::setPrimitiveDatatypeUsage));
    }

    /**
     * @return whether the generated code uses the platform's data types instead of primitive Java types
     */
    public boolean useData() {
        // Inverted: the stored flag says "primitive", this method answers "data types".
        return !primitiveDatatypeUsage.booleanValue();
    }

    Bool getPrimitiveDatatypeUsage() {
        return primitiveDatatypeUsage;
    }

    void setPrimitiveDatatypeUsage(Bool primitiveDatatypeUsage) {
        this.primitiveDatatypeUsage = primitiveDatatypeUsage;
    }

    @Override
    public void fillPropertyMap(@NotNull Map<String, Data> propertiesMap) {
        // Always written, so a stored node never falls back to the default for old nodes.
        propertiesMap.put(PROPERTY_PRIMITIVE_DATATYPE_USAGE, primitiveDatatypeUsage);
    }

    @Override
    public void validate(ValidationResult result, NodeResolver nodeResolver) {
        // a plain switch, always valid
    }
}
