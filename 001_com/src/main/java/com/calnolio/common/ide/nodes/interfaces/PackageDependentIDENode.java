package com.calnolio.common.ide.nodes.interfaces;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;

/**
 * Denotes special {@link IDENode}s that depend on package modifications.
 */
public interface PackageDependentIDENode extends IDENode
{
	/**
	 * Called whenever a package modification affects this node
	 */
	void packageChanged(IDEContext ideContext);
}
