/*
 * Adds a keepInvalid flag set to FALSE to every sub-resource entry under propSubResourcesListKey.
 * Each entry is unwrapped into a String-keyed map and flagged. It is then wrapped back with Text
 * keys before the whole list replaces the stored one, and the backward step does nothing.
 */
package com.calnolio.common.ide.io.legacy.version110;

import com.calnolio.base.collection.JdkCollectionBridge;
import com.calnolio.base.collection.list.IList;
import com.calnolio.common.ide.io.legacy.IDENodeLegacyHandler;
import com.calnolio.common.ide.io.legacy.IDENodePropertiesContainer;
import com.calnolio.common.ide.io.legacy.IDEProjectContainer;
import com.calnolio.lisa.datawrapper.utils.PropertyMapDataUtil;

import java.util.List;
import java.util.Map;
import java.util.function.Function;

import ln.base_data.Data;
import ln.base_data.collection.ReadableDataList;
import ln.base_data.collection.ReadableDataMap;
import ln.base_data.other.Bool;
import ln.base_data.text.Text;

public class SubResourceLegacyHandler implements IDENodeLegacyHandler {

	@Override
	public void convertToNextVersion(IDENodePropertiesContainer data, IDEProjectContainer project) {
		List<Map<String, Data>> list = PropertyMapDataUtil
				.fromReadableDataList((ReadableDataList<ReadableDataMap<Text, Data>>) data
						.getValue("propSubResourcesListKey"),
						innerMap -> PropertyMapDataUtil.fromReadableDataMap(innerMap, k -> ((Text) k).stringValue(),
								Function.identity()));
		for (Map<String, Data> entry : list) {
			// Any keepInvalid already present is overwritten, so every entry ends with FALSE.
			entry.put("keepInvalid", Bool.FALSE);
		}
		
		data.putValue("propSubResourcesListKey", ReadableDataList.valueOf(IList.ofAll(
				JdkCollectionBridge.asYdkObjectIterable(list).map(map -> PropertyMapDataUtil
						.toReadableDataMap(map, key -> Text.valueOf((String)key), Function.identity())))));
	}

	@Override
	public void convertToPreviousVersion(IDENodePropertiesContainer data, IDEProjectContainer project) {
	}

	public static boolean needsConversion(IDENodePropertiesContainer data) {
		ReadableDataList<ReadableDataMap<Text, Data>> list = (ReadableDataList<ReadableDataMap<Text, Data>>) data
				.getValue("propSubResourcesListKey");
		// Only the first entry is checked, which suffices because the forward step flags all
		// entries; a missing or empty list needs no conversion.
		return (list != null && list.size() > 0) && !list.first().containsKey((Data) Text.valueOf("keepInvalid"));
	}

}
