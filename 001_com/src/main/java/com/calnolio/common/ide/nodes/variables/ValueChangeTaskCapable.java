/*
 * Listening IDE nodes exposing a value-change task flag and their ValueChangeTaskContainer.
 */
package com.calnolio.common.ide.nodes.variables;

import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.nodes.references.IDENodeListener;

public interface ValueChangeTaskCapable extends IDENode, IDENodeListener {

    boolean isExecuteTaskOnValueChange();

    ValueChangeTaskContainer getValueChangeTaskContainer();
}
