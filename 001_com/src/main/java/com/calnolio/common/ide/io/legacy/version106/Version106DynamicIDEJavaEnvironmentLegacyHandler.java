/*
 * Builds, during forward conversion, a map from code node element IDs to fully qualified Java
 * class names and stores it on the project folder container as "codeNodeToClassNameTranslation".
 * The handler keeps state across calls: the first project folder node it sees becomes the target,
 * each later non-folder node adds its entry to the shared map, and the whole map is written back.
 * The project language level is set on the root once. Going back only removes the map from folder
 * nodes.
 */
package com.calnolio.common.ide.io.legacy.version106;

import com.calnolio.base.collection.map.ILinkedMap;
import com.calnolio.base.collection.map.WMap;
import com.calnolio.common.ide.io.IDEVersion;
import com.calnolio.common.ide.io.legacy.IDENodeLegacyHandler;
import com.calnolio.common.ide.io.legacy.IDENodePropertiesContainer;
import com.calnolio.common.ide.io.legacy.IDEProjectContainer;
import com.calnolio.common.ide.io.legacy.LegacyUtil;
import com.calnolio.common.ide.io.legacy.version108.JavaDataNodeLegacyHandler;
import com.calnolio.common.ide.java.DynamicIDEJavaEnvironment;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.util.IDENodeHelper;
import com.calnolio.common.ide.util.InternalIDEUtil;

import ln.base_data.collection.ReadableDataMap;
import ln.base_data.other.UUID;
import ln.base_data.text.Identifier;
import ln.base_data.text.IdentifierPath;
import ln.base_data.text.Name;
import ln.base_data.text.Text;
import ln.modeling.node.NodeID;

public class Version106DynamicIDEJavaEnvironmentLegacyHandler implements IDENodeLegacyHandler {

	/**
	 * Meta-info ID that marks project folder containers in this format; each node is compared
	 * against it.
	 */
	public static final NodeID PROJECT_FOLDER_NODE_LEGACY_ID = IDENodeHelper.createLegacyNodeID(103);

	/**
	 * Translations collected so far, keyed by element ID; force replaces the entry of a node
	 * converted again.
	 */
	private final WMap<UUID, IdentifierPath> classNameTranslations = WMap.of();
	/**
	 * Only the first folder node is kept; every later folder visit writes a NIL map onto this
	 * first container.
	 */
	private IDENodePropertiesContainer projectFolderContainer;
	private boolean languageLevelSet;

	@Override
	public void convertToNextVersion(IDENodePropertiesContainer nodeContainer, IDEProjectContainer projectContainer) {
		// project folder specific handling
		if (nodeContainer.getNodeMetaInfoID().equals(PROJECT_FOLDER_NODE_LEGACY_ID)) {
			if (projectFolderContainer == null) {
				projectFolderContainer = nodeContainer;
			}
			// start with an empty class name translation map
			projectFolderContainer.putValue("codeNodeToClassNameTranslation", ReadableDataMap.GENERIC_NIL());
		} else {
			// Non-folder nodes rely on a folder node having been converted first, since
			// projectFolderContainer is written at the end of this branch.
			ensureProjectLanguageLevel(projectContainer);
			// do the default handling
			UUID codeNodeID = nodeContainer.getValue("elementID");
			// Full names take the form "<basePackage>.<packagePath>.<className>", where the
			// package path comes from the package nodes above this node.
			String basePackageName = DynamicIDEJavaEnvironment.class.getPackage().getName();
			String packageName = InternalIDEUtil.buildAbsolutePackagePathFor(LegacyUtil.calcPathToRoot(nodeContainer)).stringValue();
			Identifier nodeNameValue = nodeContainer.getValue("name");
			assert nodeNameValue != null;
			assert codeNodeID != null;

			String className;
			// Class nodes use their name as it is. Transformer nodes convert the name and the
			// encoded ID separately and join them with "_". Any other node converts the joined
			// "name_ID" string as a whole.
			if (nodeContainer.getNodeMetaInfoID().equals(IDENodeMetaInfo.NODE_ID_JAVA_CLASS_NODE)) {
				className = nodeNameValue.stringValue();
			} else if (nodeContainer.getNodeMetaInfoID().equals(IDENodeMetaInfo.NODE_ID_JAVA_TRANSFORMER_NODE) ||
				nodeContainer.getNodeMetaInfoID().equals(JavaDataNodeLegacyHandler.NODE_ID_JAVA_DATA_TRANSFORMER_NODE)) {
				// JavaTransformer and JavaDataTransformerNode
				className = InternalIDEUtil.convertToJavaIdentifier(nodeNameValue.stringValue()) + "_" +
					InternalIDEUtil.convertToJavaIdentifier(codeNodeID.encode());
			} else {
				// any other node
				className = InternalIDEUtil.convertToJavaIdentifier(nodeNameValue.stringValue() + "_" + codeNodeID.encode());
			}

			Text newJavaClassName = Text.valueOf(basePackageName + "." + packageName + "." + className);
			// The dotted text is converted to an IdentifierPath before it is stored against this
			// node's ID.
			classNameTranslations.force(codeNodeID, (IdentifierPath) IdentifierPath.TYPE.convert(newJavaClassName));
			// The full map, holding every translation collected so far, is written again after
			// each node.
			projectFolderContainer.putValue("codeNodeToClassNameTranslation", ReadableDataMap.valueOf(ILinkedMap.ofAll(classNameTranslations)));
		}
	}

	@Override
	public void convertToPreviousVersion(IDENodePropertiesContainer nodeContainer, IDEProjectContainer projectContainer) {
		// project folder specific handling
		if (nodeContainer.getNodeMetaInfoID().equals(PROJECT_FOLDER_NODE_LEGACY_ID)) {
			// Only folder nodes change when going back; the translation map is dropped with no
			// other undo.
			nodeContainer.removeValue("codeNodeToClassNameTranslation");
		}
	}

	/**
	 * The first non-folder node sets the root's "projectLanguageLevel" to the V107 name, and the
	 * flag stops repeats within this handler instance.
	 */
	private void ensureProjectLanguageLevel(IDEProjectContainer projectContainer) {
		// set the project language level only once
		if (!languageLevelSet) {
			projectContainer.getRootPropertiesContainer().putValue("projectLanguageLevel", Name.valueOf(IDEVersion.V107.name()));
			languageLevelSet = true;
		}
	}
}
