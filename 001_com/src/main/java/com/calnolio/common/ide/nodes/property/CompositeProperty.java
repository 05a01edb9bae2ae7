package com.calnolio.common.ide.nodes.property;

/**
 * An IDE node property whose values consist of multiple primitive properties.
 * <p>
 * A composite property matches all property names that start with its name.
 */
public class CompositeProperty extends AbstractIDENodeProperty {

    public CompositeProperty(String name) {
        super(name);
    }

    @Override
    public boolean matchesPropertyName(String propertyName) {
        // Prefix match, so a property named "a" also matches "ab" and "a.b"; a null argument
        // throws a NullPointerException.
        return propertyName.startsWith(getName());
    }
}
