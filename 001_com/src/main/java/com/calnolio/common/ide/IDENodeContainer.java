/*
 * Exposes the AbstractIDENode of type T that an object holds.
 */
package com.calnolio.common.ide;

import com.calnolio.common.ide.nodes.AbstractIDENode;

public interface IDENodeContainer<T extends AbstractIDENode> {
	T getIDENode();
}
