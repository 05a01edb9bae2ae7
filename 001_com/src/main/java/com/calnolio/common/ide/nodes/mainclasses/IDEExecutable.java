/*
 * A node that can be run, with its runnable and program type.
 */
package com.calnolio.common.ide.nodes.mainclasses;

import com.calnolio.common.ide.IDENode;

public interface IDEExecutable extends IDENode {
    IDERunnable getRunnable();
    ProgramType getProgramType();

}
