/*
 * Turns a project folder node into a checkout node that holds a single module node. A copy of the
 * node becomes the module and takes over all former children. It is then listed as both the
 * original module and the only child of the checkout.
 */
package com.calnolio.common.ide.io.legacy.version110;

import com.calnolio.base.collection.list.IList;
import com.calnolio.common.ide.io.legacy.IDENodeLegacyHandler;
import com.calnolio.common.ide.io.legacy.IDENodePropertiesContainer;
import com.calnolio.common.ide.io.legacy.IDEProjectContainer;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;

import java.util.ArrayList;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.DataUtils;
import ln.base_data.collection.ReadableDataList;

public class ProjectFolderNodeLegacyHandler implements IDENodeLegacyHandler{

	@Override
	public void convertToNextVersion(IDENodePropertiesContainer node, IDEProjectContainer project) {
		// The snapshot is taken before the module copy exists, so only the former children are
		// re-parented and not the module itself.
		List<IDENodePropertiesContainer> existingChildren = new ArrayList<>(node.getChildren());
		IDENodePropertiesContainer moduleContainer = node.createCopy();
		moduleContainer.replaceNodeID(IDENodeMetaInfo.NODE_ID_MODULE_NODE);
		moduleContainer.setParentContainer(node);
		existingChildren.forEach(child -> child.setParentContainer(moduleContainer));
		
		node.putValue("elementID", (Data) DataUtils.createUUID());
		node.replaceNodeID(IDENodeMetaInfo.NODE_ID_CHECKOUT_NODE);
		
		node.putValue("checkoutOriginalModules", ReadableDataList.valueOf(IList.of(moduleContainer.getElementID())));
		node.putValue("childrenList", ReadableDataList.valueOf(IList.of(moduleContainer.getElementID())));
	}

	@Override
	public void convertToPreviousVersion(IDENodePropertiesContainer node, IDEProjectContainer project) {
		// Not Supported
	}

}
