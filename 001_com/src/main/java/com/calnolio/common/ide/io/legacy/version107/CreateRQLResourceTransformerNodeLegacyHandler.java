/*
 * Migrates the RQL resource transformer node by adding or removing the isIndividualInput flag. On
 * upgrade the flag is derived once from whether resourceTransformerResourceURI holds a value. On
 * downgrade the flag is removed together with RQLClassNodeReference, after the reference fields
 * are set to NIL when the flag was false. needsToBeConverted uses the same missing-or-NIL test
 * that guards the upgrade.
 */
package com.calnolio.common.ide.io.legacy.version107;

import com.calnolio.common.ide.io.legacy.IDENodeLegacyHandler;
import com.calnolio.common.ide.io.legacy.IDENodePropertiesContainer;
import com.calnolio.common.ide.io.legacy.IDEProjectContainer;

import ln.base_data.Data;
import ln.base_data.num.Int32;
import ln.base_data.other.Bool;
import ln.base_data.other.UUID;
import ln.base_data.text.Text;

/**
 * Handles the node {@code RQLResourceTransformerNode}.<br>
 * <p>
 * The property {@code isIndividualInput} is derived from whether
 * the property {@code resourceTransformerResourceURI} is set.
 */
public class CreateRQLResourceTransformerNodeLegacyHandler implements IDENodeLegacyHandler {
	/**
	 * The node needs conversion as long as {@code isIndividualInput} is not set.
	 */
	public static boolean needsToBeConverted(IDENodePropertiesContainer nodePropertiesContainer) {
		Data isIndividualInputData = nodePropertiesContainer.getValue("isIndividualInput");
		return isIndividualInputData == null || isIndividualInputData.isNIL();
	}
	
	@Override
	public void convertToNextVersion(
			final IDENodePropertiesContainer nodePropertiesContainer,
			final IDEProjectContainer projectNodeContainer) {
		// A flag that is already set is kept, so running the upgrade a second time does not
		// recompute it.
		Bool isIndividualInputData = (Bool) nodePropertiesContainer.getValue("isIndividualInput");
		if(isIndividualInputData == null || isIndividualInputData.isNIL()) {
			Text uriData = (Text) nodePropertiesContainer.getValue("resourceTransformerResourceURI");
			// A missing or NIL URI yields FALSE, and any URI that holds a value yields TRUE.
			if(uriData == null || uriData.isNIL()) {
				nodePropertiesContainer.putValue("isIndividualInput", Bool.FALSE);
			} else {
				nodePropertiesContainer.putValue("isIndividualInput", Bool.TRUE);
			}
		}
	}

	@Override
	public void convertToPreviousVersion(
			final IDENodePropertiesContainer nodePropertiesContainer,
			final IDEProjectContainer projectNodeContainer) {
		Bool isIndividualInputData = (Bool) nodePropertiesContainer.getValue("isIndividualInput");
		// Without the flag the node is treated as not upgraded, and nothing is changed.
		if (isIndividualInputData != null) {
		    // without individual input the RQLClassNodeReference is set to NIL
            if (isIndividualInputData.isFalse()) {
                nodePropertiesContainer.putValue("RQLClassNodeReference.nodeID", UUID.NIL);
                nodePropertiesContainer.putValue("RQLClassNodeReference.projectID", UUID.NIL);
                nodePropertiesContainer.putValue("RQLClassNodeReference.nodeMetaInfoID", Int32.NIL);
            }
            // The flag is removed in both the true and the false case, so the older format never
            // sees it.
            nodePropertiesContainer.removeValue("isIndividualInput");
            nodePropertiesContainer.removeValue("RQLClassNodeReference");
		}
	}
}
