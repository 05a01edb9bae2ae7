/*
 * Fills in the RQL path reference properties of a node from its placeholder configuration list,
 * once per node. needsConversion checks for the propIsIndividualInput flag. The conversion sets
 * that flag before anything else, so a node that already carries it is skipped on later runs.
 */
package com.calnolio.common.ide.io.legacy.version109;

import com.calnolio.common.ide.io.legacy.IDENodeLegacyHandler;
import com.calnolio.common.ide.io.legacy.IDENodePropertiesContainer;
import com.calnolio.common.ide.io.legacy.IDEProjectContainer;
import com.calnolio.lisa.datawrapper.utils.PropertyMapDataUtil;

import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.collection.ReadableDataList;
import ln.base_data.collection.ReadableDataMap;
import ln.base_data.other.Bool;
import ln.base_data.text.ID;
import ln.base_util.Util;

/**
 * Sets the RQL path reference properties if they didn't exist yet
 */
public class RQLQueryProviderNodeLegacyHandler implements IDENodeLegacyHandler {

	public static boolean needsConversion(IDENodePropertiesContainer nodeContainer) {
		return nodeContainer.getValue("propIsIndividualInput") == null;
	}

	@Override
	public void convertToNextVersion(IDENodePropertiesContainer nodeContainer, IDEProjectContainer projectContainer) {

		if (needsConversion(nodeContainer)) {
			nodeContainer.putValue("propIsIndividualInput", (Data) Bool.TRUE);
			// Each entry's alias is cast to ID. Only the first entry whose alias is resource is
			// used, and its three placeHolder reference parts are copied to the matching
			// propURIPathReference keys.
			List<?> placeholderConfigurationList = PropertyMapDataUtil.fromReadableDataList((ReadableDataList) nodeContainer.getValue("placeholderConfigurationList"));

			for (Object placeholderConfiguration : placeholderConfigurationList) {
				Map<String, Data> placeHolderConfigurationMap = PropertyMapDataUtil.unwrapPropertyMap((ReadableDataMap) placeholderConfiguration);
				if (Util.equals(((ID)placeHolderConfigurationMap.get("alias")).stringValue(), "resource")) {
					nodeContainer.putValue("propURIPathReference.nodeID", placeHolderConfigurationMap.get("placeHolder.nodeID"));
					nodeContainer.putValue("propURIPathReference.projectID", placeHolderConfigurationMap.get("placeHolder.projectID"));
					nodeContainer.putValue("propURIPathReference.nodeMetaInfoID", placeHolderConfigurationMap.get("placeHolder.nodeMetaInfoID"));
					// If no entry matches, the flag is still set but no reference keys are
					// written.
					break;
				}
			}
		}
	}
}
