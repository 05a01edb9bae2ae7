package com.calnolio.common.ide.nodes.property;

/**
 * An IDE node property holding a single primitive value.
 * <p>
 * A simple property matches only its own name.
 */
public class SimpleProperty extends AbstractIDENodeProperty {

    /**
     * The given name is passed unchanged to the base class, which keeps it.
     */
    public SimpleProperty(String name) {
        super(name);
    }
}
