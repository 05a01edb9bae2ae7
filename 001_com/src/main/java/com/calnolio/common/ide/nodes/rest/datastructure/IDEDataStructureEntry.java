/*
 * Describes one field of a REST data structure in the IDE: its identifier, current and legacy
 * names, a type supplied by a RepositoryTypeBuilder, an array flag, create/read/update
 * requirements, an example, descriptions, a primary-key flag and a column hint. An entry is built
 * fresh, restored from a persisted property map, or copied for a new owner, and
 * getPersistentRepresentation writes the same keys that the restoring constructor reads. When the
 * type comes from another IDE node, the listener callbacks return modifiers that clear the type if
 * that node is killed, or rebind it when the node's key changes.
 */
package com.calnolio.common.ide.nodes.rest.datastructure;

import com.calnolio.base.collection.JdkCollectionBridge;
import com.calnolio.base.collection.list.IList;
import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.action.ComplexProperty;
import com.calnolio.common.ide.action.NodeDependentProperty;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.PartialImportHandler;
import com.calnolio.common.ide.nodes.datastructure.IDEDataStructureNode;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.references.IDENodeListener;
import com.calnolio.common.ide.nodes.rest.resources.RQLSourceCodeNode;
import com.calnolio.common.ide.nodes.rest.type.RepositoryNodeTypeBuilder;
import com.calnolio.common.ide.nodes.rest.type.RepositoryStaticDataTypeBuilder;
import com.calnolio.common.ide.nodes.rest.type.RepositoryTypeBuilder;
import com.calnolio.common.ide.nodes.structure.ProjectNode;
import com.calnolio.common.ide.usermode.UserMode;
import com.calnolio.common.ide.util.InternalIDEUtil;
import com.calnolio.common.ide.util.PropertyData;
import com.calnolio.lisa.datawrapper.data.DataColumn;
import com.calnolio.lisa.datawrapper.utils.PropertyMapDataUtil;
import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.lisa.doc.html.MediaPartExternalizer;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.DataUtils;
import ln.base_data.collection.ReadableDataList;
import ln.base_data.collection.ReadableDataMap;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.other.Binary;
import ln.base_data.other.Bool;
import ln.base_data.other.UUID;
import ln.base_data.text.AbstractUnicode;
import ln.base_data.text.Identifier;
import ln.base_data.text.Name;
import ln.base_data.text.Text;
import ln.base_data.text.VarChar;

import calnolio.api.dashboard.data.DashboardDataKey;
import calnolio.api.rest.contract.OperationRequirement;
import calnolio.api.rest.contract.content.ContentValueType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class IDEDataStructureEntry<T extends IDEDataStructureEntry<?>>
        implements ComplexProperty<ReadableDataMap<Text, Data>>, NodeDependentProperty<T>, DefaultIDEDataStructureEntry {

    /**
     * Keys of the persisted property map, shared by the restoring constructor and
     * getPersistentRepresentation; renaming one leaves values saved under the old key unread.
     */
    public static final String PROPERTY_IDENTIFIER = "identifier";
    public static final String PROPERTY_NAME = "name";
    private static final String PROPERTY_LEGACY_NAMES = "legacyNames";
    public static final String PROPERTY_UUID = "uuid";
    private static final String PROPERTY_REPOSITORY_TYPE_BUILDER = "repositoryTypeBuilder";
    private static final String PROPERTY_IS_ARRAY = "isArray";
    private static final String PROPERTY_CREATE_REQUIREMENT = "createRequirement";
    private static final String PROPERTY_READ_REQUIREMENT = "readRequirement";
    private static final String PROPERTY_UPDATE_REQUIREMENT = "updateRequirement";
    private static final String PROPERTY_EXAMPLE = "example";
    public static final String PROPERTY_SHORT_DESCRIPTION = "shortDescription";
    private static final String PROPERTY_DETAILS = "details";
    private static final String PROPERTY_IS_PRIMARY_KEY = "isPrimaryKey";
    private static final String PROPERTY_HINT = "hint";

    /**
     * Node this entry belongs to; node-based type builders are created on its behalf, both in
     * setType and in the copy and restore constructors.
     */
    private final AbstractIDENode owner;

    /**
     * May be null; getPersistentRepresentation then writes an identifier generated from the name
     * instead.
     */
    private Identifier identifier;

    // The name of the field.
    private Name name;

    // Additional names of this field besides its current name.
    private List<Name> legacyNames = new ArrayList<>();

    // Provides the type info of this field.
    @Nullable
    private RepositoryTypeBuilder typeBuilder;

    private Bool isArray;

    /**
     * A new entry starts with create and update FORBIDDEN and read OBLIGATION; all three setters
     * turn null into FORBIDDEN.
     */
    private OperationRequirement createRequirement;
    private OperationRequirement readRequirement;
    private OperationRequirement updateRequirement;

    private VarChar example;

    private Text shortDescription;
    private MediaDocument details;

    private Bool isPrimaryKey;
    /**
     * Null means no hint and is persisted as Name.NIL.
     */
    private DataColumn.SpecialColumnFeature hint;

    /**
     * Generated once for a new entry and carried over unchanged by the copy and restore
     * constructors; it is the only input to hashCode.
     */
    private UUID uuid;

    /**
     * Derives the name by converting the identifier through Name.TYPE.
     */
    public <N extends AbstractIDENode & IDENodeListener> IDEDataStructureEntry(N owner, Identifier identifier) {
        this(owner, identifier, (Name) Name.TYPE.convert(identifier));
    }

    /**
     * Derives the identifier by converting the name through Identifier.TYPE.
     */
    public <N extends AbstractIDENode & IDENodeListener> IDEDataStructureEntry(N owner, Name name) {
        this(owner, (Identifier) Identifier.TYPE.convert(name), name);
    }

    /**
     * A new entry has no type builder, so getIDEContentValueType returns null until setType
     * assigns a type.
     */
    public <N extends AbstractIDENode & IDENodeListener> IDEDataStructureEntry(N owner, Identifier identifier, Name name) {
        this.owner = owner;
        this.identifier = identifier;
        this.name = name;
        this.uuid = DataUtils.createUUID();

        this.createRequirement = OperationRequirement.FORBIDDEN;
        this.readRequirement = OperationRequirement.OBLIGATION;
        this.updateRequirement = OperationRequirement.FORBIDDEN;
        this.example = VarChar.NIL;
        this.shortDescription = Text.NIL;
        this.details = new MediaDocument();

        this.isArray = Bool.FALSE;
        this.isPrimaryKey = Bool.FALSE;
        this.hint = null;
    }

    /**
     * Restores an entry from a map made by getPersistentRepresentation. The legacy-name list and
     * the three requirement texts are dereferenced directly, so if any of them is missing the
     * constructor throws.
     */
    public <N extends AbstractIDENode & IDENodeListener> IDEDataStructureEntry(N owner, ImportHandler importHandler, ReadableDataMap<Text, Data> persData) {
        Map<String, Data> properties = PropertyMapDataUtil.unwrapPropertyMap(persData);

        this.owner = owner;
        this.identifier = (Identifier) properties.get(PROPERTY_IDENTIFIER);
        this.name = (Name) properties.get(PROPERTY_NAME);
        this.uuid = (UUID) properties.get(PROPERTY_UUID);

        ReadableDataList<Name> legacyNames = (ReadableDataList<Name>) properties.get(PROPERTY_LEGACY_NAMES);

        for (Name s : legacyNames) {
            this.legacyNames.add(s);
        }

        this.typeBuilder = RepositoryTypeBuilder.createRepositoryTypeBuilder(importHandler, owner, PROPERTY_REPOSITORY_TYPE_BUILDER, properties);

        this.isArray = PropertyData.get(Bool.TYPE, properties, PROPERTY_IS_ARRAY);

        // Requirements are stored as enum constant names, so valueOf throws
        // IllegalArgumentException for any text that is not an OperationRequirement constant.
        this.createRequirement = OperationRequirement.valueOf(((Text) properties.get(PROPERTY_CREATE_REQUIREMENT)).stringValue());
        this.readRequirement = OperationRequirement.valueOf(((Text) properties.get(PROPERTY_READ_REQUIREMENT)).stringValue());
        this.updateRequirement = OperationRequirement.valueOf(((Text) properties.get(PROPERTY_UPDATE_REQUIREMENT)).stringValue());

        this.example = (VarChar) properties.get(PROPERTY_EXAMPLE);
        this.shortDescription = (Text) properties.get(PROPERTY_SHORT_DESCRIPTION);
        this.details = loadDetails((Binary) properties.get(PROPERTY_DETAILS));
        // The primary-key flag is read with Bool.FALSE passed as its default.
        this.isPrimaryKey = PropertyData.getOrDefault(Bool.TYPE, properties, PROPERTY_IS_PRIMARY_KEY, Bool.FALSE);

        Name hintName = PropertyData.get(Name.TYPE, properties, PROPERTY_HINT);
        // A NIL hint name means no hint; any other name must equal a SpecialColumnFeature
        // constant's name(), which is how getPersistentRepresentation writes it.
        this.hint = hintName.isNIL() ? null : DataColumn.SpecialColumnFeature.valueOf(hintName.stringValue());
    }

    /**
     * Copies another entry for a new owner, keeping its identifier, name and uuid. The type
     * builder is recreated for the new owner through createCopy with the given resolver, and
     * details are rebuilt from the other entry's serialized bytes.
     */
    public <N extends AbstractIDENode & IDENodeListener> IDEDataStructureEntry(N owner, IDEDataStructureEntry<T> other, NodeResolver nodeNameResolver) {
        this.owner = owner;
        this.identifier = other.identifier;
        this.name = other.name;
        this.uuid = other.uuid;

        // Legacy names go into this entry's own list, so adding to one entry's list later does not
        // change the other's.
        this.legacyNames.addAll(other.legacyNames);

        this.typeBuilder = other.typeBuilder == null ? null : other.typeBuilder.createCopy(owner, nodeNameResolver);

        this.isArray = other.isArray;

        this.createRequirement = other.createRequirement;
        this.readRequirement = other.readRequirement;
        this.updateRequirement = other.updateRequirement;

        this.example = other.example;
        this.shortDescription = other.shortDescription;
        this.details = loadDetails(other.saveDetails());

        this.isPrimaryKey = other.isPrimaryKey();
        this.hint = other.getHint();
    }

    /**
     * Only node-based type builders are killed; a static data-type builder or a missing builder
     * needs no cleanup.
     */
    @Override
    public void kill(IDEContext context) {
        if (typeBuilder instanceof RepositoryNodeTypeBuilder) {
            ((RepositoryNodeTypeBuilder) typeBuilder).kill(context);
        }
    }

    @Override
    @NotNull
    public ComplexProperty.ObjectCreator<ReadableDataMap<Text, Data>> getObjectCreator() {
        // The import handler is built from the project root node and the context's node resolver.
        // Try-with-resources closes it as soon as the entry has been constructed.
        return (context, node, data) -> {
            try (PartialImportHandler importHandler = new PartialImportHandler(
                (ProjectNode) context.getIDEPanel().propRootNode().get(),
                context.getExternalAccessManager().getNodeResolver()
            )) {
                return new IDEDataStructureEntry<>((AbstractIDENode & IDENodeListener) node, importHandler, data);
            }
        };
    }

    @Override
    public final ReadableDataMap<Text, Data> getPersistentRepresentation() {
        Map<String, Data> properties = new HashMap<>();

        // Without an identifier, one is generated from the name against an empty list of existing
        // identifiers. It is only written to the map and never stored in the field.
        properties.put(PROPERTY_IDENTIFIER, identifier != null ? identifier : InternalIDEUtil.createUniqueIdentifier(name, new ArrayList<>()));
        properties.put(PROPERTY_NAME, name);
        properties.put(PROPERTY_UUID, uuid);

        properties.put(PROPERTY_LEGACY_NAMES, ReadableDataList.valueOf(IList.ofAll(JdkCollectionBridge.asYdkObjectIterable(legacyNames))));

        // Without a type builder no type keys are written, and createRepositoryTypeBuilder later
        // receives a map without them.
        if (typeBuilder != null) {
            typeBuilder.fillProperties(PROPERTY_REPOSITORY_TYPE_BUILDER, properties);
        }

        properties.put(PROPERTY_IS_ARRAY, isArray);

        // Requirements are saved by enum name, which the restoring constructor parses back with
        // valueOf.
        properties.put(PROPERTY_CREATE_REQUIREMENT, Text.valueOf(createRequirement.name()));
        properties.put(PROPERTY_READ_REQUIREMENT, Text.valueOf(readRequirement.name()));
        properties.put(PROPERTY_UPDATE_REQUIREMENT, Text.valueOf(updateRequirement.name()));

        properties.put(PROPERTY_EXAMPLE, example);
        properties.put(PROPERTY_SHORT_DESCRIPTION, shortDescription);
        properties.put(PROPERTY_DETAILS, saveDetails());
        properties.put(PROPERTY_IS_PRIMARY_KEY, isPrimaryKey);
        // The hint is saved as the Name of its constant, or Name.NIL when absent.
        properties.put(PROPERTY_HINT, this.hint != null ? Name.valueOf(hint.name()) : Name.NIL);

        // Subclass properties are put last, so any key they reuse replaces the value written
        // above.
        addAdditionalProperties(properties);

        return PropertyMapDataUtil.wrapPropertyMap(properties);
    }

    @Override
    @NotNull
    public ObjectModifier<T> nodeKilled(@NotNull IDENodeKillContext context) {
        // Acts only when the killed node is this entry's node-based type source. The returned
        // modifier calls setType with null, which drops the builder, resets the example to NIL and
        // kills the old builder.
        if (concernsThis(context.getDashboardDataKey())) {
            return (ctx, entry) -> {
                entry.setType(ctx, null);
                return entry;
            };
        }
        return ObjectModifier.noOp();
    }

    @Override
    @NotNull
    public ObjectModifier<T> nodeKeyChanged(@NotNull IDENodeKeyChangeContext context) {
        // Acts only when the old key matches the node-based type source; the modifier then rebinds
        // the builder through updateNodeKey.
        if (concernsThis(context.getOldNodeKey())) {
            return (ctx, entry) -> {
                entry.updateNodeKey(ctx.getExternalAccessManager().getNodeResolver(), context);
                return entry;
            };
        }
        return ObjectModifier.noOp();
    }

    @Override
    @NotNull
    public ObjectModifier<T> nodeChanged(@NotNull IDENode referencedNode, PropertyChangeEvent evt) {
        // Changes inside a referenced node never modify the entry.
        return ObjectModifier.noOp();
    }

    public Identifier getIdentifier() {
        return identifier;
    }

    public void setIdentifier(Identifier identifier) {
        this.identifier = identifier;
    }

    public Name getName() {
        return name;
    }

    public void setName(Name name) {
        this.name = name;
    }

    public UUID getUUID() {
        return uuid;
    }

    public void setCreateRequirement(OperationRequirement newState) {
        // Null becomes FORBIDDEN here and in the read and update setters, even though read
        // defaults to OBLIGATION in the constructor.
        this.createRequirement = newState == null ? OperationRequirement.FORBIDDEN : newState;
    }

    public void setReadRequirement(OperationRequirement newState) {
        this.readRequirement = newState == null ? OperationRequirement.FORBIDDEN : newState;
    }

    public void setUpdateRequirement(OperationRequirement newState) {
        this.updateRequirement = newState == null ? OperationRequirement.FORBIDDEN : newState;
    }

    public Bool isPrimaryKey() {
        return isPrimaryKey;
    }

    public void setIsPrimaryKey(Bool isPrimaryKey) {
        this.isPrimaryKey = isPrimaryKey;
    }

    public void setHint(DataColumn.SpecialColumnFeature hint) {
        this.hint = hint;
    }

    public DataColumn.SpecialColumnFeature getHint() {
        return hint;
    }

    public Text getDescription() {
        return this.shortDescription;
    }

    public VarChar getExampleData() {
        return example;
    }

    public void setExample(VarChar example) {
        this.example = example;
    }

    public void setDescription(Text description) {
        this.shortDescription = description;
    }

    public MediaDocument getDetails() {
        return details;
    }

    public void setDetails(MediaDocument details) {
        this.details = details;
    }

    @Override
    public String getCurrentName() {
        // Requires a non-null name.
        return name.stringValue();
    }

    public List<String> getLegacyNames() {
        // Returns a new list of plain strings on each call.
        return legacyNames.stream().map(AbstractUnicode::stringValue).collect(Collectors.toList());
    }

    public List<Name> getLegacyNameList() {
        // Returns the live list; changes made through it alter this entry's legacy names and the
        // names that getAllNames reports.
        return legacyNames;
    }

    public void setLegacyNames(List<Name> legacyNames) {
        // Keeps the given list itself rather than a copy of its contents.
        this.legacyNames = legacyNames;
    }

    @Override
    public ContentValueType getIDEContentValueType(UserMode userMode) {
        // Null when no type is set; the GLOBAL default in DefaultIDEDataStructureEntry also
        // resolves through this method.
        return typeBuilder != null ? typeBuilder.createContentValueType(userMode) : null;
    }

    @Nullable
    public RepositoryTypeBuilder getTypeBuilder() {
        return typeBuilder;
    }

    public void setType(IDEContext context, Object typeSource) {
        NodeResolver nodeResolver = context.getExternalAccessManager().getNodeResolver();
        // The builder is rebuilt unless the new source equals the current one, and a null source
        // always clears it. Example: setting the same DataType again leaves the builder and the
        // example untouched, while switching from a DataType to a node creates a
        // RepositoryNodeTypeBuilder.
        if (typeBuilder == null || typeSource == null || !typeBuilder.hasEqualSource(typeSource)) {
            RepositoryTypeBuilder oldTypeBuilder = typeBuilder;
            // Any source that is neither a DataType nor an AbstractIDENode leaves the entry
            // without a builder.
            if (typeSource instanceof DataType) {
                typeBuilder = new RepositoryStaticDataTypeBuilder((DataType) typeSource);
            } else if (typeSource instanceof AbstractIDENode) {
                typeBuilder = new RepositoryNodeTypeBuilder((AbstractIDENode & IDENodeListener) owner, (AbstractIDENode) typeSource, nodeResolver);
            } else {
                typeBuilder = null;
            }

            // Reset the example if the type was removed or is a data structure.
            if (typeBuilder == null || typeBuilder.getTypeSource(nodeResolver) instanceof RQLDataStructureNode || typeBuilder.getTypeSource(nodeResolver) instanceof IDEDataStructureNode) {
                this.example = VarChar.NIL;
            }

            // The replaced builder is killed only after the new one is in place, and only if it
            // was node-based.
            if (oldTypeBuilder instanceof RepositoryNodeTypeBuilder) {
                ((RepositoryNodeTypeBuilder) oldTypeBuilder).kill(context);
            }
        }
    }

    @Override
    public boolean isArray() {
        return isArray.booleanValue();
    }

    public void setIsArray(boolean value) {
        this.isArray = Bool.valueOf(value);
    }

    public OperationRequirement getExecuteOperationRequirement() {
        // Execution is never supported for data structure entries.
        return OperationRequirement.FORBIDDEN;
    }

    @Override
    public OperationRequirement getCreateOperationRequirement() {
        return createRequirement;
    }

    @Override
    public OperationRequirement getReadOperationRequirement() {
        return readRequirement;
    }

    @Override
    public OperationRequirement getUpdateOperationRequirement() {
        return updateRequirement;
    }

    public String getExample() {
        // Requires a non-null example; an unset example is VarChar.NIL rather than null.
        return example.stringValue();
    }

    public String getShortDescription() {
        // Formats the description for display through the current display format context.
        return DisplayDataFormatContextManager.toDisplayString(this.shortDescription);
    }

    public String getLongDescription() {
        // Null rather than empty text when the details document is empty.
        return details.isEmpty() ? null : details.getText();
    }

    public AbstractIDENode getOwner() {
        return owner;
    }

    public Collection<RQLSourceCodeNode> getDescendingNodes(NodeResolver nodeResolver) {
        // An entry without a type has no descending nodes.
        return typeBuilder == null ? Collections.emptyList() : typeBuilder.getDescendingNodes(nodeResolver);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        // Owner and legacy names take no part in equality; every other field is compared.
        if (!(other instanceof IDEDataStructureEntry)) return false;

        IDEDataStructureEntry o = (IDEDataStructureEntry) other;

        if (!identifier.equals(o.identifier)) return false;
        if (createRequirement != o.createRequirement) return false;
        if (details != null ? !details.equals(o.details) : o.details != null) return false;
        if (!example.equals(o.example)) return false;
        if (!name.equals(o.name)) return false;
        if (isArray != o.isArray) return false;
        if (readRequirement != o.readRequirement) return false;
        if (!shortDescription.equals(o.shortDescription)) return false;
        if (typeBuilder != null ? !typeBuilder.equals(o.typeBuilder) : o.typeBuilder != null) return false;
        if (updateRequirement != o.updateRequirement) return false;
        if (!uuid.equals(o.uuid)) return false;
        if (!isPrimaryKey.equals(o.isPrimaryKey)) return false;

        return this.hint == o.hint;
    }

    @Override
    public int hashCode() {
        // Hashes only the UUID, which equals also requires to match, so equal entries hash alike.
        return uuid.hashCode();
    }

    /*package*/ Set<Name> getAllNames() {
        // The set collapses a legacy name equal to the current name, so an entry is listed at most
        // once under each name in the duplicate check.
        Set<Name> allNames = new HashSet<>(legacyNames);

        allNames.add(name);

        return allNames;
    }

    protected MediaDocument loadDetails(Binary details) {
        // NIL stands for an empty document, the reverse of saveDetails.
        if (details.isNIL()) {
            return new MediaDocument();
        }

        return (MediaDocument) MediaPartExternalizer.toMediaPart(details.getBytes());
    }

    protected Binary saveDetails() {
        // An empty document is saved as NIL, so saving and loading it yields a new empty
        // MediaDocument.
        if (details.isEmpty()) {
            return Binary.NIL;
        }

        return Binary.valueOf(MediaPartExternalizer.toByteArray(details));
    }

    protected void setTypeBuilder(@Nullable RepositoryTypeBuilder typeBuilder) {
        this.typeBuilder = typeBuilder;
    }

    protected void updateNodeKey(NodeResolver nodeResolver, IDENodeKeyChangeContext context) {
        // Callers must have matched the key through concernsThis first; with any other builder,
        // the assertion or the cast fails.
        assert typeBuilder instanceof RepositoryNodeTypeBuilder;

        ((RepositoryNodeTypeBuilder) typeBuilder).updateNodeKey(nodeResolver, context);
    }

    // Hook for subclasses to persist additional properties.
    protected void addAdditionalProperties(Map<String, Data> properties) {
    }

    /**
     * False when there is no type or a static data type, so only node-based sources react to node
     * events.
     */
    protected boolean concernsThis(DashboardDataKey key) {
        if (!(typeBuilder instanceof RepositoryNodeTypeBuilder)) {
            return false;
        }

        return ((RepositoryNodeTypeBuilder) typeBuilder).pointsToNode(key);
    }

}
