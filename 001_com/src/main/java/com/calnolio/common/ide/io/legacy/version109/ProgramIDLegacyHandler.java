package com.calnolio.common.ide.io.legacy.version109;

import com.calnolio.common.ide.io.legacy.IDENodeLegacyHandler;
import com.calnolio.common.ide.io.legacy.IDENodePropertiesContainer;
import com.calnolio.common.ide.io.legacy.IDEProjectContainer;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.util.IDEUtil;

import java.util.Arrays;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.num.Int32;
import ln.base_data.other.UUID;
import ln.base_data.text.Identifier;
import ln.base_data.text.VarChar;
import ln.base_data.uri.URI;
import ln.base_data.uri.URIPath;
import ln.modeling.node.NodeID;

import org.jetbrains.annotations.NotNull;

/**
 * <li>Update the property "propertyProgramID" from UUID to URI</li>
 * <li>Add new "propertyProgramIdentifier" and "propertyProgramVariant"</li>
 * <li> Update the property "propertyProgramVersion" from VARCHAR to INT32</li>
 */
public class ProgramIDLegacyHandler implements IDENodeLegacyHandler {

	private static final String PROPERTY_PROGRAM_VERSION_TEXT_KEY = "propertyProgramVersionText";

	public static final List<NodeID> LEGACY_NODE_ID_LIST = Arrays.asList(
		IDENodeMetaInfo.NODE_ID_APP_MAIN_CLASS,
		IDENodeMetaInfo.NODE_ID_SCRIPT_MAIN_CLASS
	);

	@Override
	public void convertToNextVersion(IDENodePropertiesContainer nodePropertiesContainer, IDEProjectContainer projectContainer) {
		Data programId = nodePropertiesContainer.getValue("propertyProgramID");

		// Only UUID program ids are converted, so nodes already holding a URI skip this and a
		// second run is harmless.
		if (programId == null || !UUID.TYPE.equals(programId.getDataType()))
			return;

		URI uriProgramID = IDEUtil.legacyUUIDToURI((UUID) programId);
		Identifier identifier = extractIdentifier(uriProgramID);

		// Map the old UUID to the new URI format
		nodePropertiesContainer.putValue("propertyProgramID", (Data) uriProgramID);
		// Version and variant restart at 0; the old text version is discarded.
		nodePropertiesContainer.putValue("propertyProgramVersion", (Data) Int32.valueOf(0));
		nodePropertiesContainer.putValue("propertyProgramVariant", (Data) Int32.valueOf(0));

		nodePropertiesContainer.removeValue(PROPERTY_PROGRAM_VERSION_TEXT_KEY);

		nodePropertiesContainer.putValue("propertyProgramIdentifier", (Data) identifier);
	}

	@Override
	public void convertToPreviousVersion(IDENodePropertiesContainer nodePropertiesContainer, IDEProjectContainer projectContainer) {
		Data currentProgramId = nodePropertiesContainer.getValue("propertyProgramID");

		// Backward conversion only runs on URI ids; the UUID restored is the elementID, not the
		// original value.
		if (currentProgramId == null || !URI.TYPE.equals(currentProgramId.getDataType()))
			return;

		// Reset to the old UUID, which is the element ID
		nodePropertiesContainer.putValue("propertyProgramID",
				(Data) (UUID) nodePropertiesContainer.getValue("elementID"));

		// Change the int version to a String
		Int32 programVersion = (Int32) nodePropertiesContainer.getValue("propertyProgramVersion");

		// Put identifier into the version text property
		Data identifier = nodePropertiesContainer.getValue("propertyProgramIdentifier");

		// Both values are required by the cast below; with assertions off, a missing value passes
		// null into convert.
		assert programVersion != null && identifier != null;

		// Version goes back to VARCHAR, and the identifier is stored in the version text property.
		nodePropertiesContainer.putValue("propertyProgramVersion", VarChar.TYPE.convert((Data) programVersion));
		nodePropertiesContainer.putValue(PROPERTY_PROGRAM_VERSION_TEXT_KEY, VarChar.TYPE.convert(identifier));
	}

	/**
	 * Takes the segment of an uri at index 1 which is the identifier
	 * if the path has more than one segment
	 */
	private Identifier extractIdentifier(@NotNull URI uri) {
		URIPath uriPath = uri.getPath();
		int segmentCount = uriPath.getSegmentCount();
		// Paths with zero or one segment give Identifier.NIL; for example, a path with segments
		// [x, y, z] gives "y".
		Identifier identifier = Identifier.NIL;

		if (segmentCount > 1) {
			identifier = Identifier.valueOf(uriPath.getSegment(1));
		}

		return identifier;
	}
}
