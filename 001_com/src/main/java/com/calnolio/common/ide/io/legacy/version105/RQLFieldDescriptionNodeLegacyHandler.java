/*
 * Converts the "shortDescription" of every entry in one list-valued property, whose name is given
 * at construction. Going forward, a localized UIText is reduced to a single plain Text. Going
 * back, a Text is wrapped as a global UIText. Each entry is unwrapped to a String-keyed map,
 * converted, rewrapped, and the resulting list replaces the property value.
 */
package com.calnolio.common.ide.io.legacy.version105;

import com.calnolio.base.collection.list.IList;
import com.calnolio.base.collection.map.RMap;
import com.calnolio.common.ide.io.legacy.IDENodeLegacyHandler;
import com.calnolio.common.ide.io.legacy.IDENodePropertiesContainer;
import com.calnolio.common.ide.io.legacy.IDEProjectContainer;
import com.calnolio.lisa.datawrapper.utils.PropertyMapDataUtil;

import java.util.Map;
import java.util.function.Function;

import ln.base_data.Data;
import ln.base_data.collection.ReadableDataList;
import ln.base_data.collection.ReadableDataMap;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.LanguageTag;
import ln.base_data.text.Text;

public class RQLFieldDescriptionNodeLegacyHandler implements IDENodeLegacyHandler {

	/**
	 * Name of the node property holding the entry list; one handler instance serves one property.
	 */
	private final String propertyName;

	public RQLFieldDescriptionNodeLegacyHandler(String propertyName) {
		this.propertyName = propertyName;
	}

	@Override
	public void convertToNextVersion(IDENodePropertiesContainer nodeContainer, IDEProjectContainer projectContainer) {
		ReadableDataList<ReadableDataMap<Text, Data>> shortDescEntries = nodeContainer.getValue(propertyName);
		// convertEntries dereferences the list, so the property must hold a list here.
		shortDescEntries = convertEntries(shortDescEntries, this::localizeShortDescription);
		nodeContainer.putValue(propertyName, shortDescEntries);
	}

	@Override
	public void convertToPreviousVersion(IDENodePropertiesContainer nodeContainer, IDEProjectContainer projectContainer) {
		ReadableDataList<ReadableDataMap<Text, Data>> shortDescEntries = nodeContainer.getValue(propertyName);
		shortDescEntries = convertEntries(shortDescEntries, this::toGlobalShortDescription);
		nodeContainer.putValue(propertyName, shortDescEntries);
	}

	private ReadableDataList<ReadableDataMap<Text, Data>> convertEntries(ReadableDataList<ReadableDataMap<Text, Data>> dataList,
																		 Function<Map<String, Data>, Map<String, Data>> converter) {
		// Each entry passes through unwrapPropertyMap, then the converter, then wrapPropertyMap.
		// The converters change the unwrapped map in place and return it.
		IList<ReadableDataMap<Text, Data>> newList = IList.ofAll(dataList.map(PropertyMapDataUtil::unwrapPropertyMap)
			.map(converter)
			.map(PropertyMapDataUtil::wrapPropertyMap));
		return ReadableDataList.valueOf(newList);
	}

	/**
	 * Picks one text in a fixed order: en_US, then de_DE, then the first non-NIL value in
	 * iteration order. For example, {en_US: NIL, de_DE: "Name"} gives "Name". A NIL UIText, or one
	 * with no non-NIL text, gives Text.NIL.
	 */
	private Map<String, Data> localizeShortDescription(Map<String, Data> entryMap) {
		UIText shortDescription = (UIText) entryMap.get("shortDescription");
		Text localizedText = Text.NIL;
		if (!shortDescription.isNIL()) {
			ReadableDataMap<LanguageTag, Text> localizedTexts = shortDescription.getLocalizedTexts();
			if (localizedTexts.containsKey(LanguageTag.en_US) && !localizedTexts.get(LanguageTag.en_US).isNIL()) {
				localizedText = localizedTexts.get(LanguageTag.en_US);
			} else if (localizedTexts.containsKey(LanguageTag.de_DE) && !localizedTexts.get(LanguageTag.de_DE).isNIL()) {
				localizedText = localizedTexts.get(LanguageTag.de_DE);
			} else {
				for (RMap.Entry<LanguageTag, Text> entry : localizedTexts) {
					if (!entry.value().isNIL()) {
						localizedText = entry.value();
						break;
					}
				}
			}
		}

		entryMap.put("shortDescription", localizedText);
		return entryMap;
	}

	/**
	 * The text becomes a single global UIText, so any languages dropped by the forward conversion
	 * cannot be restored.
	 */
	private Map<String, Data> toGlobalShortDescription(Map<String, Data> entryMap) {
		Text shortDescription = (Text) entryMap.get("shortDescription");
		entryMap.put("shortDescription", (UIText) UIText.textGlobal(shortDescription.stringValue()).build());
		return entryMap;
	}
}
