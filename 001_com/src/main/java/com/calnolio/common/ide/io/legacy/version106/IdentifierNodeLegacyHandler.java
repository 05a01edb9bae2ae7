/*
 * Switches a node's "name" between Name and Identifier. Going forward, it converts only a value
 * that is still a Name, passing its string through InternalIDEUtil.convertToJavaIdentifier. Going
 * back, it converts the Identifier with Name.TYPE.convert.
 */
package com.calnolio.common.ide.io.legacy.version106;

import com.calnolio.common.ide.io.legacy.IDENodeLegacyHandler;
import com.calnolio.common.ide.io.legacy.IDENodePropertiesContainer;
import com.calnolio.common.ide.io.legacy.IDEProjectContainer;
import com.calnolio.common.ide.util.InternalIDEUtil;

import ln.base_data.Data;
import ln.base_data.text.Identifier;
import ln.base_data.text.Name;

public class IdentifierNodeLegacyHandler implements IDENodeLegacyHandler {
	@Override
	public void convertToNextVersion(IDENodePropertiesContainer nodeContainer, IDEProjectContainer projectContainer) {
		Data nameData = nodeContainer.getValue("name");
		assert nameData != null;
		if (nameData instanceof Name) {
			nodeContainer.putValue("name", Identifier.valueOf(InternalIDEUtil.convertToJavaIdentifier(((Name) nameData).stringValue())));
		}
	}

	@Override
	public void convertToPreviousVersion(IDENodePropertiesContainer nodeContainer, IDEProjectContainer projectContainer) {
		// Going back assumes the stored name is an Identifier.
		Identifier nameData = nodeContainer.getValue("name");
		assert nameData != null;
		nodeContainer.putValue("name", Name.TYPE.convert(nameData));
	}
}
