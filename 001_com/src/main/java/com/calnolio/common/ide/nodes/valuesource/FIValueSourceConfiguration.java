/*
 * Holds the FI data-model value source settings of an IDE node: a chosen category, the elements of
 * that category, a reference to another field node, an error tooltip and a constraints object
 * built for the category. setFICategory changes the category and then pushes the dependent resets
 * through an IDEPropertyChanger. The settings persist as a flat Data map keyed as prefix + '.' +
 * FIValueKey property key. doFillProperties writes that map, loadProperties reads it back with the
 * same keys, and fromProperties rebuilds a configuration from it. The node-listener hooks return
 * ObjectModifiers that clear or rekey the reference, combined with those of the constraints
 * object.
 */
package com.calnolio.common.ide.nodes.valuesource;

import com.calnolio.base.collection.JdkCollectionBridge;
import com.calnolio.base.collection.list.IList;
import com.calnolio.base.collection.list.RList;
import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.action.ComplexProperty;
import com.calnolio.common.ide.action.NodeDependentProperty;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeReference;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.PartialImportHandler;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.references.IDENodeListener;
import com.calnolio.common.ide.nodes.structure.ProjectNode;
import com.calnolio.common.ide.nodes.valuesource.fi.FIValueKey;
import com.calnolio.common.ide.nodes.valuesource.fi.model.FIValueSourceConstraintsConfiguration;
import com.calnolio.common.ide.nodes.variables.IDEFieldNode;
import com.calnolio.common.ide.translation.IDETranslationExportObject;
import com.calnolio.common.ide.translation.IDETranslationImportObject;
import com.calnolio.common.ide.translation.TranslationInformationHolder;
import com.calnolio.common.ide.translation.TranslationTextType;
import com.calnolio.common.ide.validation.ValidationResult;
import com.calnolio.lisa.datawrapper.data.DataColumn;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.collection.ReadableDataList;
import ln.base_data.i18n.UIText;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.Text;
import ln.base_data.text.VarChar;
import ln.base_data.uri.URIPath;
import ln.base_util.Util;

import calnolio.api.dashboard.data.DashboardDataKey;
import calnolio.api.dashboard.data.ValueSourceType;
import calnolio.api.dashboard.fidataaccess.FICategory;
import calnolio.api.dashboard.fidataaccess.FICategoryElement;
import calnolio.api.dashboard.fidataaccess.FICategoryHelper;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Value source configuration for FI data model nodes
 */
public class FIValueSourceConfiguration extends AbstractValueSourceConfiguration<Map<String, Data>> implements FICategoryHelper,
        NodeDependentProperty<FIValueSourceConfiguration> {
    /**
     * Prefix shared by getPersistentRepresentation and fromProperties; both must use the same
     * value or a round trip reads only NIL values.
     */
    private static final String PERSISTENT_PROPERTY_NAME = "persistenPropertyName";

    /**
     * Cast to IDENodeListener in setRefNode and loadProperties, so an owner passed to the import
     * constructor must also be a listener or those casts throw ClassCastException.
     */
    private final AbstractIDENode ownerNode;

    /**
     * The reference node variable node
     */
    @NotNull
    private final NodeReference<IDEFieldNode> nodeReference;

    /**
     * At the moment maximal 1 category is allowed
     */
    private FICategory category;

    /**
     * Elements of the category which are part of the working version of the current node
     */
    @NotNull
    private final List<FICategoryElement> categoryElements = new ArrayList<>();

    /**
     * Stored, compared, persisted and offered for translation, but not read by any logic in this
     * class; setFICategory resets it to NIL.
     */
    private UIText errorTooltip = UIText.NIL;

    /**
     * Null whenever category is null; setFICategory and loadProperties replace it with a fresh
     * instance for each non-null category, so earlier constraint values are dropped.
     */
    @Nullable
    private FIValueSourceConstraintsConfiguration constraintsConfiguration;

    /**
     * The intersection bound makes the owner usable as the listener of the reference; the new
     * configuration has no category, no elements, no constraints and an unset reference.
     */
    public <T extends AbstractIDENode & IDENodeListener> FIValueSourceConfiguration(@NotNull T ownerNode) {
        super(ValueSourceType.FI_DataModel);
        this.ownerNode = ownerNode;
        this.nodeReference = new NodeReference<>(ownerNode);
    }

    /**
     * All values are read from properties under the nodeProperty prefix; see loadProperties for
     * the order.
     */
    public FIValueSourceConfiguration(ImportHandler importHandler, Map<String, Data> properties, String nodeProperty,
                                      @NotNull AbstractIDENode ownerNode) {
        super(ValueSourceType.FI_DataModel);
        this.ownerNode = ownerNode;
        nodeReference = new NodeReference<>(ownerNode);
        loadProperties(properties, nodeProperty, importHandler);
    }

    @Nullable
    public FIValueSourceConstraintsConfiguration getConstraintsConfiguration() {
        return constraintsConfiguration;
    }

    /**
     * Category checks are exclusive, so at most one category error is added. InstanceDocument and
     * EBalanceInstanceDocument also need a referenced node whose own category is the matching
     * collection category. Constraints are validated whether or not a category error was added.
     */
    @Override
    public void validate(ValidationResult validationResult, NodeResolver nodeResolver) {
        if (category == null) {
            validationResult.error(UIText.DE("Bitte wählen Sie eine Kategorie für die Werteherkunft 'Auswahl aus Datenmodell'!"));
        } else if (category == FICategory.InstanceDocument && !refersToCategory(FICategory.InstanceDocumentCollection, nodeResolver)) {
            validationResult.error(UIText.DE("Bitte wählen Sie eine Datenerfassungsmappe!"));
        } else if (category == FICategory.EBalanceInstanceDocument
                && !refersToCategory(FICategory.EBalanceInstanceDocumentCollection, nodeResolver)) {
            validationResult.error(UIText.DE("Bitte wählen Sie eine E-Bilanzmappe!"));
        }

        if (constraintsConfiguration != null) {
            constraintsConfiguration.validate(validationResult, nodeResolver);
        }
    }

    /**
     * Read-only view; changes go through setFICategoryElements, which keeps the same final list.
     */
    public List<FICategoryElement> getFICategoryElements() {
        return Collections.unmodifiableList(categoryElements);
    }

    /**
     * Replaces the contents in place: the list is cleared, then every given element is copied in,
     * in order.
     */
    public void setFICategoryElements(List<FICategoryElement> categoryElements) {
        this.categoryElements.clear();
        this.categoryElements.addAll(categoryElements);
    }

    public UIText getErrorTooltips() {
        return errorTooltip;
    }

    public void setErrorTooltips(UIText errorTooltip) {
        this.errorTooltip = errorTooltip;
    }

    public boolean isRefNodeSet() {
        return nodeReference.isSet();
    }

    @NotNull
    public DashboardDataKey createReferenceNodeKey() {
        return nodeReference.createDashboardDataKey();
    }

    @Override
    public IDEFieldNode getRefNode() {
        // Returns null when no reference is set; otherwise resolves through the owner project's
        // resolver, which can still yield null if the node is not found.
        return nodeReference.isSet() ? nodeReference.getNode(ownerNode.getProjectNode().getNodeResolver()) : null;
    }

    /**
     * setNewNode runs only when the resolved current node differs from refNode, so assigning the
     * same node again leaves the listener registration untouched.
     */
    public void setRefNode(@Nullable IDEFieldNode refNode, @NotNull IDEPropertyChanger changer) {
        NodeResolver nodeResolver = changer.getNodeResolver();
        if (!Util.equals(nodeReference.getNode(nodeResolver), refNode)) {
            nodeReference.setNewNode(refNode, nodeResolver, (IDENodeListener) ownerNode);
        }
    }

    /**
     * Get the category of the FI value set configration.
     *
     * @return the ctegory the user has chosen to be used for this value set
     */
    @Override
    @Nullable
    public FICategory getFICategory() {
        return category;
    }

    /**
     * The category field and constraints are updated directly before any changer call, so
     * predicates and reset see the new category. Dependent properties go through the changer,
     * which in NODE mode turns each accepted set into an undoable PropertyChangeAction.
     */
    public void setFICategory(@Nullable FICategory category, @NotNull IDEPropertyChanger changer) {
        FICategory oldCategory = this.category;
        this.category = category;

        if (category != null) {
            constraintsConfiguration = FIValueSourceConstraintsConfiguration.create(category, ownerNode);
        } else {
            constraintsConfiguration = null;
        }

        // Checked only when assertions are enabled; a changer built for another node would
        // otherwise write to that node.
        assert changer.getNode() == ownerNode;

        // The element predicate's second operand is always true because currentFiCategoryElements
        // holds one entry, so the elements are always set to [DirectoryStructure].
        if (this.category == FICategory.DirectoryStructureURI) {
            List<FICategoryElement> currentFiCategoryElements = Collections.singletonList(FICategoryElement.DirectoryStructure);
            changer.set(FIValueKey.PROP_REF_NODE, FIValueSourceConfiguration::isRefNodeSet, null);
            changer.set(FIValueKey.PROP_FI_CATEGORY_ELEMENTS, fiSource -> !fiSource.getFICategoryElements().isEmpty() || !currentFiCategoryElements.isEmpty(),
                    currentFiCategoryElements);

        } else { // FICategory is e.g. InformationModel
            // Both predicates skip the change when there is nothing to clear, so switching among
            // categories with no reference and no elements issues no action for them.
            changer.set(FIValueKey.PROP_REF_NODE, FIValueSourceConfiguration::isRefNodeSet, null);
            changer.set(FIValueKey.PROP_FI_CATEGORY_ELEMENTS, fiSource -> !fiSource.getFICategoryElements().isEmpty(), Collections.emptyList());
        }
        // Always issued, even when the tooltip is already NIL.
        changer.set(FIValueKey.PROP_FI_ERROR_TOOLTIP, UIText.NIL);

        // Lets the freshly created constraints object push its own default values through the same
        // changer.
        if (constraintsConfiguration != null) {
            constraintsConfiguration.reset(changer);
        }

        // Sets the data type only when the new category's type differs from the old one; e.g. old
        // null, new X gives X.getDataType().equals(null), false, so the type is set. A null new
        // category issues nothing.
        changer.set("keyDataTypeSource", fiSource -> category != null && !category.getDataType().equals(oldCategory == null ? null : oldCategory.getDataType()),
                category != null ? category.getDataType() : null);
    }

    @Override
    public UserDefinedDataType getDataType(DataColumn column) {
        // The column is ignored; with no category the URIPath type is used.
        return category == null ? UserDefinedDataType.valueOf(URIPath.TYPE) : UserDefinedDataType.valueOf(category.getDataType());
    }

    /**
     * Releases the reference through the context's resolver, then lets the constraints object
     * release its own resources.
     */
    @Override
    public void kill(IDEContext context) {
        nodeReference.kill(context.getExternalAccessManager().getNodeResolver());
        if (constraintsConfiguration != null) {
            constraintsConfiguration.kill(context);
        }
    }

    @Override
    @NotNull
    public ComplexProperty.ObjectCreator<Map<String, Data>> getObjectCreator() {
        // Bound to fromProperties, which expects keys written with PERSISTENT_PROPERTY_NAME as
        // prefix.
        return FIValueSourceConfiguration::fromProperties;
    }

    /**
     * Builds a new map on each call using the fixed prefix, so the result matches what
     * fromProperties reads.
     */
    @Override
    public Map<String, Data> getPersistentRepresentation() {
        Map<String, Data> persistentRepresentation = new HashMap<>();
        doFillProperties(PERSISTENT_PROPERTY_NAME, persistentRepresentation);
        return persistentRepresentation;
    }

    /**
     * The decision is taken against this instance's reference, but the returned modifier is
     * applied later to whatever configuration it is given. Constraint modifiers are added only
     * when the constraints object is itself a NodeDependentProperty.
     */
    @Override
    @NotNull
    public ComplexProperty.ObjectModifier<FIValueSourceConfiguration> nodeKilled(@NotNull IDENodeKillContext context) {
        ComplexProperty.ObjectModifier<FIValueSourceConfiguration> clearer;
        if (nodeReference.pointsToNode(context.getDashboardDataKey())) {
            clearer = FIValueSourceConfiguration::clearReference;
        } else {
            clearer = ComplexProperty.ObjectModifier.noOp();
        }

        if (constraintsConfiguration instanceof NodeDependentProperty) {
            return ComplexProperty.ObjectModifier.combine(clearer, ((NodeDependentProperty) constraintsConfiguration).nodeKilled(context));
        } else {
            return clearer;
        }
    }

    /**
     * The lambda uses the key-change context captured here and the resolver of the context given
     * when the modifier is applied.
     */
    @Override
    @NotNull
    public ComplexProperty.ObjectModifier<FIValueSourceConfiguration> nodeKeyChanged(@NotNull IDENodeKeyChangeContext context) {
        ComplexProperty.ObjectModifier<FIValueSourceConfiguration> updater;
        if (nodeReference.pointsToNode(context.getOldNodeKey())) {
            updater = (aContext, fiValueSourceConfiguration) -> {
                fiValueSourceConfiguration.nodeReference.updateNodeKey(aContext.getExternalAccessManager().getNodeResolver(), context);
                return fiValueSourceConfiguration;
            };
        } else {
            updater = ComplexProperty.ObjectModifier.noOp();
        }

        if (constraintsConfiguration instanceof NodeDependentProperty) {
            return ComplexProperty.ObjectModifier.combine(updater, ((NodeDependentProperty) constraintsConfiguration).nodeKeyChanged(context));
        } else {
            return updater;
        }
    }

    /**
     * The reference needs no action on ordinary node changes, so only the constraints object can
     * contribute a modifier here.
     */
    @Override
    @NotNull
    public ComplexProperty.ObjectModifier<FIValueSourceConfiguration> nodeChanged(@NotNull IDENode node, PropertyChangeEvent changeEvent) {
        if (constraintsConfiguration instanceof NodeDependentProperty) {
            return ((NodeDependentProperty) constraintsConfiguration).nodeChanged(node, changeEvent);
        } else {
            return ComplexProperty.ObjectModifier.noOp();
        }
    }

    @Override
    public List<String> getProperties() {
        return FIValueKey.getAllPropertyKeys();
    }

    /**
     * Also requires the superclass fields to match. The reference is compared by content, not by
     * identity.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        FIValueSourceConfiguration that = (FIValueSourceConfiguration) o;

        if (constraintsConfiguration != null ? !constraintsConfiguration.equals(that.constraintsConfiguration) :
                that.constraintsConfiguration != null) return false;
        if (errorTooltip != null ? !errorTooltip.equals(that.errorTooltip) : that.errorTooltip != null) return false;
        if (category != that.category) return false;
        if (!categoryElements.equals(that.categoryElements)) return false;
        return nodeReference.equalsContent(that.nodeReference);

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (nodeReference != null ? nodeReference.hashCode() : 0);
        result = 31 * result + (category != null ? category.hashCode() : 0);
        result = 31 * result + (categoryElements != null ? categoryElements.hashCode() : 0);
        result = 31 * result + (errorTooltip != null ? errorTooltip.hashCode() : 0);
        result = 31 * result + (constraintsConfiguration != null ? constraintsConfiguration.hashCode() : 0);
        return result;
    }

    /**
     * Add all translatable texts of the configuration to the export object.
     *
     * @param translationInformationHolder
     *         The translation information
     * @param translationTextType
     *         The translation type to be used
     * @param result
     *         The export to be filled.
     */
    @Override
    public void fillTranslationExportObject(TranslationInformationHolder translationInformationHolder, TranslationTextType translationTextType,
                                            IDETranslationExportObject result) {
        // The error tooltip is the only translatable text of this configuration.
        result.addText(translationInformationHolder, translationTextType, errorTooltip);
    }

    /**
     * Create a copy of this value source configuration and apply translations of translatable texts based on
     * information of the import object.
     *
     * @param translationInformationHolder
     *         The information about translation projects
     * @param nodeResolver
     *         The resolver for available nodes
     * @param translationTextType
     *         The translation type to be used
     * @param importObject
     *         The import object with translations
     * @return a copy of this value source configuration with the translated error tooltip
     */
    @Nullable
    @Override
    public FIValueSourceConfiguration createTranslatedCopy(TranslationInformationHolder translationInformationHolder, NodeResolver nodeResolver,
                                                           TranslationTextType translationTextType, IDETranslationImportObject importObject) {

        // The copy comes from ValueSourceConfiguration.createCopy, and only its tooltip is
        // replaced, so this instance keeps its untranslated text.
        FIValueSourceConfiguration result = (FIValueSourceConfiguration) ValueSourceConfiguration.createCopy(ownerNode, this, nodeResolver);
        result.errorTooltip = importObject.getTranslatedText(translationInformationHolder, translationTextType, errorTooltip);
        return result;
    }

    @Override
    @Nullable
    public FICategoryHelper getFICategoryHelper() {
        // This configuration answers the FICategoryHelper queries itself, which is why the result
        // is never null despite the annotation.
        return this;
    }

    /**
     * The category key is omitted when the category is null, so loading reads NIL and restores
     * null. Elements are always written, possibly as an empty list: e.g. [DirectoryStructure]
     * becomes a list holding one Text "DirectoryStructure".
     */
    @Override
    protected void doFillProperties(String prefix, Map<String, Data> properties) {
        if (category != null) {
            properties.put(prefix + '.' + FIValueKey.PROP_FI_CATEGORY.getPropertyKey(), VarChar.valueOf(category.name()));
        }
        IList<Text> categoryElementsTexts = IList.ofAll(JdkCollectionBridge.asYdkObjectIterable(categoryElements).map(element -> Text.valueOf(element.name())));
        properties.put(prefix + '.' + FIValueKey.PROP_FI_CATEGORY_ELEMENTS.getPropertyKey(), ReadableDataList.valueOf(categoryElementsTexts));


        // The reference writes its own entries under this key, which initByUUID reads back at load
        // time.
        nodeReference.fillPropertiesMap(prefix + '.' + FIValueKey.PROP_REF_NODE.getPropertyKey(), properties);
        properties.put(prefix + '.' + FIValueKey.PROP_FI_ERROR_TOOLTIP.getPropertyKey(), errorTooltip);
        if (constraintsConfiguration != null) {
            // Constraint keys are written under the bare prefix, not under a property key of this
            // class.
            constraintsConfiguration.doFillProperties(prefix, properties);
        }
    }

    /**
     * The category must be read before the constraints object is created, because create depends
     * on it. FICategory.valueOf and FICategoryElement.valueOf throw IllegalArgumentException on
     * names that are not enum constants. Elements are appended, which relies on the list still
     * being empty during construction.
     */
    private void loadProperties(Map<String, Data> properties, String nodeProperty, ImportHandler importHandler) {
        VarChar fiCategoryVarchar = AbstractIDENode.loadProperty(VarChar.TYPE, properties, nodeProperty + '.' + FIValueKey.PROP_FI_CATEGORY.getPropertyKey());
        category = fiCategoryVarchar.isNIL() ? null : FICategory.valueOf(fiCategoryVarchar.stringValue());
        RList<Text> fiCategoryElementsTextList = AbstractIDENode.loadProperty(ReadableDataList.TYPE, properties, nodeProperty + '.' +
                FIValueKey.PROP_FI_CATEGORY_ELEMENTS.getPropertyKey());
        for (Text fiCategoryElementText : fiCategoryElementsTextList) {
            categoryElements.add(FICategoryElement.valueOf(fiCategoryElementText.stringValue()));
        }
        nodeReference.initByUUID(importHandler, properties, nodeProperty + '.' + FIValueKey.PROP_REF_NODE.getPropertyKey(), (IDENodeListener) ownerNode);
        errorTooltip = AbstractIDENode.loadProperty(UIText.TYPE, properties, nodeProperty + '.' + FIValueKey.PROP_FI_ERROR_TOOLTIP.getPropertyKey());
        if (category != null) {
            constraintsConfiguration = FIValueSourceConstraintsConfiguration.create(category, ownerNode);
            constraintsConfiguration.doLoadProperties(properties, nodeProperty, importHandler);
        }
    }

    /**
     * The import handler is closed by try-with-resources once the new configuration has been
     * built.
     */
    private static FIValueSourceConfiguration fromProperties(IDEContext ideContext, IDENode node, Map<String, Data> properties) {
        try (PartialImportHandler partialImportHandler = new PartialImportHandler((ProjectNode) ideContext.getIDEPanel().propRootNode().get(),
                ideContext.getExternalAccessManager().getNodeResolver())) {
            return new FIValueSourceConfiguration(partialImportHandler, properties, PERSISTENT_PROPERTY_NAME, (AbstractIDENode) node);
        }
    }

    /**
     * Clears the reference on the configuration passed in, not on the instance that created the
     * modifier, and returns that same object.
     */
    private static FIValueSourceConfiguration clearReference(IDEContext ideContext, FIValueSourceConfiguration configuration) {
        configuration.nodeReference.clear(ideContext.getExternalAccessManager().getNodeResolver());
        return configuration;
    }

    /**
     * Yields false when the reference is unset or does not resolve.
     */
    private boolean refersToCategory(FICategory category, NodeResolver nodeResolver) {
        IDEFieldNode referencedNode = nodeReference.getNode(nodeResolver);
        return referencedNode != null && referencedNode.getValueSourceConfiguration().getFICategory() == category;
    }
}
