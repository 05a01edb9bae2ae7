/*
 * Excel translation format that keys entries by node identifier, node type and text type, and
 * exports those three parts as read-only columns. For import, static helpers look up the German
 * column labels in a header row, using their display strings, and return reader functions bound to
 * the found column indexes that pull each key part from a data row. The media document stored
 * under LanguageTag.NIL serves as the key document.
 */
package com.calnolio.common.ide.translation;

import com.calnolio.common.ide.translation.TranslationCollector.TranslationElementKey;
import com.calnolio.lisa.doc.html.MediaDocument;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import ln.base_data.collection.ReadableDataMap;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.locale.LanguageTag;
import ln.base_data.text.UnicodeData;
import ln.base_util.Util;

import calnolio.service.excel.ExcelCell;
import calnolio.service.excel.ExcelRow;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class TranslationExcelFormat implements TranslationFormat {

	@Nullable
	@Override
	public TranslationElementKey createTranslationElementKey(TranslationInformationHolder holder, TranslationTextType textType, ReadableDataMap<LanguageTag, ? extends UnicodeData> translations) {
		// The translations map plays no part in the key, and this never returns null despite the
		// annotation.
		return new TranslationKey(holder.getIdentifier(), holder.getNodeType(), textType);
	}

	@NotNull
	@Override
	public TranslationElementKey createTranslationElementKey(String nodeType, TranslationTextType textType, String identifier) {
		return new TranslationKey(identifier, nodeType, textType);
	}

	@Nullable
	@Override
	public MediaDocument getKeyMediaDocument(Map<LanguageTag, MediaDocument> mediaDocuments) {
		// Null when no document is stored under the NIL tag.
		return mediaDocuments.get(LanguageTag.NIL);
	}

	@NotNull
	@Override
	public List<TranslationColumn> createExportColumns() {
		// Column order is identifier, type, text type; Arrays.asList returns a fixed-size list.
		return Arrays.asList(
				new IdentifierColumn(),
				new TypeColumn(),
				new TextTypeColumn()
		);
	}

	@NotNull
	@Override
	public Collection<LanguageTag> filterExportLanguages(Collection<LanguageTag> languages) {
		// all given languages are exported unfiltered
		return languages;
	}


	/*
	 * utilities
	 */

	static boolean hasAllColumns(ExcelRow row) {
		// A header matches only when its text equals the label's display string in the current
		// formatting context, the same labels the export columns carry.
		var indexIdentifier = findColumnIndex(row, DisplayDataFormatContextManager.toDisplayString(IdentifierColumn.label2));
		var indexType = findColumnIndex(row, DisplayDataFormatContextManager.toDisplayString(TypeColumn.label3));
		var indexTextType = findColumnIndex(row, DisplayDataFormatContextManager.toDisplayString(TextTypeColumn.label4));
		// A missing column gives -1, so any one absent header makes this false.
		return indexIdentifier >= 0 && indexType >= 0 && indexTextType >= 0;
	}

	static Function<ExcelRow, String> createIdentifierReader(ExcelRow headerRow) {
		var columnIndex = findColumnIndex(headerRow, DisplayDataFormatContextManager.toDisplayString(IdentifierColumn.label2));
		// The column index is resolved once from the header and reused for every row the function
		// reads.
		return row -> row.getOrCreateCell(columnIndex).getStringValue();
	}

	static Function<ExcelRow, String> createTypeReader(ExcelRow headerRow) {
		var columnIndex = findColumnIndex(headerRow, DisplayDataFormatContextManager.toDisplayString(TypeColumn.label3));
		return row -> row.getOrCreateCell(columnIndex).getStringValue();
	}

	static Function<ExcelRow, TranslationTextType> createTextTypeReader(ExcelRow headerRow) {
		var columnIndex = findColumnIndex(headerRow, DisplayDataFormatContextManager.toDisplayString(TextTypeColumn.label4));
		return row -> parseTextType(row.getOrCreateCell(columnIndex).getStringValue());
	}

	private static TranslationTextType parseTextType(String text) {
		for (var textType : TranslationTextType.values()) {
			// Matching uses the text type's toString, the same string TextTypeColumn writes on
			// export.
			if (Util.equals(textType.toString(), text)) {
				return textType;
			}
		}
		// Unknown, empty or misspelled text falls back to TEXT rather than failing.
		return TranslationTextType.TEXT;
	}

	private static int findColumnIndex(ExcelRow headerRow, String label) {
		// The first matching header cell wins; later duplicates are ignored.
		for (ExcelCell cell : headerRow) {
			if (Util.equals(cell.getStringValue(), label)) {
				return cell.getColumnIndex();
			}
		}
		return -1;
	}


	/*
	 * inner classes
	 */

	static class TranslationKey implements TranslationElementKey {

		private final String identifier;
		private final String nodeType;
		private final TranslationTextType textType;

		public TranslationKey(@NotNull String identifier, @NotNull String nodeType, @NotNull TranslationTextType textType) {
			this.identifier = identifier;
			this.nodeType = nodeType;
			this.textType = textType;
		}

		/*
		 * object
		 */

		@Override
		public boolean equals(Object object) {
			if (this == object) {
				return true;
			}
			if (object == null || getClass() != object.getClass()) {
				return false;
			}
			TranslationKey that = (TranslationKey) object;
			// Equality covers all three parts, matching the fields hashCode combines.
			if (!this.identifier.equals(that.identifier)) {
				return false;
			}
			if (!this.nodeType.equals(that.nodeType)) {
				return false;
			}
			return this.textType.equals(that.textType);
		}

		@Override
		public int hashCode() {
			// Standard 31-based combination, e.g. part hashes 1, 2 and 3 give 31 * (31 * 1 + 2) +
			// 3 = 1026.
			return 31 * (31 * this.identifier.hashCode() + this.nodeType.hashCode()) + this.textType.hashCode();
		}

		/*
		 * comparable
		 */

		@Override
		public int compareTo(Object object) {
			// Comparing with another key type throws ClassCastException; order is identifier, then
			// node type, then text type.
			TranslationKey that = (TranslationKey) object;
			int c1 = this.identifier.compareTo(that.identifier);
			if (c1 != 0) {
				return c1;
			}
			int c2 = this.nodeType.compareTo(that.nodeType);
			if (c2 != 0) {
				return c2;
			}
			// Enum comparison follows declaration order of the text types.
			return this.textType.compareTo(that.textType);
		}

		/*
		 * getters, setters
		 */

		String getIdentifier() {
			return this.identifier;
		}

		String getNodeType() {
			return this.nodeType;
		}

		TranslationTextType getTextType() {
			return this.textType;
		}
	}

	/**
	 * Base for the export columns: cells are read-only, writes throw, and values come from the
	 * collector's key.
	 */
	private abstract static class AbstractExportColumn implements TranslationColumn {

		private final UIText label;

		public AbstractExportColumn(@NotNull UIText label) {
			this.label = label;
		}

		@Override
		public final boolean isEditable() {
			return false;
		}

		@Override
		public final boolean setDataItem(TranslationCollector collector, @Nullable Object value) {
			throw new UnsupportedOperationException("not meant to be called");
		}

		@Override
		public final Object getDataItem(TranslationCollector collector) {
			// The cast requires collectors keyed by this format's TranslationKey.
			return doGetDataItem((TranslationKey) collector.getKey());
		}

		@Override
		public final Object getColumnLabel() {
			// Returns the UIText itself, while OccurrenceColumn returns a display string.
			return this.label;
		}

		protected abstract String doGetDataItem(TranslationKey key);
	}

	private static class IdentifierColumn extends AbstractExportColumn {

		/**
		 * Also used by the header lookup, so changing it changes both the export header and import
		 * matching.
		 */
		private final static UIText label2 = UIText.DE("Bezeichner");

		public IdentifierColumn() {
			super(label2);
		}

		@Override
		protected String doGetDataItem(TranslationKey key) {
			return key.getIdentifier();
		}
	}

	private static class TypeColumn extends AbstractExportColumn {

		private final static UIText label3 = UIText.DE("Typ");

		public TypeColumn() {
			super(label3);
		}

		@Override
		protected String doGetDataItem(TranslationKey key) {
			return key.getNodeType();
		}
	}

	private static class TextTypeColumn extends AbstractExportColumn {

		private final static UIText label4 = UIText.DE("Texttyp");

		public TextTypeColumn() {
			super(label4);
		}

		@Override
		protected String doGetDataItem(TranslationKey key) {
			// Written as toString so parseTextType can map it back on import.
			return key.getTextType().toString();
		}
	}
}
