/*
 * Keeps a data structure definition in the IDE as an ordered list of entries, together with column
 * metadata, RQL/SQL/view context flags, an activation flag and generated Java source. The node is
 * restored from a persistent property map in the second constructor and written back with the same
 * keys in fillInAdditionalProperties. Entries and column metadata are kept in step both ways.
 * EntryListPropertyChangeOperation rebuilds the metadata after an entry list edit, and
 * setColumnMetaData rebuilds the entries from new metadata. The transient updatingEntries flag
 * stops each side from triggering the other again. Callbacks about other nodes update entries
 * through undoable actions, and every Java source query goes through javaCodeDelegate.
 */
package com.calnolio.common.ide.nodes.datastructure;

import com.calnolio.base.collection.JdkCollectionBridge;
import com.calnolio.base.collection.list.IList;
import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.action.CompoundAction;
import com.calnolio.common.ide.action.PropertyChangeAction;
import com.calnolio.common.ide.action.list.complex.AddComplexListRowAction;
import com.calnolio.common.ide.action.list.complex.ChangeComplexListRowAction;
import com.calnolio.common.ide.action.list.complex.ClearComplexListAction;
import com.calnolio.common.ide.data.ColumnMetaData;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.AbstractListPropertyChangeOperation;
import com.calnolio.common.ide.nodes.DefaultPropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.columnmetadatahandler.ColumnMetaDataHandlerNode;
import com.calnolio.common.ide.nodes.columnmetadatahandler.DataStructureColumnMetaDataHandler;
import com.calnolio.common.ide.nodes.datamodel.jdbc.TableIndexNode;
import com.calnolio.common.ide.nodes.datatype.UserDefinedDataIDENode;
import com.calnolio.common.ide.nodes.interfaces.RowBuilderConfigIDENode;
import com.calnolio.common.ide.nodes.java.JavaCodeDelegate;
import com.calnolio.common.ide.nodes.java.JavaSourceCodeHolder;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.references.IDENodeListener;
import com.calnolio.common.ide.nodes.rest.datastructure.IDEDataStructureEntry;
import com.calnolio.common.ide.nodes.rest.resources.IDEResourceDataStructureEntryActionFactory;
import com.calnolio.common.ide.nodes.rest.type.RepositoryTypeBuilder;
import com.calnolio.common.ide.nodes.util.NodeClassSet;
import com.calnolio.common.ide.sections.DefaultRowBuilderTab;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.IDEDescriptionTab;
import com.calnolio.common.ide.sections.java.SourceCodeTab;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.validation.ValidationResult;
import com.calnolio.lisa.datawrapper.data.DataColumn;
import com.calnolio.lisa.datawrapper.data.DataRowMetaData;
import com.calnolio.lisa.util.compiler.CompilationResult;
import com.calnolio.lisa.util.compiler.CompilerMessage;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.collection.ReadableDataList;
import ln.base_data.collection.ReadableDataMap;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;
import ln.base_data.text.Identifier;
import ln.base_data.text.Name;
import ln.base_data.text.Text;
import ln.base_data.text.VarChar;
import ln.modeling.node.NodeID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class IDEDataStructureNode extends AbstractIDENode implements IDENodeListener, IDEDataStructure,
        ColumnMetaDataHandlerNode<IDEDataStructureNode>,
        TableDefinitionNode,
        JavaSourceCodeHolder,
        RowBuilderConfigIDENode {

    /**
     * Shared by every instance and returned unchanged by getRowBuilderList; the list is
     * unmodifiable, so callers cannot add or remove builders.
     */
    private static final List<RowBuilder> rowBuilders = Collections.unmodifiableList(Arrays.asList(
            new ContextRowBuilder(),
            new DataStructureRowBuilder()));

    /**
     * These keys serve both as persistent map keys and as names of the registered property change
     * operations, so renaming one breaks loading of stored nodes.
     */
    public static final String PROPERTY_ENTRY_LIST = "propertyEntryList";
    public static final String PROPERTY_RQL_SUPPORTED = "propertyRQLSupported";
    public static final String PROPERTY_SQL_SUPPORTED = "propertySQLSupported";
    public static final String PROPERTY_VIEW_SUPPORTED = "propertyViewSupported";
    public static final String PROPERTY_COLUMN_META_DATA = "propertyColumnMetaData";

    /**
     * Never persisted; it only names the read-only operation and the event that nodeChanged fires
     * when a referenced node changes but no entry needs replacing.
     */
    public static final String PROPERTY_SUB_STRUCTURE = "propertySubStructure";


    /**
     * The first constructor keeps these defaults. The import constructor falls back to the same
     * values when a key is absent, so nodes stored without a flag load as new ones would.
     */
    private Bool rqlSupported = Bool.FALSE;
    private Bool sqlSupported = Bool.FALSE;
    private Bool viewSupported = Bool.FALSE;
    private Bool activationFlag = Bool.TRUE;
    private ColumnMetaData columnMetaData = new ColumnMetaData();

    /**
     * Order matters: uniqueness checks, row actions and persisted output all use positions in this
     * list. It is final and changed in place, and getDataStructureEntries hands out this same
     * instance.
     */
    private final List<IDEDataStructureEntry> dataStructureEntries = new ArrayList<>();

    private final PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

    private transient JavaCodeDelegate<IDEDataStructureNode> javaCodeDelegate;

    public IDEDataStructureNode(IDEContext context, NewNodeConfigurationContainer configContainer) {
        super(context, configContainer);
        javaCodeDelegate = new JavaCodeDelegate<>(this, StructSourceCollector::new);
    }

    /**
     * Reads back what fillInAdditionalProperties wrote, including the literal "activated" key that
     * both methods must spell the same way.
     */
    public IDEDataStructureNode(ImportHandler handler, Map<String, Data> persistentProperties) {
        super(handler, persistentProperties);
        rqlSupported = (Bool) persistentProperties.getOrDefault(PROPERTY_RQL_SUPPORTED, Bool.FALSE);
        sqlSupported = (Bool) persistentProperties.getOrDefault(PROPERTY_SQL_SUPPORTED, Bool.FALSE);
        viewSupported = (Bool) persistentProperties.getOrDefault(PROPERTY_VIEW_SUPPORTED, Bool.FALSE);
        activationFlag = (Bool) persistentProperties.getOrDefault("activated", Bool.TRUE);

        // Each stored map becomes one entry, added in stored order, so positions after a reload
        // match those at save time.
        ReadableDataList<ReadableDataMap<Text, Data>> entryList = (ReadableDataList<ReadableDataMap<Text, Data>>) persistentProperties.get(PROPERTY_ENTRY_LIST);
        entryList.map(entryMap -> new IDEDataStructureEntry<>(this, handler, entryMap))
                .forEach(dataStructureEntries::add);

        columnMetaData = new ColumnMetaData(handler, this, PROPERTY_COLUMN_META_DATA, persistentProperties);

        javaCodeDelegate = new JavaCodeDelegate<>(this, StructSourceCollector::new);
    }

    /**
     * These private accessors are reached only through the method references registered in
     * initEditControllerProperties.
     */
    private Bool getRqlSupported() {
        return rqlSupported;
    }

    private void setRqlSupported(Bool rqlSupported) {
        this.rqlSupported = rqlSupported;
    }

    private Bool getSqlSupported() {
        return sqlSupported;
    }

    private void setSqlSupported(Bool sqlSupported) {
        this.sqlSupported = sqlSupported;
    }

    private Bool getViewSupported() {
        return viewSupported;
    }

    private void setViewSupported(Bool viewSupported) {
        this.viewSupported = viewSupported;
    }

    /**
     * Registers, once for the data structure node type, the tabs shown in the editor and the
     * operations through which the editor reads and writes properties.
     */
    public static void initEditControllerProperties() {
        IDENodeEditController.registerTabMetaInfos(IDENodeMetaInfo.NODE_ID_DATA_STRUCTURE_NODE,
                DefaultRowBuilderTab.TAB_META_INFO,
                SourceCodeTab.TAB_META_INFO,
                IDEDescriptionTab.TAB_META_INFO);
        // Three plain flag operations, then the entry list operation that resynchronises column
        // metadata, then the read-only sub-structure operation.
        IDENodeEditController.registerPropertyChangeOperation(
                new DefaultPropertyChangeOperation<>(PROPERTY_RQL_SUPPORTED,
                        IDEDataStructureNode::getRqlSupported,
                        IDEDataStructureNode::setRqlSupported),
                new DefaultPropertyChangeOperation<>(PROPERTY_SQL_SUPPORTED,
                        IDEDataStructureNode::getSqlSupported,
                        IDEDataStructureNode::setSqlSupported),
                new DefaultPropertyChangeOperation<>(PROPERTY_VIEW_SUPPORTED,
                        IDEDataStructureNode::getViewSupported,
                        IDEDataStructureNode::setViewSupported),
                new EntryListPropertyChangeOperation(),
                new SubStructurePropertyChangeOperation());
        JavaSourceCodeHolder.registerPropertyChangeOperations();
    }

    /**
     * Builds fresh row metadata from columnMetaData on every call, then wraps its column list so
     * callers cannot change it.
     */
    @Override
    public List<DataColumn> getDataColumns(NodeResolver nodeResolver) {
        DataRowMetaData dataRowMetaData = columnMetaData.createDataRowMetaData(nodeResolver);

        return Collections.unmodifiableList(
                dataRowMetaData.getDataColumnList());
    }

    @Override
    public DataRowMetaData getMetaData(NodeResolver nodeResolver) {
        return columnMetaData.createDataRowMetaData(nodeResolver);
    }

    @Override
    public ColumnMetaData getColumnMetaData() {
        return columnMetaData;
    }

    /**
     * Returns false and does nothing when the new metadata equals the current one. Otherwise the
     * old metadata is killed, with the replacement passed in, and then replaced. Outside an entry
     * list update, the entries are then rebuilt from the new metadata.
     */
    @Override
    public boolean setColumnMetaData(IDEContext context, ColumnMetaData columnMetaData) {
        if (!this.getColumnMetaData().equals(columnMetaData)) {
            this.columnMetaData.kill(context, columnMetaData);
            this.columnMetaData = columnMetaData;

            // EntryListPropertyChangeOperation sets updatingEntries before calling here. Without
            // this check, metadata derived from the entries would immediately regenerate those
            // same entries.
            if (!updatingEntries) {
                // sync entries with column meta data
                CompoundAction compoundAction = new CompoundAction();
                // The clear action is left out for an empty list, so an empty-to-empty rebuild
                // yields an empty compound action that is not executed.
                if (!dataStructureEntries.isEmpty()) {
                    compoundAction.addAction(new ClearComplexListAction<>(this, PROPERTY_ENTRY_LIST));
                }

                List<? extends IDEDataStructureEntry> entries = createHandler().createDataStructureFromMetaData(context, columnMetaData, this);
                if (!entries.isEmpty()) {
                    // Each generated entry is added at its position in the generated list, after
                    // the clear, so the result matches the handler's order.
                    entries.stream()
                            .map(entry -> new AddComplexListRowAction<>(this, PROPERTY_ENTRY_LIST, entry,
                                    entries.indexOf(entry)))
                            .forEachOrdered(compoundAction::addAction);
                }

                if (!compoundAction.isEmpty()) {
                    // All clear and add steps run as one compound action, so a single undo reverts
                    // the whole rebuild.
                    context.getActionHandler().executeNowUndoAfterCurrentAction(context, compoundAction);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Returns an empty list as soon as any entry is an array or of a non-simple type; otherwise
     * returns the entry names in list order.
     */
    @Override
    public List<String> getDataColumnsAsList(NodeResolver nodeResolver) {
        if (hasComplexEntries(nodeResolver)) {
            return Collections.emptyList();
        }

        return Collections.unmodifiableList(dataStructureEntries.stream()
                .map(entry -> entry.getName().stringValue())
                .collect(Collectors.toList()));
    }

    @Override
    public DataStructureColumnMetaDataHandler<IDEDataStructureNode> createHandler() {
        return new DataStructureColumnMetaDataHandler<>();
    }

    @Override
    public boolean hasTableDefinition() {
        // An entry list with complex entries gets an empty ColumnMetaData in
        // EntryListPropertyChangeOperation.setList, so such a structure reports no table
        // definition.
        return getColumnMetaData().getColumnCount() > 0;
    }

    @Override
    public NodeID getNodeMetaInfoID() {
        return IDENodeMetaInfo.NODE_ID_DATA_STRUCTURE_NODE;
    }

    @NotNull
    @Override
    public NodeClassType getNodeClassType() {
        return NodeClassType.DATA_STRUCTURE_NODE;
    }

    @Override
    public List<IDEDataStructureEntry> getDataStructureEntries() {
        // This is the live list: callers that change it change the node directly, without actions
        // or events.
        return dataStructureEntries;
    }

    @Override
    public NodeClassSet getSupportedNodeClasses() {
        return RepositoryTypeBuilder.SUPPORTED_NODE_CLASSES;
    }

    @Override
    public boolean isContextAvailableAsMember() {
        return false;
    }

    @Override
    public boolean useData() {
        return false;
    }

    @NotNull
    @Override
    public PropertyChangeSupport getPropertyChangeSupport() {
        return this.propertyChangeSupport;
    }

    @Override
    public void setActivationFlag(IDEContext context, Bool activationFlag) {
        // The comparison keeps a repeated set of the same value from invalidating the project's
        // Java environment.
        if (!this.activationFlag.equals(activationFlag)) {
            this.activationFlag = activationFlag;
            getProjectNode().getJavaEnvironment().invalidate();
        }
    }

    @Override
    public Bool getActivationFlag() {
        return this.activationFlag;
    }

    @Override
    public void nodeKilled(IDEContext context, IDENodeKillContext killContext) {
        // Each entry reacts to the killed node, and only the rows it changed are replaced through
        // actions. The UUID equality check is used to compare entries. Nothing runs when no row
        // changed.
        ChangeComplexListRowAction.modifyComplexList(this, PROPERTY_ENTRY_LIST, dataStructureEntries,
                entry -> entry.nodeKilled(killContext),
                IDEResourceDataStructureEntryActionFactory.UUID_EQUALITY_CHECK)
                .executeIfNotEmpty(context);
    }

    @Override
    public void nodeKeyChanged(IDEContext context, IDENodeKeyChangeContext keyChangeContext) {
        // Works like nodeKilled but with the default equality check; executeIfNotEmpty runs the
        // actions only when some entry reacted to the key change.
        ChangeComplexListRowAction.modifyComplexList(this, PROPERTY_ENTRY_LIST, dataStructureEntries,
                entry -> entry.nodeKeyChanged(keyChangeContext))
                .executeIfNotEmpty(context);
    }

    @Override
    public void nodeChanged(IDEContext context, @NotNull IDENode node, PropertyChangeEvent event) {
        // Lets each entry react to the change and collects replacement actions for the entries
        // that changed.
        CompoundAction action = ChangeComplexListRowAction.modifyComplexList(
                this, PROPERTY_ENTRY_LIST, dataStructureEntries, entry -> entry.nodeChanged(node, event));

        if (!action.isEmpty()) {
            // Changed entries alter the generated class, so cached code is invalidated before the
            // replacements are applied.
            invalidateGeneratedCode(context);
            context.getActionHandler().executeNowUndoAfterCurrentAction(context, action);
        } else if (!updatingEntries && !transientPropertyNames.contains(event.getPropertyName())) {
            updatingEntries = true;
            // updatingEntries is set while firing, so a nested nodeChanged triggered by the event
            // fires nothing more. The finally block clears the flag even if a listener throws.
            try {
                firePropertyChangeEvent(context, PROPERTY_SUB_STRUCTURE, null, dataStructureEntries);
            } finally {
                updatingEntries = false;
            }
        }
    }

    @Override
    public void invalidateGeneratedCode(IDEContext context) {
        javaCodeDelegate.invalidateGeneratedCode(context);
    }

    @Override
    public void setCompilationResult(@NotNull NotificationHelper notificationHelper,
                                     @NotNull NodeResolver nodeResolver,
                                     @NotNull CompilationResult compilationResult) {
        javaCodeDelegate.setCompilationResult(notificationHelper, nodeResolver, compilationResult);
    }

    @Override
    public VarChar getSourceCode(NodeResolver nodeResolver) {
        return javaCodeDelegate.getSourceCode(nodeResolver);
    }

    @Override
    public String createJavaCodeForExport(NodeResolver nodeResolver) {
        return javaCodeDelegate.generateSourceCodeForExport(nodeResolver);
    }

    @Override
    public boolean isAutoGeneratedMethod(NodeResolver nodeResolver, String name, List<String> parameterTypes) {
        return javaCodeDelegate.isAutoGeneratedMethod(nodeResolver, name, parameterTypes);
    }

    @Override
    public boolean isAutoGeneratedMember(String memberName, String memberTypeClassName, NodeResolver nodeResolver) {
        return javaCodeDelegate.isAutoGeneratedMember(memberName, memberTypeClassName, nodeResolver);
    }

    @Override
    public String getQualifiedClassName() {
        // For example, package "a.b" and node name "Point" give "a.b.Point".
        return getPackageName() + "." + getNodeName().stringValue();
    }

    @NotNull
    @Override
    public List<CompilerMessage> getCompilerMessages() {
        return javaCodeDelegate.getCompilerMessages();
    }

    @NotNull
    @Override
    public List<RowBuilder> getRowBuilderList() {
        return rowBuilders;
    }

    /**
     * RQL depends only on the flag, while SQL and view support below also require that no entry is
     * complex.
     */
    public boolean isRQLSupported() {
        return this.rqlSupported.booleanValue();
    }

    public boolean isSQLSupported(NodeResolver nodeResolver) {
        return this.sqlSupported.booleanValue() && !hasComplexEntries(nodeResolver);
    }

    public boolean isViewSupported(NodeResolver nodeResolver) {
        return this.viewSupported.booleanValue() && !hasComplexEntries(nodeResolver);
    }

    @Override
    protected void nameChanged(@Nullable IDEContext context, Identifier oldIdentifier, Identifier name) {
        super.nameChanged(context, oldIdentifier, name);
        // The generated class name comes from the node name (see getQualifiedClassName), so a
        // rename must invalidate the generated code.
        invalidateGeneratedCode(context);
    }

    @Override
    protected void doKill(IDEContext context) {
        // Entries are killed first and the code delegate last.
        for (IDEDataStructureEntry entry : dataStructureEntries) {
            entry.kill(context);
        }
        javaCodeDelegate.kill(context);
    }

    @Override
    protected void childAdded(@Nullable IDEContext context, AbstractIDENode childNode) {
        super.childAdded(context, childNode);

        // Only a newly added TableIndexNode, outside a paste and with a context, gets its
        // "tableNode" property set to this node. The change is queued after undo and before the
        // current action.
        if (context != null && !this.isPasteInProgress() && childNode instanceof TableIndexNode) {
            context.getActionHandler().executeAfterUndoBeforeCurrentAction(context,
                    new PropertyChangeAction(context, childNode, "tableNode", this));
        }
    }

    @Override
    protected void fillInAdditionalProperties(Map<String, Data> persistentProperties) {
        persistentProperties.put(PROPERTY_RQL_SUPPORTED, rqlSupported);
        persistentProperties.put(PROPERTY_SQL_SUPPORTED, sqlSupported);
        persistentProperties.put(PROPERTY_VIEW_SUPPORTED, viewSupported);
        persistentProperties.put("activated", activationFlag);

        // Entries are stored in list order as their persistent representations, which the import
        // constructor turns back into entries.
        persistentProperties.put(PROPERTY_ENTRY_LIST,
                ReadableDataList.valueOf(
                        IList.ofAll(
                                JdkCollectionBridge.asYdkObjectIterable(dataStructureEntries).map(
                                        IDEDataStructureEntry::getPersistentRepresentation))));

        columnMetaData.fillProperties(PROPERTY_COLUMN_META_DATA, persistentProperties);
    }

    @Override
    protected void doValidate(ValidationResult validationResult, IDEExternalAccessManager externalAccessManager) {
        // A structure usable in no context at all is an error; at least one of the three flags
        // must be true.
        if (rqlSupported.isFalse()
                && sqlSupported.isFalse()
                && viewSupported.isFalse()) {
            validationResult.error(UIText.DE("Bitte wählen Sie mindestens einen Kontext, in dem die Datenstruktur verwendet werden kann!"));
        }

        // Complex entries rule out SQL and view use, and each enabled flag gets its own error. RQL
        // stays allowed.
        if (hasComplexEntries(externalAccessManager.getNodeResolver())) {
            if (sqlSupported.isTrue()) {
                validationResult.error(UIText.DE("Hierarchische Typen und Listen werden in SQL-Tabellen nicht unterstützt!"));
            }
            if (viewSupported.isTrue()) {
                validationResult.error(UIText.DE("Hierarchische Typen und Listen werden in Tabellen (DE:Darstellung) nicht unterstützt!"));
            }
        }

        // For each index i, only later entries are compared, so a value that appears k times gives
        // k-1 errors. For names [a, b, a], only i = 0 reports 'a'.
        for (int i = 0; i < dataStructureEntries.size(); i++) {
            if (!isIdentifierUnique(dataStructureEntries.get(i).getIdentifier(), i)) {
                validationResult.error(
                        UIText.textDE("Der Bezeichner '%1' wird mehrfach verwendet!")
                                .param("%1", dataStructureEntries.get(i).getIdentifier())
                                .build());
            }
            if (!isNameUnique(dataStructureEntries.get(i).getName(), i)) {
                validationResult.error(
                        UIText.textDE("Der Name '%1' wird mehrfach verwendet!")
                                .param("%1", dataStructureEntries.get(i).getName())
                                .build());
            }
        }

        // Compilation problems are added after all structural checks.
        javaCodeDelegate.validateCompilation(validationResult);
    }

    /**
     * skip(excludeIndex + 1) limits the comparison to entries after excludeIndex, which is what
     * keeps duplicates from being reported twice.
     */
    private boolean isNameUnique(Name name, int excludeIndex) {
        return dataStructureEntries.stream()
                .skip(excludeIndex + 1)
                .noneMatch(entry -> entry.getName().equals(name));
    }

    private boolean isIdentifierUnique(Identifier identifier, int excludeIndex) {
        return dataStructureEntries.stream()
                .skip(excludeIndex + 1)
                .noneMatch(entry -> entry.getIdentifier().equals(identifier));
    }

    /**
     * An entry is complex when it is an array, or when its type builder's source is neither a
     * DataType nor a UserDefinedDataIDENode. Entries without a type builder count as simple, and
     * the first complex entry ends the scan.
     */
    private boolean hasComplexEntries(NodeResolver nodeResolver) {
        for (IDEDataStructureEntry entry : dataStructureEntries) {
            if (entry.isArray()) {
                return true;
            }

            RepositoryTypeBuilder typeBuilder = entry.getTypeBuilder();

            if(typeBuilder == null) {
                continue;
            }

            if(!(typeBuilder.getTypeSource(nodeResolver) instanceof DataType)
                    && !(typeBuilder.getTypeSource(nodeResolver) instanceof UserDefinedDataIDENode)) {
                return true;
            }
        }

        return false;
    }

    /**
     * After the base class stores the new entry list, the column metadata is regenerated from it,
     * and generated code is invalidated.
     */
    private static class EntryListPropertyChangeOperation extends AbstractListPropertyChangeOperation<IDEDataStructureNode, IDEDataStructureEntry> {

        @Override
        protected List<IDEDataStructureEntry> getList(IDEContext context, IDEDataStructureNode node) {
            return node.getDataStructureEntries();
        }

        @Override
        public String getPropertyName() {
            return IDEDataStructureNode.PROPERTY_ENTRY_LIST;
        }

        @Override
        protected void setList(IDEContext context, IDEDataStructureNode node, List<IDEDataStructureEntry> dataStructureEntries) {
            super.setList(context, node, dataStructureEntries);

            // updatingEntries makes setColumnMetaData skip rebuilding entries from the metadata
            // derived here. The finally block resets it even if a step throws.
            node.updatingEntries = true;
            try {
                // Complex entries get empty metadata, so hasTableDefinition turns false; otherwise
                // the handler builds metadata from the entries.
                if (node.hasComplexEntries(context.getExternalAccessManager().getNodeResolver())) {
                    node.setColumnMetaData(context, new ColumnMetaData());
                } else {
                    node.setColumnMetaData(context, node.createHandler().create(context, (IDEDPSectionModel) null, node));
                }
                node.invalidateGeneratedCode(context);
            } finally {
                node.updatingEntries = false;
            }
        }
    }

    /**
     * Exposes the same entry list under the sub-structure name as read-only, giving the event
     * fired in nodeChanged a registered property.
     */
    private static class SubStructurePropertyChangeOperation extends AbstractListPropertyChangeOperation<IDEDataStructureNode, IDEDataStructureEntry> {
        @Override
        public String getPropertyName() {
            return PROPERTY_SUB_STRUCTURE;
        }

        @Override
        public boolean isReadOnlyProperty() {
            return true;
        }

        @Override
        protected List<IDEDataStructureEntry> getList(IDEContext context, IDEDataStructureNode node) {
            return node.getDataStructureEntries();
        }
    }

    /**
     * Change events from referenced nodes that carry one of these names are not relayed by
     * nodeChanged as sub-structure events.
     */
    private static final List<String> transientPropertyNames = Collections.unmodifiableList(Arrays.asList(
            "transientPropertySourceCodeCompilerMessages",
            "sourceCode",
            "compilerMessages"));
    /**
     * Re-entrance guard shared by setColumnMetaData, nodeChanged and
     * EntryListPropertyChangeOperation. It is transient, so a stored node never starts out in the
     * middle of an update.
     */
    private transient boolean updatingEntries;
}
