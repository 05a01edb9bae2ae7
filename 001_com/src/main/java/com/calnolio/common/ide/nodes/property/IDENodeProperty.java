package com.calnolio.common.ide.nodes.property;

/**
 * An IDE node's property.
 * <p>
 * Dependencies between properties can be defined by using {@link PropertyDependency}.
 *
 * @see com.calnolio.common.ide.nodes.IDENodeEditController
 */
public interface IDENodeProperty {

    /**
     * Returns this property's name.
     */
    String getName();

    /**
     * Returns whether the given property name matches this property.
     */
    boolean matchesPropertyName(String propertyName);
}
