package com.calnolio.common.ide.io.legacy.version106;

import com.calnolio.common.ide.io.legacy.IDENodeLegacyHandler;
import com.calnolio.common.ide.io.legacy.IDENodePropertiesContainer;
import com.calnolio.common.ide.io.legacy.IDEProjectContainer;
import com.calnolio.common.ide.io.legacy.LegacyUtil;
import com.calnolio.common.ide.util.InternalIDEUtil;

import ln.base_data.text.Identifier;
import ln.base_data.text.IdentifierPath;
import ln.base_data.text.Name;
import ln.base_data.text.Text;

/**
 * Handler to convert a version 106 RQL identifier path node. The class name key and the container path
 * are stored as identifier paths calculated from the package path, instead of Name and Text values.
 */
public class Version106RQLIdentifierPathLegacyHandler implements IDENodeLegacyHandler {

	@Override
	public void convertToNextVersion(IDENodePropertiesContainer nodeContainer, IDEProjectContainer projectContainer) {
		// Both values are derived from ancestor package names. For example, with packages a and b
		// and the name X, the key is a.b.X and the container path is a.b.
		IdentifierPath pathToRoot = InternalIDEUtil.buildAbsolutePackagePathFor(LegacyUtil.calcPathToRoot(nodeContainer));
		// Assumes the name has already been converted to Identifier; a Name fails this cast.
		nodeContainer.putValue("propJavaClassNameKey", pathToRoot.append((Identifier) nodeContainer.getValue("name")));
		nodeContainer.putValue("propContainerPath", pathToRoot);
	}

	@Override
	public void convertToPreviousVersion(IDENodePropertiesContainer nodeContainer, IDEProjectContainer projectContainer) {
		IdentifierPath javaNameKey = nodeContainer.getValue("propJavaClassNameKey");
		assert javaNameKey != null;
		IdentifierPath pathToRoot = InternalIDEUtil.buildAbsolutePackagePathFor(LegacyUtil.calcPathToRoot(nodeContainer));

		nodeContainer.putValue("propJavaClassNameKey", Name.TYPE.convert(javaNameKey));
		nodeContainer.putValue("propContainerPath", Text.TYPE.convert(pathToRoot));
	}
}
