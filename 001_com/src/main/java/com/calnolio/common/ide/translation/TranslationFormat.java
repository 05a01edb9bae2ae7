/*
 * Contract for a translation format: it builds entry keys from a translation holder on export or
 * from parsed parts on import, picks which per-language media document represents a key, supplies
 * export columns, and filters the languages to export.
 */
package com.calnolio.common.ide.translation;

import com.calnolio.common.ide.translation.TranslationCollector.TranslationElementKey;
import com.calnolio.lisa.doc.html.MediaDocument;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import ln.base_data.collection.ReadableDataMap;
import ln.base_data.locale.LanguageTag;
import ln.base_data.text.UnicodeData;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

interface TranslationFormat {

	/**
	 * Nullable, so callers handle a missing key; the Excel format always returns one.
	 */
	@Nullable
	TranslationElementKey createTranslationElementKey(TranslationInformationHolder tih, TranslationTextType textType, ReadableDataMap<LanguageTag, ? extends UnicodeData> translations);

	/**
	 * Rebuilds a key from parts read back during import.
	 */
	@NotNull
	TranslationElementKey createTranslationElementKey(String nodeType, TranslationTextType textType, String identifier);


	/**
	 * Selects, from documents per language, the one that stands for the key.
	 */
	@Nullable
	MediaDocument getKeyMediaDocument(Map<LanguageTag, MediaDocument> mediaDocuments);

	@NotNull
	List<TranslationColumn> createExportColumns();

	/**
	 * Returns the languages to export; the Excel format passes them all through.
	 */
	@NotNull
	Collection<LanguageTag> filterExportLanguages(Collection<LanguageTag> languages);
}
