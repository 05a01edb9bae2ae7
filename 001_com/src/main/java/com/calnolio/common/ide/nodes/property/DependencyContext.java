package com.calnolio.common.ide.nodes.property;

/**
 * Context of a dependency evaluation.
 * <p>
 * It is passed to {@link PropertyDependency#getDependentProperties(DependencyContext)}.
 */
public class DependencyContext {
}
