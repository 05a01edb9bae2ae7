/*
 * Marks a node that owns a BinaryFileContainer and receives node notifications it can forward.
 */
package com.calnolio.common.ide.nodes.tasks.file;

import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.nodes.references.IDENodeListener;

public interface BinaryFileContainerHolder extends IDENode, IDENodeListener {

  BinaryFileContainer getBinaryFileContainer();
}
