/*
 * Holds a node's captions and HTML description documents per language, together with a
 * multilingual flag and a list of selected languages. The editor reaches this state through the
 * nested change operations that initEditControllerProperties registers, and each of them writes
 * directly into the node's maps and list. The import constructor loads the same four property keys
 * that fillInAdditionalProperties writes back, so saving and reloading keep the flag, the
 * languages, the captions and the descriptions. Translation export reads both maps, while
 * translation import only queues property-change actions for the editor to run.
 */
package com.calnolio.common.ide.nodes.documentation;

import com.calnolio.base.collection.JdkCollectionBridge;
import com.calnolio.base.collection.list.IList;
import com.calnolio.base.collection.list.WList;
import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.action.PropertyChangeAction;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.AbstractPropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.sections.IDEDescriptionTab;
import com.calnolio.common.ide.sections.IDEMultilingualDescriptionTab;
import com.calnolio.common.ide.translation.IDETranslationExportObject;
import com.calnolio.common.ide.translation.IDETranslationImportObject;
import com.calnolio.common.ide.translation.TranslatableIDENode;
import com.calnolio.common.ide.translation.TranslationTextType;
import com.calnolio.common.ide.util.PropertyData;
import com.calnolio.common.ide.validation.ValidationResult;
import com.calnolio.lisa.datawrapper.utils.PropertyMapDataUtil;
import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.lisa.widgets.field.datafield.i18n.LocaleNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import ln.base_data.Data;
import ln.base_data.collection.ReadableDataList;
import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIUnicodeBuilder;
import ln.base_data.locale.LanguageTag;
import ln.base_data.other.Bool;
import ln.base_data.text.Name;
import ln.base_util.Util;
import ln.modeling.node.NodeID;

import org.jetbrains.annotations.NotNull;

/**
 * Stores information for html-Documents and their titles. The document may support multi-languale descriptions. For this,
 * for every language on the system there is a separate html-document containing the data. Those information regarding multi-languages
 * is stored inside the descriptions map.
 */
public class IDEDescriptionNode
extends AbstractIDENode implements TranslatableIDENode {

    /**
     * These names serve both persistence and editing. The two prefixes are keys for whole maps in
     * the property data, and createDescriptionKey or createCaptionKey append a tag to a prefix to
     * form one editable property per language.
     */
    public static final String PROPERTY_IS_MULTILINGUAL        = "propertyIsMultiLingual";
    public static final String PROPERTY_SELECTED_LANGUAGES     = "propertySelectedLanguage";
    public static final String PROPERTY_DESCRIPTION_PREFIX     = "propertyMultilingualDescription_";
    public static final String PROPERTY_CAPTION_PREFIX         = "propertyMultilingualCaption_";

    /**
     * key: language code, e.g. de_DE, value: associated value of this node for the language.
     */
    private final Map<LanguageTag, Name> captions;

    /**
     * key: Language code, e.g. en_GB, value: associated html document for this language.
     */
    private final Map<LanguageTag, MediaDocument> descriptions;

    /** The languages to display a value for in the table. */
    private final List<LanguageTag> selectedLanguages;

    /**
     * A new node starts at Bool.FALSE. MultilingualChangeOperation replaces the value, and
     * switching it to false also empties the selected languages.
     */
    private Bool multilingual;

    /**
     * The node starts with no captions or descriptions, so getDescription returns null until some
     * document is stored.
     */
    public IDEDescriptionNode(IDEContext context, NewNodeConfigurationContainer nodeConfiguration) {
        super(context, nodeConfiguration);
        descriptions = new HashMap<>();
        captions = new HashMap<>();
        selectedLanguages = new ArrayList<>();
        multilingual = Bool.FALSE;
    }

    /**
     * @param importHandler
     *   the import handler
     * @param _propertyData
     *   initial property data
     */
    public IDEDescriptionNode(ImportHandler importHandler, Map<String, Data> _propertyData) {
        super(importHandler, _propertyData);
        this.descriptions   = new HashMap<>();
        this.captions       = new HashMap<>();
        // If the stored data has no flag, the node is not multilingual.
        multilingual        = PropertyData.getOrDefault(Bool.TYPE, _propertyData, PROPERTY_IS_MULTILINGUAL, Bool.FALSE);
        selectedLanguages   = new ArrayList<>();
        // distinct() keeps each tag once, even if the stored list repeats it, so buildUIName
        // visits each language only once.
        PropertyData.<LanguageTag>getReadableDataList(_propertyData, PROPERTY_SELECTED_LANGUAGES).distinct().forEach(selectedLanguages::add);
        // Captions are read from the one map stored under the caption prefix key, which
        // fillInAdditionalProperties also writes.
        captions.putAll(PropertyMapDataUtil.fromReadableDataMap(
                PropertyData.getReadableDataMap(_propertyData, PROPERTY_CAPTION_PREFIX)));
        // Language keys pass through unchanged, and each stored value becomes a MediaDocument
        // through PropertyData.toMediaDocument, the counterpart of the toBinary conversion used
        // when saving.
        descriptions.putAll(PropertyMapDataUtil.fromReadableDataMap(
                PropertyData.getReadableDataMap(_propertyData, PROPERTY_DESCRIPTION_PREFIX),
                (LanguageTag l) -> l,
                PropertyData::toMediaDocument));
    }

    /**
     * Registers the two node-wide operations first, then one description operation and one caption
     * operation for every tag in LocaleNode.AVAILABLE_LOCALE_NODES, so a per-language property
     * exists only for those locales. Finally, both description tabs are attached to the
     * description node id.
     */
    public static void initEditControllerProperties() {
        IDENodeEditController.registerPropertyChangeOperation(
                new MultilingualChangeOperation(),
                new SelectedLanguagesChangeOperation());

        for (LocaleNode localeNode : LocaleNode.AVAILABLE_LOCALE_NODES) {
            LanguageTag lt = localeNode.getLanguageTag();
            IDENodeEditController.registerPropertyChangeOperation(
                    new DescriptionChangeOperation(lt),
                    new CaptionChangeOperation(lt));
        }

        IDENodeEditController.registerTabMetaInfos(
                IDENodeMetaInfo.NODE_ID_DESCRIPTION_NODE,
                IDEMultilingualDescriptionTab.TAB_META_INFO,
                IDEDescriptionTab.TAB_META_INFO);
    }

    @Override
    public NodeID getNodeMetaInfoID() {
        return IDENodeMetaInfo.NODE_ID_DESCRIPTION_NODE;
    }

    @NotNull
    @Override
    public NodeClassType getNodeClassType() {
        return NodeClassType.DESCRIPTION;
    }

    /**
     * Gets a Html Document which contains the description for the given language.
     *
     * @param languageTag
     *            the requested language
     * @return The Html Document containing the description for the given language, falling back to en_US, de_DE
     *         and the neutral language.
     */
    public MediaDocument getDescription(final LanguageTag languageTag) {
        // Lookup order is the requested tag, then en_US, then de_DE, then NIL. For example, asking
        // for fr_FR when only de_DE holds a non-empty document returns the de_DE document. The NIL
        // branch does not check content, so it can return an empty document, or null when nothing
        // is stored under NIL.
        MediaDocument theDescription;

        // use the requested html document if present
        if (hasDescription(languageTag)) {
            theDescription = descriptions.get(languageTag);
        } else if (hasDescription(LanguageTag.en_US)) {
            // take the en_US document
            theDescription = descriptions.get(LanguageTag.en_US);
        } else if (hasDescription(LanguageTag.de_DE)) {
            // then the de_DE document
            theDescription = descriptions.get(LanguageTag.de_DE);
        } else {
            // or the neutral language
            theDescription = descriptions.get(LanguageTag.NIL);
        }
        return theDescription;
    }

    /**
     * A deselected language keeps its key: its description is reset to null, which reading the property turns
     * into an empty document.
     */
    private boolean hasDescription(LanguageTag languageTag) {
        // A key that maps to null or to an empty document counts as absent, which makes
        // getDescription fall through to the next language.
        MediaDocument description = descriptions.get(languageTag);
        return description != null && !description.isEmpty();
    }

    /**
     * The node has no extra cleanup on kill, and doValidate adds no messages of its own.
     */
    @Override
    protected void doKill(IDEContext context) {}

    @Override
    protected void fillInAdditionalProperties(Map<String, Data> propertyDataMap) {
        // Writes the same four keys that the import constructor reads.
        propertyDataMap.put(PROPERTY_IS_MULTILINGUAL, multilingual);
        // The JDK list is bridged into the library list type before it is wrapped as
        // ReadableDataList, and the order of the selection is kept.
        propertyDataMap.put(PROPERTY_SELECTED_LANGUAGES,
                ReadableDataList.valueOf(IList.ofAll(JdkCollectionBridge.asYdkObjectIterable(selectedLanguages))));

        // The descriptions go out as a single map under the prefix key, with each document
        // converted by PropertyData::toBinary. The per-language keys exist only for editing and
        // for queued actions. Captions go the same way without conversion.
        propertyDataMap.put(PROPERTY_DESCRIPTION_PREFIX, PropertyMapDataUtil.toReadableDataMap(descriptions,
                lt -> lt, PropertyData::toBinary));
        propertyDataMap.put(PROPERTY_CAPTION_PREFIX, PropertyMapDataUtil.toReadableDataMap(captions));
    }

    @Override
    protected void doValidate(ValidationResult validationResult, IDEExternalAccessManager externalAccessManager) {}

    @Override
    public void fillTranslationExportObject(NodeResolver nodeResolver, IDETranslationExportObject export) {
        // The caption is built in its incomplete form, so every selected language is exported,
        // including those whose caption is still Name.NIL.
        export.addName(this, TranslationTextType.CAPTION, buildUIName(true));
        export.addMediaDocument(this, TranslationTextType.DESCRIPTION, descriptions);
    }

    @Override
    public void updateTranslations(IDEContext context, IDETranslationImportObject importObject) {
        // The current captions (incomplete form) and descriptions are handed to the import object
        // as the basis for the translated values.
        UIName translatedName = importObject.getTranslatedName(this, TranslationTextType.CAPTION, buildUIName(true));
        Map<LanguageTag, MediaDocument> translatedDescriptions = importObject.getTranslatedMediaDocuments(this, TranslationTextType.DESCRIPTION, descriptions);

        // collect list of languages to add
        WList<LanguageTag> addedLanguages = WList.ofAll(translatedName.getLocalizedTexts().keys());
        // Together with the line above, this builds the union of the tags from translated captions
        // and translated descriptions, each at most once and caption tags first. NIL stays in this
        // list if the import contains it.
        translatedDescriptions.keySet().forEach(lt -> {
            if (!addedLanguages.contains(lt)) {
                addedLanguages.inject(lt);
            }
        });

        // generate combined list of languages (existing + added)
        WList<LanguageTag> selectedLangsIncludingNew = WList.ofAll(JdkCollectionBridge.asYdkObjectIterable(selectedLanguages));
        selectedLangsIncludingNew.extractIf(lt -> !addedLanguages.contains(lt));
        // Appends the imported languages that are not yet in the combined list, so no tag is added
        // twice.
        addedLanguages.forEach(lt -> {
            if (!selectedLangsIncludingNew.contains(lt)) {
                selectedLangsIncludingNew.inject(lt);
            }
        });
        // and remove "NIL"
        selectedLangsIncludingNew.absent(LanguageTag.NIL);

        // action for updating selected languages
        PropertyChangeAction updateSelectedLangAction = new PropertyChangeAction(context, this, PROPERTY_SELECTED_LANGUAGES,
                selectedLangsIncludingNew.collect(Collectors.toList()));
        // NIL is removed from the queued list because it holds the neutral caption and
        // description, not a selectable language. Caption and description actions for NIL are
        // still queued below if the import contains NIL. When the action is applied,
        // SelectedLanguagesChangeOperation resets the caption and description of any language
        // missing from the new list.
        importObject.addCustomizedTranslateAction(updateSelectedLangAction);

        // action for updating the language data map
        for (LanguageTag selectedLangs : addedLanguages) {
            // A language that was translated only in its description gets Name.NIL as caption, and
            // one translated only in its caption gets an empty MediaDocument below, so each
            // imported language receives both properties.
            Name translatedCaption = (Name) translatedName.getLocalizedTexts().getIfPresent(selectedLangs);
            PropertyChangeAction updateCaptionAction = new PropertyChangeAction(context, this, createCaptionKey(selectedLangs),
                    translatedCaption == null ? Name.NIL : translatedCaption);
            importObject.addCustomizedTranslateAction(updateCaptionAction);
        }
        for (LanguageTag selectedLangs : addedLanguages) {
            MediaDocument translatedDescription = translatedDescriptions.get(selectedLangs);
            PropertyChangeAction updateDescriptionAction = new PropertyChangeAction(context, this,
                    createDescriptionKey(selectedLangs), translatedDescription == null ? new MediaDocument() : translatedDescription);
            importObject.addCustomizedTranslateAction(updateDescriptionAction);
        }
    }

    public UIName getCaptionUIName() {
        return buildUIName(false);
    }

    /**
     * The NIL entry is the stored NIL caption, or the node name when there is none, followed by
     * one entry per selected language in list order. With incomplete set to false, languages whose
     * caption is NIL are skipped, and captions of unselected languages are never used. For
     * example, with selected languages [de_DE, en_US] and only a de_DE caption, getCaptionUIName
     * yields NIL and de_DE, while export yields NIL, de_DE and en_US.
     */
    private UIName buildUIName(boolean incomplete) {
        Name defaultName = captions.getOrDefault(LanguageTag.NIL, getName());
        UIUnicodeBuilder.TextPart result = UIName.name(LanguageTag.NIL, defaultName.stringValue());

        for (LanguageTag languageTag : selectedLanguages) {
            Name name = captions.getOrDefault(languageTag, Name.NIL);
            if (!name.isNIL() || incomplete) {
                result.text(languageTag, name.stringValue());
            }
        }
        return (UIName) result.build();
    }

    /**
     * Stores the new flag before the old and new values are compared, and returns whether they
     * differ.
     */
    private static class MultilingualChangeOperation extends AbstractPropertyChangeOperation<IDEDescriptionNode, Bool> {
        @Override
        public String getPropertyName() {
            return PROPERTY_IS_MULTILINGUAL;
        }

        @Override
        public Bool getValue(IDEContext context, IDEDescriptionNode node) {
            return node.multilingual;
        }

        @Override
        protected boolean doSetValue(IDEContext context, IDEDescriptionNode node, Bool oldValue, Bool newValue) {
            node.multilingual = newValue;
            // Only a real switch to false sets the selected-language property to an empty list
            // through the current action. When that property is handled by
            // SelectedLanguagesChangeOperation, the caption and description of every previously
            // selected language are reset.
            final boolean hasChanged = !oldValue.equals(newValue);
            if (hasChanged && newValue.isFalse()) {
                PropertyChangeAction.executeWithCurrentAction(context, node, PROPERTY_SELECTED_LANGUAGES, Collections.emptyList());
            }
            return hasChanged;
        }
    }

    private static class SelectedLanguagesChangeOperation
            extends AbstractPropertyChangeOperation<IDEDescriptionNode, List<LanguageTag>> {
        @Override
        public String getPropertyName() {
            return PROPERTY_SELECTED_LANGUAGES;
        }

        @Override
        public List<LanguageTag> getValue(IDEContext context, IDEDescriptionNode node) {
            // Returns the node's own list rather than a new one.
            return node.selectedLanguages;
        }

        @Override
        protected boolean doSetValue(IDEContext context, IDEDescriptionNode node, List<LanguageTag> oldValue,
                List<LanguageTag> newValue) {
            // List equality depends on order, so reordering the same languages counts as a change.
            final boolean hasChanged = !oldValue.equals(newValue);
            if (hasChanged) {
                // The copy is taken before the list is replaced, so it still holds the old
                // selection, and removeAll leaves only the dropped tags. For example, going from
                // [de_DE, en_US, fr_FR] to [en_US] leaves de_DE and fr_FR to reset.
                List<LanguageTag> removedLanguageTags = new ArrayList<>(node.selectedLanguages);

                // Deselect each language
                removedLanguageTags.removeAll(newValue);
                // The final field is cleared and refilled in place instead of being reassigned.
                node.selectedLanguages.clear();
                node.selectedLanguages.addAll(newValue);

                // Reset caption and description of the deselected languages
                for (LanguageTag languageTag : removedLanguageTags) {
                    // Each reset is its own property change within the current action: the caption
                    // becomes Name.NIL and the description becomes null, which hasDescription
                    // treats as absent.
                    PropertyChangeAction.executeWithCurrentAction(context, node, createCaptionKey(languageTag), Name.NIL);
                    PropertyChangeAction.executeWithCurrentAction(context, node, createDescriptionKey(languageTag), null);
                }
            }
            return hasChanged;
        }
    }

    /**
     * One instance exists per locale and is bound to its tag. Its property name is the description
     * prefix followed by the tag's string value.
     */
    private static class DescriptionChangeOperation
            extends AbstractPropertyChangeOperation<IDEDescriptionNode, MediaDocument> {
        private final LanguageTag languageTag;

        DescriptionChangeOperation(LanguageTag languageTag) {
            this.languageTag = languageTag;
        }

        @Override
        public String getPropertyName() {
            return createDescriptionKey(languageTag);
        }

        @Override
        public MediaDocument getValue(IDEContext context, IDEDescriptionNode node) {
            // Reading a missing language stores a new empty document. HashMap.computeIfAbsent also
            // replaces an entry that maps to null, such as one left by a deselection reset.
            return node.descriptions.computeIfAbsent(languageTag, lt -> new MediaDocument());
        }

        @Override
        protected boolean doSetValue(IDEContext context, IDEDescriptionNode node, MediaDocument oldValue,
                MediaDocument newValue) {
            // The new document is always stored, and the return value only reports whether it
            // differs from the old one. It can be null when a deselected language is reset.
            node.descriptions.put(languageTag, newValue);
            return !Util.equals(oldValue, newValue);
        }
    }

    /**
     * The same key is produced for the registered operation and for the actions queued by
     * updateTranslations, so both reach the same property.
     */
    public static String createDescriptionKey(LanguageTag languageTag) {
        return PROPERTY_DESCRIPTION_PREFIX + languageTag.getLanguageTag().stringValue();
    }

    private static class CaptionChangeOperation
            extends AbstractPropertyChangeOperation<IDEDescriptionNode, Name> {
        private final LanguageTag languageTag;

        CaptionChangeOperation(LanguageTag languageTag) {
            this.languageTag = languageTag;
        }

        @Override
        public String getPropertyName() {
            return createCaptionKey(languageTag);
        }

        @Override
        public Name getValue(IDEContext context, IDEDescriptionNode node) {
            // The first read of a missing caption stores Name.NIL under that tag.
            return node.captions.computeIfAbsent(languageTag, lt -> Name.NIL);
        }

        @Override
        protected boolean doSetValue(IDEContext context, IDEDescriptionNode node, Name oldValue,
                Name newValue) {
            // The name is stored even when it equals the old one, and only the return value
            // reflects the difference.
            node.captions.put(languageTag, newValue);
            return !oldValue.equals(newValue);
        }
    }

    /**
     * Builds the caption prefix followed by the tag's string value, matching
     * CaptionChangeOperation's property name.
     */
    public static String createCaptionKey(LanguageTag languageTag) {
        return PROPERTY_CAPTION_PREFIX + languageTag.getLanguageTag().stringValue();
    }
}
