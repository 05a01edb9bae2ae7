package com.calnolio.common.ide.nodes.ui.visuals.pane;

import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.ui.visuals.AbstractStylableVisualNode;
import com.calnolio.common.ide.nodes.ui.visuals.VisualIDENode;
import com.calnolio.common.ide.nodes.util.NodeClassSet;

import java.util.List;

public interface ContainerVisualNode extends IDENode
{
	/**
	 * Only stylable visual nodes are accepted as children of a container.
	 */
	NodeClassSet CONTAINER_SUPPORTED_NODE_CLASS_SET =
		NodeClassSet.of(
			AbstractStylableVisualNode.class
		);

	/**
	 * Returns the visual children of this IDE Node.
	 *
	 * @return the list of visual children
	 */
	List<VisualIDENode> getSemanticChildren(NodeResolver nodeResolver);
}
