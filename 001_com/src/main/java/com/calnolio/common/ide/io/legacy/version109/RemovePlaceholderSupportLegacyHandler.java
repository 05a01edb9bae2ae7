/*
 * Drops the placeholderConfigurationList property when converting forward and puts back a nil
 * generic list when converting backward, so earlier entries are not recovered.
 */
package com.calnolio.common.ide.io.legacy.version109;

import com.calnolio.common.ide.io.legacy.IDENodeLegacyHandler;
import com.calnolio.common.ide.io.legacy.IDENodePropertiesContainer;
import com.calnolio.common.ide.io.legacy.IDEProjectContainer;

import ln.base_data.collection.ReadableDataList;

public class RemovePlaceholderSupportLegacyHandler implements IDENodeLegacyHandler {

	@Override
	public void convertToNextVersion(IDENodePropertiesContainer nodeContainer, IDEProjectContainer projectContainer) {
		// The key is removed from every node the handler receives, without checking the node type.
		nodeContainer.removeValue("placeholderConfigurationList");
	}

	@Override
	public void convertToPreviousVersion(IDENodePropertiesContainer nodeContainer, IDEProjectContainer projectContainer) {
		nodeContainer.putValue("placeholderConfigurationList", ReadableDataList.GENERIC_NIL());
	}
}
