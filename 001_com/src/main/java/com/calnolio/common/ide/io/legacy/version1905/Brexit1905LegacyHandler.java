/*
 * Migrates a node's stored properties from en_GB to en_US in three places: the selected-language
 * list, the multilingual description map and the multilingual caption map. requiresConversion is a
 * static check that looks only at the language list. convertToNextVersion handles each of the
 * three properties on its own and rewrites a property only when it holds en_GB, so a null or
 * en_GB-free value is left as it is. A description or caption map that holds en_GB is therefore
 * converted even when the language list has no en_GB.
 */
package com.calnolio.common.ide.io.legacy.version1905;

import com.calnolio.base.collection.list.IList;
import com.calnolio.base.collection.list.WList;
import com.calnolio.base.collection.map.RMap;
import com.calnolio.common.ide.io.legacy.IDENodeLegacyHandler;
import com.calnolio.common.ide.io.legacy.IDENodePropertiesContainer;
import com.calnolio.common.ide.io.legacy.IDEProjectContainer;
import com.calnolio.lisa.datawrapper.utils.PropertyMapDataUtil;

import java.util.HashMap;
import java.util.Map;

import ln.base_data.collection.ReadableDataList;
import ln.base_data.collection.ReadableDataMap;
import ln.base_data.locale.LanguageTag;
import ln.base_data.other.Binary;
import ln.base_data.text.Name;

import org.jetbrains.annotations.NotNull;

public class Brexit1905LegacyHandler implements IDENodeLegacyHandler {

	public static boolean requiresConversion(@NotNull IDENodePropertiesContainer propertyContainer) {
		ReadableDataList<LanguageTag> languages = (ReadableDataList<LanguageTag>) propertyContainer.getValue("propertySelectedLanguage");
		// False when the property is absent; a stored value that is not a ReadableDataList fails
		// at the cast with ClassCastException.
		return languages != null && languages.contains(LanguageTag.en_GB);
	}

	/**
	 * Converts 'en_GB' to 'en_US'.
	 */
	@Override
	public void convertToNextVersion(IDENodePropertiesContainer propertyContainer, IDEProjectContainer projectContainer) {
		ReadableDataList<LanguageTag> languages = (ReadableDataList<LanguageTag>) propertyContainer.getValue("propertySelectedLanguage");
		ReadableDataMap<LanguageTag, Binary> descriptions = (ReadableDataMap<LanguageTag, Binary>) propertyContainer.getValue("propertyMultilingualDescription_");
		ReadableDataMap<LanguageTag, Name> captions = (ReadableDataMap<LanguageTag, Name>) propertyContainer.getValue("propertyMultilingualCaption_");
		if(languages != null && languages.contains(LanguageTag.en_GB)) {
			// Example: [de, en_GB] becomes [de, en_US], and [en_GB, en_US] becomes [en_US], so
			// en_US never appears twice.
			WList<LanguageTag> wlist = WList.ofAll(languages.filter(
					language -> !language.equals(LanguageTag.en_GB)));
			if(!wlist.contains(LanguageTag.en_US)) {
				wlist.inject(LanguageTag.en_US);
			}
			propertyContainer.putValue("propertySelectedLanguage", ReadableDataList.valueOf(IList.ofAll(wlist)));
		}
		if(descriptions != null && descriptions.containsKey(LanguageTag.en_GB)) {
			Map<LanguageTag , Binary> map = new HashMap<>();
			for (RMap.Entry<LanguageTag, Binary> entry : descriptions) {
				map.put(entry.key(), entry.value());
			}
			map.remove(LanguageTag.en_GB);
			// If en_US already has a text, the en_GB text is dropped; otherwise it moves over
			// unchanged, e.g. {de: A, en_GB: B} becomes {de: A, en_US: B}.
			if (!map.containsKey(LanguageTag.en_US)) {
				Binary en_GB_text = descriptions.get(LanguageTag.en_GB);
				map.put(LanguageTag.en_US, en_GB_text);
			}
			propertyContainer.putValue("propertyMultilingualDescription_", PropertyMapDataUtil.toReadableDataMap(map));
		}
		if(captions != null && captions.containsKey(LanguageTag.en_GB)) {
			Map<LanguageTag , Name> map = new HashMap<>();
			for (RMap.Entry<LanguageTag, Name> entry : captions) {
				map.put(entry.key(), entry.value());
			}
			map.remove(LanguageTag.en_GB);
			// Checking the original captions gives the same answer as checking the copy, since
			// only en_GB was removed from the copy.
			if (!captions.containsKey(LanguageTag.en_US)) {
				Name en_GB_text = captions.get(LanguageTag.en_GB);
				map.put(LanguageTag.en_US, en_GB_text);
			}
			propertyContainer.putValue("propertyMultilingualCaption_", PropertyMapDataUtil.toReadableDataMap(map));
		}
	}
}
