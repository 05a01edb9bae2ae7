package com.calnolio.common.ide.translation;

import com.calnolio.base.collection.map.RMap;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.documentation.IDEDescriptionNode;
import com.calnolio.lisa.doc.embedded.MediaDocumentObject;
import com.calnolio.lisa.doc.html.MediaContent;
import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.lisa.excel.export.ExcelExportTable;
import com.calnolio.lisa.widgets.field.datafield.i18n.LocaleNode;
import com.calnolio.lisa.widgets.table.LNCellFormat;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import ln.base_data.Data;
import ln.base_data.collection.ReadableDataMap;
import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.locale.LanguageTag;
import ln.base_data.text.UnicodeData;
import ln.base_util.StringUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Collects the translatable texts of IDE nodes as a table: one row per {@link TranslationCollector} (texts with the
 * same key share a row), columns for the key (as given by the {@link TranslationFormat}), one column per language and
 * one occurrence column per owning node. Written to Excel by {@link ExportTranslationsAction} and edited in the
 * {@link TranslationExportDialog}.
 */
public class IDETranslationExportObject implements ExcelExportTable {

    /**
     * Language columns hold running text and get the wider width; key and occurrence columns get
     * the narrower one.
     */
    private static final int TEXT_COLUMN_WIDTH = 250;
    private static final int KEY_COLUMN_WIDTH = 150;

    private final TranslationFormat format;

    // sorted by key, so the rows come out in a stable order
    private final Map<TranslationCollector.TranslationElementKey, TranslationCollector> collectors = new TreeMap<>();
    /**
     * Languages seen in the added texts, in the order first met. prepareExport appends those not
     * already placed.
     */
    private final Set<LanguageTag> collectedLanguages = new LinkedHashSet<>();
    /**
     * Largest occurrence count any row has reached. It sets how many occurrence columns
     * prepareExport creates, and it never shrinks.
     */
    private int maxOccurrences;

    // built by prepareExport
    private final List<TranslationCollector> rows = new ArrayList<>();
    private final List<TranslationColumn> columns = new ArrayList<>();
    private final List<LanguageTag> exportLanguages = new ArrayList<>();
    /**
     * Only valid after prepareExport. It equals the number of key and language columns before it.
     */
    private int startingUsageColumnIndex;

    private IDETranslationExportObject(TranslationFormat format) {
        this.format = format;
    }

    /**
     * Creates an export object whose rows are keyed by the texts in the given primary language.
     */
    public static IDETranslationExportObject createLanguageKeyExportObject(@NotNull LanguageTag primaryLanguage) {
        return new IDETranslationExportObject(new LanguageExportSource(primaryLanguage));
    }

    /**
     * Creates an export object whose rows are keyed by element identifier, node type and text type.
     */
    public static IDETranslationExportObject createTextTypeKeyExportObject() {
        return new IDETranslationExportObject(new TranslationExcelFormat());
    }

    /*
     * filling
     */

    public void addName(TranslationInformationHolder holder, TranslationTextType textType, @Nullable UIName name) {
        // A null or NIL name adds nothing, so no row without texts is created.
        if (name != null && !name.isNIL()) {
            addTexts(holder, textType, name.getLocalizedTexts());
        }
    }

    public void addText(TranslationInformationHolder holder, TranslationTextType textType, @Nullable UIText text) {
        if (text != null && !text.isNIL()) {
            addTexts(holder, textType, text.getLocalizedTexts());
        }
    }

    /**
     * Adds the text parts of a description: the key document (chosen by the format) is split into its texts, and
     * each gets the text at the same place in the other languages' documents as its translation.
     */
    public void addMediaDocument(IDEDescriptionNode node, TranslationTextType textType,
                                 Map<LanguageTag, MediaDocument> documents) {
        // The format picks which language's document supplies the keys. Without one, the
        // description adds no row.
        MediaDocument keyDocument = format.getKeyMediaDocument(documents);
        if (keyDocument == null) {
            return;
        }
        String nodeType = IDENodeMetaInfo.getNodeMetaInfo(node).getFormattedNodeTypeName();
        List<MediaContent> keyContents = keyDocument.getContentChildren();
        // The index i is used to find the matching part in every other language's document.
        for (int i = 0; i < keyContents.size(); i++) {
            MediaContent keyContent = keyContents.get(i);
            // embedded objects are not translated
            if (keyContent instanceof MediaDocumentObject || StringUtil.isEmpty(keyContent.getText())) {
                continue;
            }
            // A language whose document has a different part count, or an embedded object at index
            // i, gets no translation for this part.
            Map<LanguageTag, String> translations = new HashMap<>();
            for (Map.Entry<LanguageTag, MediaDocument> entry : documents.entrySet()) {
                List<MediaContent> contents = entry.getValue().getContentChildren();
                // a translated document is a copy of the key document with its texts replaced
                if (contents.size() == keyContents.size() && !(contents.get(i) instanceof MediaDocumentObject)) {
                    translations.put(entry.getKey(), contents.get(i).getText());
                }
            }
            // The same text at the same kind of place in several nodes is merged into one row by
            // its key.
            add(format.createTranslationElementKey(nodeType, textType, keyContent.getText()), node, translations);
        }
    }

    private void addTexts(TranslationInformationHolder holder, TranslationTextType textType,
                          ReadableDataMap<LanguageTag, ? extends UnicodeData> texts) {
        Map<LanguageTag, String> translations = new HashMap<>();
        for (RMap.Entry<LanguageTag, ? extends UnicodeData> entry : texts) {
            translations.put(entry.key(), entry.value().stringValue());
        }
        add(format.createTranslationElementKey(holder, textType, texts), holder, translations);
    }

    private void add(@Nullable TranslationCollector.TranslationElementKey key, TranslationInformationHolder holder,
                     Map<LanguageTag, String> translations) {
        // the format gives no key for texts it does not export
        if (key == null) {
            return;
        }
        // The first text with a key creates its row, and later texts with an equal key merge into
        // it.
        TranslationCollector collector = collectors.computeIfAbsent(key, TranslationCollector::new);
        // Languages of texts the format skips are never recorded, so they get no column.
        collectedLanguages.addAll(translations.keySet());
        // The merge result is taken as the row's occurrence count.
        maxOccurrences = Math.max(maxOccurrences, collector.mergeTranslations(holder, translations));
    }

    /*
     * table
     */

    /**
     * Builds the rows and columns from what was added so far: the format's key columns, one column per language (the
     * element name column first, then the available locales, then any other language found) and one occurrence column
     * per owner of the most used text.
     */
    @Override
    public void prepareExport() {
        // Rebuilt from scratch on every call, so calling it again after more additions is allowed.
        rows.clear();
        rows.addAll(collectors.values());

        Set<LanguageTag> languages = new LinkedHashSet<>();
        // The NIL language is only listed if some text has it, while available locales are always
        // offered to the format.
        if (collectedLanguages.contains(LanguageTag.NIL)) {
            languages.add(LanguageTag.NIL);
        }
        for (LocaleNode localeNode : LocaleNode.AVAILABLE_LOCALE_NODES) {
            languages.add(localeNode.getLanguageTag());
        }
        // A LinkedHashSet keeps a language at its first position, so collected languages that are
        // also locales don't move.
        languages.addAll(collectedLanguages);
        Collection<LanguageTag> filtered = format.filterExportLanguages(languages);

        exportLanguages.clear();
        columns.clear();
        columns.addAll(format.createExportColumns());
        // The loop walks the ordered set, not the filtered collection, so the column order stays
        // as built above.
        for (LanguageTag language : languages) {
            if (filtered.contains(language)) {
                // This list has the same order as the language columns, and the import is given it
                // to read them back.
                exportLanguages.add(language);
                columns.add(new LocaleTranslationColumn(language));
            }
        }
        // Key columns come first, then language columns, then occurrence columns.
        startingUsageColumnIndex = columns.size();
        for (int i = 0; i < maxOccurrences; i++) {
            columns.add(new OccurrenceColumn(i));
        }
    }

    /**
     * Returns the index of the first occurrence column.
     */
    public int getStartingUsageColumnIndex() {
        return startingUsageColumnIndex;
    }

    @Override
    public Data getSheetName() {
        return UIText.DE("\u00dcbersetzungen");
    }

    @Override
    public int getColumnCount() {
        return columns.size();
    }

    @Override
    public int getRowCount() {
        return rows.size();
    }

    @Override
    public int getRowHeight(int row) {
        return 0;
    }

    @Override
    public int getColumnWidth(int column) {
        return columns.get(column) instanceof LocaleTranslationColumn ? TEXT_COLUMN_WIDTH : KEY_COLUMN_WIDTH;
    }

    @Override
    public int getColumnSpanning(int row, int column) {
        return 1;
    }

    @Override
    public int getRowLabelColumnCount() {
        return 0;
    }

    @Override
    public Object getRowLabel(int row, int labelColumn) {
        return null;
    }

    @Override
    public int getColumnLabelRowCount() {
        return 1;
    }

    /**
     * Returns the label the import reads back: the language name for language columns, the displayed label for the
     * others.
     */
    @Override
    public Object getColumnLabel(int labelRow, int column) {
        Object label = columns.get(column).getColumnLabel();
        // Data labels are turned into display strings. Any other label is returned unchanged.
        return label instanceof Data ? DisplayDataFormatContextManager.toDisplayString((Data)label) : label;
    }

    @Override
    public Object getDataItem(int row, int column) {
        return columns.get(column).getDataItem(rows.get(row));
    }

    @Override
    public LNCellFormat getCellFormat(int row, int column) {
        return null;
    }

    /*
     * package protected, for the translation dialog
     */

    List<TranslationCollector> getRows() {
        // These return the live lists that prepareExport rebuilds, and the dialog reads and edits
        // rows through them.
        return rows;
    }

    List<TranslationColumn> getColumns() {
        return columns;
    }

    List<LanguageTag> getExportLanguages() {
        return exportLanguages;
    }

    TranslationFormat getFormat() {
        return format;
    }
}
