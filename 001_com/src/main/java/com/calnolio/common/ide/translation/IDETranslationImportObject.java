/*
 * Collects imported translations and applies them to IDE nodes as property-change actions; the
 * translations come either from the first sheet of a spreadsheet or from translation collectors
 * already in memory. During construction, a private TranslationSource fills the shared
 * translations map, keyed by translation element keys. The translate and getTranslated methods
 * then build keys with the same TranslationFormat, look them up, and merge the texts they find
 * with the node's existing localized texts. Every change is appended to one CompoundAction, and
 * importCounts records changed or added texts per language. Run the translate calls first, then
 * read getCompoundAction and buildSummaryDocument, because the counts only grow during lookups.
 */
package com.calnolio.common.ide.translation;

import com.calnolio.base.collection.map.RMap;
import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.action.CompoundAction;
import com.calnolio.common.ide.action.IDEAction;
import com.calnolio.common.ide.action.PropertyChangeAction;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.util.PropertyData;
import com.calnolio.lisa.doc.editor.PhraseTokenizer;
import com.calnolio.lisa.doc.embedded.MediaDocumentObject;
import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.lisa.doc.html.TableBlock;
import com.calnolio.lisa.doc.html.TableDataBlock;
import com.calnolio.lisa.doc.html.TableRowBlock;
import com.calnolio.lisa.doc.html.translation.MediaDocumentTranslater;
import com.calnolio.lisa.doc.html.translation.MediaDocumentTranslationException;
import com.calnolio.lisa.doc.html.translation.MediaDocumentTranslationSupport;
import com.calnolio.lisa.doc.html.translation.TranslationResult;
import com.calnolio.lisa.widgets.dialogs.LNExceptionDialogCreator;
import com.calnolio.lisa.widgets.field.datafield.i18n.LocaleNode;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import ln.base_data.Data;
import ln.base_data.collection.ReadableDataMap;
import ln.base_data.exception.LNException;
import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;
import ln.base_data.i18n.UIUnicodeBuilder;
import ln.base_data.locale.LanguageTag;
import ln.base_data.text.UnicodeData;
import ln.base_util.StringUtil;

import calnolio.plaf.jre.service.excel.JREExcelUtil;
import calnolio.service.excel.ExcelCell;
import calnolio.service.excel.ExcelException;
import calnolio.service.excel.ExcelHandler;
import calnolio.service.excel.ExcelRow;
import calnolio.service.excel.ExcelSheet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * State accumulates across calls: every translate call adds actions and raises counts, so one
 * instance serves one import run.
 */
public class IDETranslationImportObject {

    @FunctionalInterface
    public interface RowUpdater<T> {

        T createTranslatedRowObject(IDETranslationImportObject translations, T row);
    }

    /**
     * Filled only by the source during construction; each value maps a language to its imported
     * string. An empty string drops that language from a merged text, because the collectors skip
     * empty texts.
     */
    private final Map<TranslationCollector.TranslationElementKey, Map<LanguageTag, String>> translations = new HashMap<>();

    /**
     * Every property change and custom action is gathered here in call order and handed out as one
     * action by getCompoundAction.
     */
    private final CompoundAction compoundAction = new CompoundAction();

    /**
     * Per language, the number of texts changed or added by a merge, plus every media-document
     * string found in the import, even if it is unchanged.
     */
    private final Map<LanguageTag, Integer> importCounts = new HashMap<>();

    /**
     * Languages the source supplies; for a spreadsheet, these are the header cells recognised as
     * languages, in column order.
     */
    private final Collection<LanguageTag> importedLanguages;

    private final IDEContext context;

    /**
     * Builds the lookup keys; the source's keys and the lookup keys come from this same format,
     * otherwise no lookup would match.
     */
    private final TranslationFormat keyCreator;




    /**
     * The source fills the translations map last, writing the field directly, so the object is
     * complete when the constructor returns.
     */
    private IDETranslationImportObject(IDEContext context, TranslationSource source) {
        this.context = context;
        this.keyCreator = source.getTranslationElementKeyCreator();
        this.importedLanguages = source.getImportedLanguages();
        source.fillImportObject(this);
    }


    /**
     * Picks the layout from header row 0. The full format has identifier, type and text-type
     * columns; the language-export layout keeps the key text in column A. Any other header raises
     * an ExcelException whose message asks for the primary language in cell A1.
     */
    public static IDETranslationImportObject createFromExcelFile(
            IDEContext context, File file) throws ExcelException {

        ExcelSheet sheet = ExcelHandler.get().createWorkbook(
                JREExcelUtil.getFileURI(file)).getSheet(0);
        ExcelRow headerRow = sheet.getOrCreateRow(0);

        Function<ExcelRow, String> keyFunction;
        Function<ExcelRow, String> contextFunction;
        Function<ExcelRow, TranslationTextType> typeFunction;
        TranslationFormat translationFormat;

        // The full format is checked first, so a header that fits both layouts is read as the full
        // format.
        if (TranslationExcelFormat.hasAllColumns(headerRow)) {
            keyFunction = TranslationExcelFormat.createIdentifierReader(headerRow);
            contextFunction = TranslationExcelFormat.createTypeReader(headerRow);
            typeFunction = TranslationExcelFormat.createTextTypeReader(headerRow);
            translationFormat = new TranslationExcelFormat();

        } else if (LanguageExportSource.isLanguageRow(headerRow)) {
            // The key is the text of column A; with no context or type readers, ExcelSheetSource
            // uses a null context and the TEXT type.
            keyFunction = row -> row.getOrCreateCell(0).getStringValue();
            contextFunction = null;
            typeFunction = null;
            translationFormat = LanguageExportSource.fromRow(headerRow);

        } else {
            throw new ExcelException((Data) UIText.DE("""
                Die Datei kann nicht importiert werden. \
                Geben Sie die Primärsprache in Zelle A1 an!"""));
        }

        return new IDETranslationImportObject(context, new ExcelSheetSource(
                sheet, translationFormat, keyFunction, contextFunction, typeFunction));
    }

    /**
     * Builds from collectors already in memory; each collector's own key is used unchanged, and
     * languages a collector lacks become empty strings.
     */
    public static IDETranslationImportObject createFromTextRowObject(
            IDEContext context, List<TranslationCollector> list, Collection<LanguageTag> collection,
            TranslationFormat translationElementKeyCreator) {

        return new IDETranslationImportObject(context,
                new TextRowSource(list, collection, translationElementKeyCreator));
    }





    /**
     * Adds an action only when the merged text differs from the current one, so nodes without an
     * imported entry add nothing. The lookup still updates the counts.
     */
    public void translateText(
            TranslatableIDENode node, TranslationTextType textType, UIText text, String propertyName) {

        UIText translatedText = this.getTranslatedText(node, textType, text);
        if (!translatedText.equals(text)) {
            PropertyChangeAction action = new PropertyChangeAction(
                    this.context, node, propertyName, translatedText);
            this.compoundAction.addAction(action);
        }
    }


    /**
     * Same flow as translateText, but builds a UIName through the name collector.
     */
    public void translateName(
            TranslatableIDENode node, TranslationTextType textType, UIName name, String propertyName) {

        UIName translatedName = this.getTranslatedName(node, textType, name);
        if (!translatedName.equals(name)) {
            PropertyChangeAction action = new PropertyChangeAction(
                    this.context, node, propertyName, translatedName);
            this.compoundAction.addAction(action);
        }
    }

    /**
     * Uses ArrayList as the container for the new list.
     */
    public <T> void translateList(TranslatableIDENode node, String propertyName, RowUpdater<T> updater) {
        this.translateList(node, propertyName, updater, ArrayList::new);
    }

    /**
     * Reads the property's current list through the edit controller's operation and maps each row
     * through the updater in order. It always adds one change for the whole new list, even when no
     * row changed. The cast is unchecked, so the property has to hold a List<T>.
     */
    public <T> void translateList(
            TranslatableIDENode node, String propertyName, RowUpdater<T> updater, Supplier<? extends List<T>> newList) {

        List<T> rowObjects = (List<T>) IDENodeEditController.getPropertyChangeOperation(propertyName)
                .getValue(this.context, node);
        List<T> newRowObjects = newList.get();
        for (T row : rowObjects) {
            T newRow = updater.createTranslatedRowObject(this, row);
            newRowObjects.add(newRow);
        }

        PropertyChangeAction action = new PropertyChangeAction(
                this.context, node, propertyName, newRowObjects);
        this.compoundAction.addAction(action);
    }





    /**
     * The key is built from the holder, the text type and all localized texts of the name. If the
     * key is null or was not imported, the same instance is returned, and translateName's equals
     * check then treats the name as unchanged.
     */
    public UIName getTranslatedName(
            TranslationInformationHolder translationInfo, TranslationTextType textType, UIName name) {

        TranslationCollector.TranslationElementKey key = this.keyCreator.createTranslationElementKey(
                translationInfo, textType, name.getLocalizedTexts());
        if (key != null && this.translations.containsKey(key)) {
            return this.buildTranslatedName(name, this.translations.get(key));
        }
        return name;
    }


    /**
     * Same lookup as getTranslatedName, but builds a UIText.
     */
    public UIText getTranslatedText(
            TranslationInformationHolder translationInfo, TranslationTextType textType, UIText text) {

        TranslationCollector.TranslationElementKey key = this.keyCreator.createTranslationElementKey(
                translationInfo, textType, text.getLocalizedTexts());
        if (key != null && this.translations.containsKey(key)) {
            return this.buildTranslatedText(text, this.translations.get(key));
        }
        return text;
    }


    /**
     * The format picks a key document from the templates; if there is none, the templates come
     * back unchanged. Otherwise each imported language gets a translated copy of the key document,
     * and its entry is replaced or added only when the translation state is not NONE. A failure
     * for one language is shown in an error dialog, and the loop goes on with the next language,
     * which keeps its template.
     */
    public @NotNull Map<LanguageTag, MediaDocument> getTranslatedMediaDocuments(
            TranslatableIDENode node, TranslationTextType textType, Map<LanguageTag, MediaDocument> templates) {

        MediaDocument mediaDocument = this.keyCreator.getKeyMediaDocument(templates);

        try {
            if (mediaDocument == null) {
                return templates;
            }

        } catch (MediaDocumentTranslationException ex) {
            throw unwrapTranslationException(ex);
        }

        // A new map, so the caller's template map is not modified, and every language not
        // translated keeps its template document.
        Map<LanguageTag, MediaDocument> documentMap = new HashMap<>(templates);
        for (LanguageTag languageTag : this.importedLanguages) {
            try {
                // work on a copy of the key document
                MediaDocument document = PropertyData.toMediaDocument(PropertyData.toBinary(mediaDocument));
                // The support takes embedded objects from the key document itself, not from the
                // copy being translated.
                MediaTranslationSupport ts = this.new MediaTranslationSupport(mediaDocument, node, textType);
                MediaDocumentTranslater.TranslationState state =
                        MediaDocumentTranslater.translate(document, ts, languageTag);
                try {
                    if (state != MediaDocumentTranslater.TranslationState.NONE) {
                        documentMap.put(languageTag, document);
                    }
                } catch (MediaDocumentTranslationException ex) {
                    throw unwrapTranslationException(ex);
                }

            } catch (MediaDocumentTranslationException ex) {
                LNExceptionDialogCreator.newDialog(this.context)
                        .withTitle((Data) UIText.DE("Übersetzungen importieren"))
                        .withMessage(LNException.getMessageDataFrom(ex))
                        .withThrowable(ex)
                        .show();
            }
        }

        return documentMap;
    }


    /**
     * For changes the translate methods cannot express; the action joins the same compound action
     * after the actions added so far.
     */
    public void addCustomizedTranslateAction(IDEAction action) {
        this.compoundAction.addAction(action);
    }


    IDEAction getCompoundAction() {
        return this.compoundAction;
    }



    // Builds a table with the number of imported translations per language.
    MediaDocument buildSummaryDocument() {

        // A two-column table: the language's locale name, then a sentence with its count.
        MediaDocument document = new MediaDocument();
        TableBlock table = new TableBlock((byte) 2);
        document.addBlock(table);

        for (LanguageTag language : this.importedLanguages) {

            // A language with no counted translation shows zero.
            int countImported = this.importCounts.getOrDefault(language, 0);

            UIText text;
            TableRowBlock row = new TableRowBlock();
            table.addTableRow(row);

            // Chooses the sentence by count; for example, a count of 3 goes to the third form with
            // %1 set to 3.
            if (countImported == 0) {
                text = UIText.DE("Es wurden <c_strong>keine</c_strong> Übersetzungen importiert.");
            } else if (countImported == 1) {
                text = UIText.DE("Es wurde <c_strong>eine</c_strong> Übersetzung importiert.");
            } else {
                text = (UIText) UIText.textDE("Es wurden <c_strong>%1</c_strong> Übersetzungen importiert.")
                        .param("%1", countImported)
                        .build();
            }

            PhraseTokenizer pt = new PhraseTokenizer((Data) text);
            row.addTableDataBlock(new TableDataBlock(LocaleNode.findLocaleNodeFor(language).toString()));
            row.addTableDataBlock(new TableDataBlock(pt.createParagraphBlock("p_cell_paragraph")));
        }

        // With no imported languages the loop adds no rows, so one row with a single cell reports
        // that nothing was imported.
        if (table.getChildCount() == 0) {
            TableRowBlock row = new TableRowBlock();
            table.addTableRow(row);

            UIText text = UIText.DE("Es wurden <c_strong>keine</c_strong> Übersetzungen importiert.");
            PhraseTokenizer pt = new PhraseTokenizer((Data) text);
            row.addTableDataBlock(new TableDataBlock(pt.createParagraphBlock("p_cell_paragraph")));
        }

        return document;
    }



    /**
     * Merges the name's texts with the imported ones; if no non-empty text remains, the collector
     * returns UIName.NIL.
     */
    private UIName buildTranslatedName(
            UIName originalName, Map<LanguageTag, String> translations) {

        NameCollector nameCollector = new NameCollector();
        this.fillTranslations(nameCollector, originalName.getLocalizedTexts(), translations);
        return nameCollector.buildName();
    }


    /**
     * Merges the text's localized texts with the imported ones; if no non-empty text remains, the
     * collector returns UIText.NIL.
     */
    private UIText buildTranslatedText(
            UIText originalText, Map<LanguageTag, String> translations) {

        TextCollector textCollector = new TextCollector();
        this.fillTranslations(textCollector, originalText.getLocalizedTexts(), translations);
        return textCollector.buildText();
    }



    // Merges the original texts with the imported ones and counts every changed or added language.
    private void fillTranslations(
            TranslationSink sink, ReadableDataMap<LanguageTag, ? extends UnicodeData> originalTexts,
            Map<LanguageTag, String> translations) {

        // Original languages come first, in their own order. Example: original {de: Haus, en:
        // house}, imported {de: Haus, en: home, fr: maison} with languages [de, en, fr]. The sink
        // gets de Haus without a count, then en home, which counts en; fr maison is added by the
        // second loop and counts fr.
        for (RMap.Entry<LanguageTag, ? extends UnicodeData> entry : originalTexts) {

            LanguageTag language = entry.key();
            if (translations.containsKey(language)) {

                String newTranslation = translations.get(language);
                sink.add(language, newTranslation);
                if (!entry.value().stringValue().equals(newTranslation)) {
                    this.countTranslation(language);
                }

            } else {
                sink.add(language, entry.value().stringValue());
            }
        }

        // Imported languages missing from the original are appended after the original ones.
        for (LanguageTag language : this.importedLanguages) {
            if (!originalTexts.containsKey(language)) {
                sink.add(language, translations.get(language));
                this.countTranslation(language);
            }
        }
    }



    /**
     * A language not counted yet starts from zero.
     */
    private void countTranslation(LanguageTag language) {
        this.importCounts.put(language,
                this.importCounts.getOrDefault(language, 0) + 1);
    }


    /**
     * Returns the given exception unchanged; the callers throw its result.
     */
    private static MediaDocumentTranslationException unwrapTranslationException(
            MediaDocumentTranslationException translationException) {

        return translationException;
    }





    /**
     * Receives language and text pairs one by one; each implementation decides which result type
     * it builds.
     */
    private interface TranslationSink {

        void add(LanguageTag language, String text);
    }


    /**
     * Chains the texts into one builder: the first non-empty text starts it through UIText.text,
     * and each later one is appended. Empty texts are skipped.
     */
    private static class TextCollector implements TranslationSink {

        UIUnicodeBuilder.TextPart textPart = null;

        @Override
        public void add(LanguageTag language, String text) {
            if (!StringUtil.isEmpty(text)) {
                if (this.textPart == null) {
                    this.textPart = UIText.text(language, text);
                } else {
                    this.textPart = this.textPart.text(language, text);
                }
            }
        }


        /**
         * UIText.NIL when no non-empty text was added.
         */
        private UIText buildText() {
            return (this.textPart == null ? UIText.NIL : (UIText) this.textPart.build());
        }
    }



    /**
     * Same chaining as TextCollector, but started with UIName.name so that the build yields a
     * UIName.
     */
    private static class NameCollector implements TranslationSink {

        UIUnicodeBuilder.TextPart textPart = null;

        @Override
        public void add(LanguageTag language, String text) {
            if (!StringUtil.isEmpty(text)) {
                if (this.textPart == null) {
                    this.textPart = UIName.name(language, text);
                } else {
                    this.textPart = this.textPart.text(language, text);
                }
            }
        }


        /**
         * UIName.NIL when no non-empty text was added.
         */
        private UIName buildName() {
            return (this.textPart == null ? UIName.NIL : (UIName) this.textPart.build());
        }
    }





    /**
     * The import object's constructor calls getTranslationElementKeyCreator, then
     * getImportedLanguages, then fillImportObject.
     */
    private interface TranslationSource {

        TranslationFormat getTranslationElementKeyCreator();

        void fillImportObject(IDETranslationImportObject importObject);

        Collection<LanguageTag> getImportedLanguages();
    }



    /**
     * Reads one sheet whose row 0 is the header; the language columns are found once, when the
     * source is created.
     */
    private static class ExcelSheetSource implements TranslationSource {

        private final ExcelSheet sheet;

        private final TranslationFormat keyCreator;

        @NotNull
        private final Function<ExcelRow, String> keyFunction;

        @Nullable
        private final Function<ExcelRow, String> contextFunction;

        @Nullable
        private final Function<ExcelRow, TranslationTextType> typeFunction;

        private final List<LanguageColumn> languageColumns;




        /**
         * Language columns are read from the header here, before any data row is read.
         */
        public ExcelSheetSource(
                ExcelSheet sheet, TranslationFormat keyCreator,
                @NotNull Function<ExcelRow, String> keyFunction,
                @Nullable Function<ExcelRow, String> contextFunction,
                @Nullable Function<ExcelRow, TranslationTextType> typeFunction) {

            this.sheet = sheet;
            this.keyCreator = keyCreator;
            this.contextFunction = contextFunction;
            this.typeFunction = typeFunction;
            this.keyFunction = keyFunction;
            this.languageColumns = this.readLanguageColumns(this.sheet);
        }




        /**
         * Skips rows whose key is empty. Every other row maps each language column to its cell
         * text, which may be empty; the LinkedHashMap keeps column order. A later row with the
         * same key replaces an earlier one.
         */
        @Override
        public void fillImportObject(IDETranslationImportObject importObject) {

            // row 0 is the header row
            for (int rowIndex = 1; rowIndex < this.sheet.getRowCount(); rowIndex++) {

                ExcelRow row = this.sheet.getOrCreateRow(rowIndex);
                String key = this.keyFunction.apply(row);
                if (!StringUtil.isEmpty(key)) {

                    Map<LanguageTag, String> txMap = new LinkedHashMap<>();
                    this.languageColumns.forEach(column ->
                            txMap.put(column.language, row.getOrCreateCell(column.columnIndex).getStringValue()));

                    // Without a type column the context is null, and without a text-type column
                    // every entry is TEXT.
                    String context = (this.contextFunction == null) ? null : this.contextFunction.apply(row);
                    TranslationTextType type = (this.typeFunction == null) ? TranslationTextType.TEXT :
                            this.typeFunction.apply(row);

                    TranslationCollector.TranslationElementKey txKey =
                            this.keyCreator.createTranslationElementKey(context, type, key);
                    importObject.translations.put(txKey, txMap);
                }
            }
        }





        @Override
        public Collection<LanguageTag> getImportedLanguages() {
            // The language list in header column order.
            return this.languageColumns.stream()
                    .map(languageColumn -> languageColumn.language)
                    .collect(Collectors.toList());
        }


        @Override
        public TranslationFormat getTranslationElementKeyCreator() {
            return this.keyCreator;
        }



        /**
         * Walks the header cells; each cell whose text IDETranslationUtil.getLanguage turns into a
         * language becomes a language column, and every other cell is ignored.
         */
        private List<LanguageColumn> readLanguageColumns(ExcelSheet sheet) {

            List<LanguageColumn> languageColumns = new ArrayList<>();
            ExcelRow firstRow = sheet.getOrCreateRow(0);
            for (ExcelCell cell : firstRow) {
                LanguageTag language = IDETranslationUtil.getLanguage(cell.getStringValue());
                if (language != null) {
                    languageColumns.add(new LanguageColumn(language, cell.getColumnIndex()));
                }
            }

            return languageColumns;
        }
    }



    /**
     * Pairs a language with the index of its column, counted from zero like column A in the key
     * reader.
     */
    private static class LanguageColumn {

        private final LanguageTag language;
        private final int columnIndex;

        private LanguageColumn(LanguageTag language, int columnIndex) {
            this.language = language;
            this.columnIndex = columnIndex;
        }
    }



    /**
     * Turns collectors already in memory into import entries with the given languages and key
     * format.
     */
    private static class TextRowSource implements TranslationSource {

        private final List<TranslationCollector> rows;
        private final TranslationFormat keyCreator;
        private final Collection<LanguageTag> languages;



        public TextRowSource(
                List<TranslationCollector> rows, Collection<LanguageTag> languages,
                TranslationFormat keyCreator) {

            this.rows = rows;
            this.languages = languages;
            this.keyCreator = keyCreator;
        }

        @Override
        public void fillImportObject(IDETranslationImportObject importObject) {

            // Every collector becomes one entry; a language the collector lacks gets an empty
            // string, which the text collectors then leave out of the merged text.
            for (TranslationCollector row : this.rows) {

                Map<LanguageTag, String> txMap = new HashMap<>();
                for (LanguageTag language : this.languages) {
                    txMap.put(language, row.getTranslations().getOrDefault(language, ""));
                }
                importObject.translations.put(row.getKey(), txMap);
            }
        }

        @Override
        public Collection<LanguageTag> getImportedLanguages() {
            // Returns the collection it was given, not a copy.
            return this.languages;
        }

        @Override
        public TranslationFormat getTranslationElementKeyCreator() {
            return this.keyCreator;
        }
    }




    /**
     * An inner class, so it reads the outer translations and keyCreator and raises the outer
     * counts. It builds keys from the node's formatted type name as context, the text type and the
     * original string.
     */
    private class MediaTranslationSupport implements MediaDocumentTranslationSupport<LanguageTag> {

        private final MediaDocument document;
        private final TranslationTextType textType;
        private final String nodeTypeName;




        public MediaTranslationSupport(
                MediaDocument document, TranslatableIDENode node, TranslationTextType textType) {

            this.document = document;
            this.textType = textType;
            this.nodeTypeName =
                    IDENodeMetaInfo.getNodeMetaInfo(node).getFormattedNodeTypeName();
        }


        /**
         * Embedded objects are not translated: the object with the same ID in the key document is
         * returned whatever the language.
         */
        @Override
        public TranslationResult<MediaDocumentObject> getTranslatedMediaDocumentObject(
                int linkNumber, LanguageTag language) {

            return TranslationResult.foundTranslation(
                    this.findObjectById(linkNumber));
        }


        /**
         * An empty origin gives EMPTY_STRING. Otherwise, if the import has the language for this
         * key, the translation is counted and returned on every hit; if not, the origin comes back
         * marked as having no translation.
         */
        @Override
        public TranslationResult<String> getTranslation(@Nullable String origin, LanguageTag language) {

            try {
                if (StringUtil.isEmpty(origin)) {
                    return TranslationResult.EMPTY_STRING;
                }

            } catch (IllegalStateException ex) {
                throw unwrapIllegalState(ex);
            }

            TranslationCollector.TranslationElementKey key = keyCreator.createTranslationElementKey(
                    this.nodeTypeName, this.textType, origin);

            Map<LanguageTag, String> txMap = translations.get(key);

            try {
                if (txMap != null && txMap.containsKey(language)) {
                    countTranslation(language);
                    return TranslationResult.foundTranslation(txMap.get(language));
                }

            } catch (IllegalStateException ex) {
                throw unwrapIllegalState(ex);
            }

            return TranslationResult.noTranslation(origin);
        }





        /**
         * Linear search over the key document's objects; if no object has the link number, it
         * throws an IllegalStateException.
         */
        private MediaDocumentObject findObjectById(int linkNumber) {

            Iterator<MediaDocumentObject> objectIterator = this.document.objectIterator();
            while (objectIterator.hasNext()) {
                MediaDocumentObject object = objectIterator.next();

                try {
                    if (object.getObjectID() == linkNumber) {
                        return object;
                    }

                } catch (IllegalStateException ex) {
                    throw unwrapIllegalState(ex);
                }
            }

            throw new IllegalStateException("No object found for id " + linkNumber);
        }




        /**
         * Returns the given exception unchanged for the caller to throw.
         */
        private static IllegalStateException unwrapIllegalState(IllegalStateException ex) {
            return ex;
        }
    }
}
