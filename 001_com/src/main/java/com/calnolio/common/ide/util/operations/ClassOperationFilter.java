package com.calnolio.common.ide.util.operations;

import com.calnolio.common.ide.IDENode;

import ln.base_util.Predicates;

import org.jetbrains.annotations.Nullable;

/**
 * Simple filter which allows an operation if it is directly executed on an
 * object of a subtype of a specific class.
 *
 */
public interface ClassOperationFilter extends OperationFilter {

    /**
     * @return The filter class to evaluate this filter, <code>null</code> if this
     *         filter should always evaluate to <code>false</code>
     */
    @Nullable
    Class<? extends IDENode> getFilterClass();

    @Override
    default boolean test(IDENode param, Object arg) {
        Class<? extends IDENode> clazz = getFilterClass();
        // A null filter class never matches, and neither does a node outside that class hierarchy.
        return clazz != null && Predicates.isInstance(clazz).test(param);
    }
}
