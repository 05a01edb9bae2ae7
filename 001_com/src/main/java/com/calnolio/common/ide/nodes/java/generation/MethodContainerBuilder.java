package com.calnolio.common.ide.nodes.java.generation;

/**
 * Functional interface to create MethodContainer objects.
 */
@FunctionalInterface
public interface MethodContainerBuilder {
    /**
     * Returns the description of one method to be generated.
     */
    MethodContainer createMethodContainer();
}
