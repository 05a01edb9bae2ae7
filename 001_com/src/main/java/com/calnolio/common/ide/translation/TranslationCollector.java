/*
 * Gathers, for one translation key, a value per language tag and the distinct nodes that own that
 * key. mergeTranslations is called once per holder: the first value for a language is kept, a
 * differing later value collapses it to null, and getTranslation reports null as an empty string.
 * The owner list only grows with owners not seen before, and its size is returned to the caller.
 */
package com.calnolio.common.ide.translation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ln.base_data.locale.LanguageTag;
import ln.base_util.StringUtil;
import ln.base_util.Util;

import org.jetbrains.annotations.Nullable;

class TranslationCollector {

	/**
	 * A null value marks a language whose merged inputs disagreed.
	 */
	private final Map<LanguageTag, String> translations = new HashMap<>();
	private final List<TranslatableIDENode> owners = new ArrayList<>();
	private final TranslationElementKey key;


	/*
	 * package protected
	 */

	TranslationCollector(TranslationElementKey key) {
		this.key = key;
	}

	int mergeTranslations(TranslationInformationHolder tih, Map<LanguageTag, String> additionalTranslations) {
		for (var entry : additionalTranslations.entrySet()) {
			var languageTag = entry.getKey();
			var translation = entry.getValue();
			// Empty translations are skipped, so they neither set a value nor cause a conflict.
			if (StringUtil.isEmpty(translation)) {
				continue;
			}
			if (!this.translations.containsKey(languageTag)) {
				this.translations.put(languageTag, translation);
			}
			else if (!Util.equals(this.translations.get(languageTag), translation)) {
				// Example: "Save" then "Store" for one language stores null; a third "Save" still
				// differs from null, so the entry stays null.
				this.translations.put(languageTag, null);
			}
		}
		var owner = tih.getOwner();
		if (!this.owners.contains(owner)) {
			this.owners.add(owner);
		}
		// Count of distinct owners after this merge, e.g. 2 when a third holder repeats an
		// existing owner.
		return this.owners.size();
	}

	boolean putTranslation(LanguageTag languageTag, @Nullable String translation) {
		// HashMap.put returns the previous value, so this is true only when the stored value
		// changed; putting null for an absent language returns false.
		return !Util.equals(this.translations.put(languageTag, translation), translation);
	}

	String getTranslation(LanguageTag languageTag) {
		var translation = this.translations.get(languageTag);
		return translation == null ? "" : translation;
	}

	String getOwnerLabel(int ownerIndex) {
		return ownerIndex < this.owners.size() ? this.owners.get(ownerIndex).toString() : null;
	}

	TranslationElementKey getKey() {
		return this.key;
	}

	Map<LanguageTag, String> getTranslations() {
		return this.translations;
	}


	/*
	 * TranslationElementKey
	 */

	interface TranslationElementKey extends Comparable {
	}
}
