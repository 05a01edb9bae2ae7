package com.calnolio.common.ide.nodes.property;

import java.util.Collection;

/**
 * A dependency between IDE node properties.
 * <p>
 * The dependency is defined using a prerequisite IDE node property and a collection
 * of dependent properties.
 *
 * @see DefaultPropertyDependency
 */
public interface PropertyDependency {

    /**
     * Returns the property this dependency is based on.
     */
    IDENodeProperty getPrerequisiteProperty();

    /**
     * Returns the dependent properties for the given {@code context}.
     */
    Collection<IDENodeProperty> getDependentProperties(DependencyContext context);
}
