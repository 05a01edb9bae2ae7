package com.calnolio.common.ide.util.operations;

import com.calnolio.common.ide.IDENode;

/**
 * Filter to test if an operation is available
 */
@FunctionalInterface
public interface OperationFilter {

    /**
     * @param node The source node
     * @param arg  The argument
     * @return true if available
     */
    boolean test(IDENode node, Object arg);
}
