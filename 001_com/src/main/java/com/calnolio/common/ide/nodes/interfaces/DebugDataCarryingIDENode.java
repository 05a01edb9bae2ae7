/*
 * Marks a node that carries a debug-enabled flag, and registers a generic operation that reads and
 * writes the flag through isDebugEnabled and setDebugEnabled.
 */
package com.calnolio.common.ide.nodes.interfaces;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.nodes.DefaultPropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;

import ln.base_data.other.Bool;

public interface DebugDataCarryingIDENode extends IDENode {

    static String PROPERTY_DEBUG_ENABLED = "debugEnabled";

    /**
     * The property name is bound to the interface's getter and setter by method references, so
     * implementers only supply those two methods.
     */
    static void registerPropertyChangeOperations() {
        IDENodeEditController.ensurePropertyChangeOperation(
                new DefaultPropertyChangeOperation<>(
                        PROPERTY_DEBUG_ENABLED,
                        DebugDataCarryingIDENode::isDebugEnabled,
                        DebugDataCarryingIDENode::setDebugEnabled));
    }

    Bool isDebugEnabled();

    void setDebugEnabled(IDEContext context, Bool debugEnabled);

}
