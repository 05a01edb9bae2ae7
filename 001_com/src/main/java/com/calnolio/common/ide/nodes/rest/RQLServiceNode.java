/*
 * Models one REST service in the IDE definition tree and keeps its roles, request and response
 * containers, write-transaction flag, service source code and descendant nodes. A new node is
 * built from an IDEContext and completed in finalizeCreation. An imported node is rebuilt from the
 * property map that fillInAdditionalProperties writes, and the same keys are used in both
 * directions. The static initEditControllerProperties ties the property keys to the nested change
 * operations and registers the editor tabs. For compilation, createCompilationUnits hands out the
 * service source and a generated container class, and compiler results come back through
 * updateCompilerMessages. The kill and key-change callbacks keep the role references in step with
 * the role nodes.
 */
package com.calnolio.common.ide.nodes.rest;

import com.calnolio.base.collection.JdkCollectionBridge;
import com.calnolio.base.collection.list.IList;
import com.calnolio.base.collection.list.RList;
import com.calnolio.base.collection.map.RMap;
import com.calnolio.base.collection.map.WMap;
import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.action.list.complex.ChangeComplexListRowAction;
import com.calnolio.common.ide.action.list.complex.RemoveComplexListRowAction;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.externaleditor.FileSyncableIDENode;
import com.calnolio.common.ide.nodes.AbstractListPropertyChangeOperation;
import com.calnolio.common.ide.nodes.AbstractPropertyChangeOperation;
import com.calnolio.common.ide.nodes.ConfigurationContainer;
import com.calnolio.common.ide.nodes.DefaultPropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.PasteContext;
import com.calnolio.common.ide.nodes.columnmetadatahandler.ColumnMetaDataHandler;
import com.calnolio.common.ide.nodes.columnmetadatahandler.ColumnMetaDataHandlerNode;
import com.calnolio.common.ide.nodes.columnmetadatahandler.RQLServiceColumnMetaDataHandler;
import com.calnolio.common.ide.nodes.datatype.UserDefinedDataIDENode;
import com.calnolio.common.ide.nodes.interfaces.PackageDependentIDENode;
import com.calnolio.common.ide.nodes.interfaces.RowBuilderConfigIDENode;
import com.calnolio.common.ide.nodes.java.GenericJavaClassNode;
import com.calnolio.common.ide.nodes.java.JavaSourceCodeHolder;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.rest.datastructure.RQLDataStructureNode;
import com.calnolio.common.ide.nodes.rest.resources.RQLInterfaceNode;
import com.calnolio.common.ide.nodes.rest.resources.RQLObjectClassNode;
import com.calnolio.common.ide.nodes.rest.resources.RQLObjectNode;
import com.calnolio.common.ide.nodes.rest.resources.RQLSingletonNode;
import com.calnolio.common.ide.nodes.rest.resources.RQLSourceCodeNode;
import com.calnolio.common.ide.nodes.rest.util.RQLDescendingNodesDelegate;
import com.calnolio.common.ide.nodes.rest.util.RQLSourceCodeHolder;
import com.calnolio.common.ide.nodes.util.NodeClassSet;
import com.calnolio.common.ide.nodes.util.NodeReferenceComplexProperty;
import com.calnolio.common.ide.operations.IDEExecuteOperation;
import com.calnolio.common.ide.sections.DefaultRowBuilderTab;
import com.calnolio.common.ide.sections.IDEDescriptionTab;
import com.calnolio.common.ide.sections.rest.ChoosableJavaClassNameRowBuilder;
import com.calnolio.common.ide.sections.rest.ContainerPathRowBuilder;
import com.calnolio.common.ide.sections.rest.DeviatingNameRowBuilder;
import com.calnolio.common.ide.sections.rest.GenericClassesConfigurationTab;
import com.calnolio.common.ide.sections.rest.URIOverviewDetailPanel;
import com.calnolio.common.ide.sections.rest.schema.RQLSourceCodeTab;
import com.calnolio.common.ide.sections.rest.service.FieldsRowBuilder;
import com.calnolio.common.ide.sections.rest.service.RequestResponseTab;
import com.calnolio.common.ide.sections.rest.service.RolesRowBuilder;
import com.calnolio.common.ide.sections.rest.service.RunInWriteTransactionBuilder;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.util.InternalIDEUtil;
import com.calnolio.common.ide.validation.ValidationResult;
import com.calnolio.lisa.util.compiler.CompilationResult;
import com.calnolio.lisa.util.compiler.CompilationUnit;
import com.calnolio.lisa.util.compiler.CompilerMessage;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.collection.ReadableDataList;
import ln.base_data.collection.ReadableDataMap;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;
import ln.base_data.text.VarChar;
import ln.base_util.Util;
import ln.modeling.node.NodeID;

import calnolio.api.rest.contract.ContainerResourceDefinition;
import calnolio.api.rest.contract.DataStructureEntry;
import calnolio.api.rest.contract.Operation;
import calnolio.api.rest.contract.OperationType;
import calnolio.api.rest.contract.ResourceDefinitionRoot;
import calnolio.api.rest.contract.ResourceRole;
import calnolio.api.rest.contract.ServiceDefinition;
import calnolio.plaf.jre.service.res.codegenerator.CodeCreationFailedException;
import calnolio.plaf.jre.service.res.codegenerator.JavaClassWriter;
import calnolio.plaf.jre.service.res.messaging.ContainerUtil;

import org.jetbrains.annotations.NotNull;

/*
 A service node in the REST definition tree.
 */
public class RQLServiceNode extends AbstractURIPathSegmentNode implements ServiceDefinition, RowBuilderConfigIDENode,
        JavaClassNameHolder, ContainerResourceDefinition, PackageDependentIDENode, RQLSourceCodeNode,
        FileSyncableIDENode, ColumnMetaDataHandlerNode {

    // property keys
    public static final String PROPERTY_REQUEST_RESOURCE_CONTENT_TYPE = "propRequestResourceContentType";
    public static final String PROPERTY_RESPONSE_RESOURCE_CONTENT_TYPE = "propResponseResourceContentType";
    public static final String PROPERTY_ROLE_ELEMENTS_LIST = "propRoleElementsList";
    public static final String PROPERTY_REQUEST_ENTRY_LIST = "propRequestEntryList";
    public static final String PROPERTY_RESPONSE_ENTRY_LIST = "propResponseEntryList";
    public static final String RUN_IN_WRITE_TRANSACTION_KEY = "runInWriteTransactionKey";
    public static final String PROPERTY_SERVICE_SOURCE_CODE = "propertyServiceSourceCode";

    /**
     * The only operation this service offers; getSupportedOperations and getOperation both hand
     * out this one instance.
     */
    private final IDEExecuteOperation executeOperation;
    /**
     * Role references in list order; they are persisted under PROPERTY_ROLE_ELEMENTS_LIST, edited
     * in place through RoleListOperation, and rows whose role node is killed are dropped in
     * nodeKilled.
     */
    private final List<NodeReferenceComplexProperty<RoleIDENode>> roleElements = new ArrayList<>();
    /**
     * Each container holds a content type and an entry list; hasContainer and hasTableDefinition
     * are derived only from the entry lists.
     */
    private final ConfigurationContainer requestContainer;
    private final ConfigurationContainer responseContainer;
    /**
     * Stays false for a node created through the IDE; the import constructor overwrites it from
     * the stored Bool.
     */
    private boolean runInWriteTransaction = false;
    private final JavaClassNameDelegate<RQLServiceNode> javaClassNameDelegate;
    /**
     * Shared by compilation, editing and validation: it holds the source text and the compiler
     * messages for that text.
     */
    private final RQLSourceCodeHolder sourceCodeHolder = new RQLSourceCodeHolder();
    private final RQLDescendingNodesDelegate descendingNodesDelegate;

    /**
     * Returned as is by getSupportedNodeClasses; the set is static, so every service node reports
     * the same classes.
     */
    private static final NodeClassSet supportedNodeClasses = 
    NodeClassSet.of(
        RoleIDENode.class, 
        RQLInterfaceNode.class,
        RQLObjectClassNode.class,
        RQLObjectNode.class,
        RQLSingletonNode.class, 
        RQLDataStructureNode.class,
        RQLEnumIDENode.class,
        IMDBSchemaNode.class,
        GenericJavaClassNode.class,
        UserDefinedDataIDENode.class
    );

    /**
     * One fixed-size list shared by all instances and returned directly by getRowBuilderList; the
     * order here is the order of the builders in the list.
     */
    private static final List<RowBuilder> rowBuilders = Arrays.asList(
        DeviatingNameRowBuilder.ROW_BUILDER,
        ChoosableJavaClassNameRowBuilder.ROW_BUILDER,
        ContainerPathRowBuilder.ROW_BUILDER,
        RolesRowBuilder.ROW_BUILDER,
        RunInWriteTransactionBuilder.ROW_BUILDER, 
        FieldsRowBuilder.ROW_BUILDER
    );

    /**
     * Constructor for a node created in the IDE; it sets no source code, because finalizeCreation
     * later fills in a generated stub.
     */
    public RQLServiceNode(IDEContext context, NewNodeConfigurationContainer container) {
        super(context, container);
        javaClassNameDelegate = new JavaClassNameDelegate<>(this);
        executeOperation = new IDEExecuteOperation(this);
        // Both containers get this node as owner, and the container type tells the request
        // container apart from the response container.
        requestContainer = new ConfigurationContainer(ConfigurationContainer.ContainerType.REQUEST, this);
        responseContainer = new ConfigurationContainer(ConfigurationContainer.ContainerType.RESPONSE, this);

        descendingNodesDelegate = new RQLDescendingNodesDelegate(this);
    }

    /**
     * Import constructor: the role list and the write-transaction Bool must be present in
     * properties, because the cast, the loop and booleanValue are applied without a null check.
     */
    public RQLServiceNode(final ImportHandler importHandler, Map<String, Data> properties) {
        super(importHandler, properties);
        javaClassNameDelegate = new JavaClassNameDelegate<>(this, properties);

        executeOperation = new IDEExecuteOperation(this);

        // Each stored map becomes one NodeReferenceComplexProperty, so the role order after import
        // matches the stored list.
        final ReadableDataList<ReadableDataMap> roleList = (ReadableDataList<ReadableDataMap>) properties.get(PROPERTY_ROLE_ELEMENTS_LIST);
        for (final ReadableDataMap element : roleList) {
            final NodeReferenceComplexProperty<RoleIDENode> roleProperty = new NodeReferenceComplexProperty<>(importHandler, this, element);
            roleElements.add(roleProperty);
        }

        requestContainer = new ConfigurationContainer(ConfigurationContainer.ContainerType.REQUEST, this, importHandler, properties);
        responseContainer = new ConfigurationContainer(ConfigurationContainer.ContainerType.RESPONSE, this, importHandler, properties);
        runInWriteTransaction = ((Bool) properties.get(RUN_IN_WRITE_TRANSACTION_KEY)).booleanValue();

        // Listener registration is deferred to a finalizer of the import handler instead of
        // running in the constructor; finalizeCreation does the same registration for nodes
        // created in the IDE.
        importHandler.addFinalizer(() -> {
            IMDBSchemaNode imdbSchema = getIMDBSchema();
            if (imdbSchema != null) {
                imdbSchema.registerIDENodeListener(this);
            }
        });

        // Reads the same key that fillPropertyMap writes in fillInAdditionalProperties.
        sourceCodeHolder.initBy(properties, PROPERTY_SERVICE_SOURCE_CODE);

        descendingNodesDelegate = new RQLDescendingNodesDelegate(this);
        descendingNodesDelegate.initBy(importHandler, properties);
    }

    /**
     * Registers the operations of the superclass and of the source-code interface first, then this
     * class's operations, each one found later by its property name.
     */
    public static void initEditControllerProperties() {
        AbstractURIPathSegmentNode.initEditControllerProperties();
        RQLSourceCodeNode.registerPropertyChangeOperation();

        IDENodeEditController.registerPropertyChangeOperation(
            new RequestContentTypeOperation(),
            new ResponseContentTypeOperation(),
            new RoleListOperation(),
            new RequestEntryListOperation(),
            new ResponseEntryListOperation(),
            new RunInWriteTransactionOperation(),
            new DefaultPropertyChangeOperation<>(
                PROPERTY_SERVICE_SOURCE_CODE, 
                RQLServiceNode::getSourceCode, 
                RQLServiceNode::setSourceCode
            )
        );
        // The overview panel and the tabs are keyed by this node's meta-info ID, the same ID that
        // getNodeMetaInfoID returns.
        IDENodeEditController.registerOverviewPanelMetaInfo(IDENodeMetaInfo.NODE_ID_RQL_SERVICE_NODE, URIOverviewDetailPanel.OVERVIEW_PANEL_META_INFO);
        // The source code tab watches the transient property that clearCompilerMessages and
        // updateCompilerMessages fire, and it receives createStubSourceCode as its stub factory.
        IDENodeEditController.registerTabMetaInfos(
            IDENodeMetaInfo.NODE_ID_RQL_SERVICE_NODE,
            DefaultRowBuilderTab.TAB_META_INFO, 
            GenericClassesConfigurationTab.TAB_META_INFO, 
            RQLSourceCodeTab.createTabMetaInfo(
                PROPERTY_SERVICE_SOURCE_CODE, 
                "transientPropertySourceCodeCompilerMessages", 
                UIText.DE("Quellcode"), 
                RQLServiceNode::createStubSourceCode
            ), 
            IDEDescriptionTab.TAB_META_INFO);
    }

    /**
     * Returns two units: the user source under the qualified class name, for example package path
     * a.b and name Foo give a.b.Foo, and the generated container under the container path followed
     * by "._message." and the container class name.
     */
    @Override
    public List<CompilationUnit> createCompilationUnits(ResourceDefinitionRoot rootNode) {
        return Arrays.asList(
            sourceCodeHolder.createCompilationUnit(getQualifiedClassName()),
            new CompilationUnit(getMessageContainerClassName(), createContainerCode())
        );
    }

    @Override
    public void clearCompilerMessages(final JavaSourceCodeHolder.NotificationHelper notificationHelper) {
        sourceCodeHolder.clearCompilerMessages();
        notificationHelper.firePropertyChangeEvent(this, "transientPropertySourceCodeCompilerMessages", null, getCompilerMessages());
        notificationHelper.scheduleValidation(this);
    }

    @Override
    public void updateCompilerMessages(CompilationResult result, final JavaSourceCodeHolder.NotificationHelper notificationHelper) {
        sourceCodeHolder.updateCompilerMessages(result, getQualifiedClassName(), getMessageContainerClassName());
        notificationHelper.firePropertyChangeEvent(this, "transientPropertySourceCodeCompilerMessages", null, getCompilerMessages());
        notificationHelper.scheduleValidation(this);
    }

    @Override
    public List<NodeReferenceComplexProperty<GenericJavaClassNode>> getJavaClassNodes() {
        return descendingNodesDelegate.getJavaClassNodes();
    }

    @Override
    public Collection<RQLSourceCodeNode> getDescendingNodes(NodeResolver nodeResolver) {
        return descendingNodesDelegate.getDescendingNodes(nodeResolver);
    }

    @Override
    public void finalizeCreation(IDEContext context) {
        super.finalizeCreation(context);
        IMDBSchemaNode imdbSchema = getIMDBSchema();
        if (imdbSchema != null) {
            imdbSchema.registerIDENodeListener(this);
        }

        javaClassNameDelegate.updatePackagePaths(context);

        sourceCodeHolder.setSourceCode(createStubSourceCode(context.getExternalAccessManager().getNodeResolver()));
    }

    @Override
    public JavaClassNameDelegate<RQLServiceNode> getJavaClassNameDelegate() {
        return javaClassNameDelegate;
    }

    /**
     * Casts the resource definition root, so a root of any other type throws ClassCastException,
     * and a null root yields null, which both callers check for.
     */
    @Override
    public IMDBSchemaNode getIMDBSchema() {
        return (IMDBSchemaNode) getResourceDefinitionRoot();
    }

    @Override
    public NodeID getNodeMetaInfoID() {
        return IDENodeMetaInfo.NODE_ID_RQL_SERVICE_NODE;
    }

    @Override
    @NotNull
    public NodeClassType getNodeClassType() {
        return NodeClassType.REST_SERVICE;
    }

    /**
     * Only EXECUTE is supported, and withResult does not affect the answer.
     */
    public boolean isMessageSupported(OperationType type, boolean withResult) {
        return type == OperationType.EXECUTE;
    }

    public boolean runInWriteTransaction() {
        return runInWriteTransaction;
    }

    @Override
    public boolean isDynamic() {
        return false;
    }

    /**
     * Resolves each role reference with the project's resolver and keeps the order of
     * roleElements.
     */
    public RList<ResourceRole> getRoles() {
        NodeResolver resolver = getProjectNode().getNodeResolver();
        return IList.ofAll(JdkCollectionBridge.asYdkObjectIterable(roleElements).map(v -> v.getNode(resolver)));
    }

    /**
     * Maps each role identifier to a one-element set holding EXECUTE; the assert only checks for
     * unresolved roles when assertions are enabled.
     */
    public RMap<String, Set<OperationType>> getGrantedOperationsForRole() {
        WMap<String, Set<OperationType>> result = WMap.of();
        NodeResolver nodeResolver = getProjectNode().getNodeResolver();
        for (NodeReferenceComplexProperty<RoleIDENode> roleRef : roleElements) {
            RoleIDENode role = roleRef.getNode(nodeResolver);
            assert(role != null);
            result.force(role.getIdentifier(), Collections.singleton(OperationType.EXECUTE));
        }
        return result;
    }

    public List<IDEExecuteOperation> getSupportedOperations() {
        return Collections.singletonList(executeOperation);
    }

    /**
     * Compares the type of the single operation with the argument, so any other type, null
     * included, returns null.
     */
    public Operation getOperation(OperationType type) {
        if (executeOperation.getOperationType().equals(type)) {
            return executeOperation;
        } else {
            return null;
        }
    }

    public void setRunInWriteTransaction(boolean runInWriteTransaction) {
        this.runInWriteTransaction = runInWriteTransaction;
    }

    @Override
    public void nodeKilled(IDEContext context, IDENodeKillContext killContext) {
        descendingNodesDelegate.nodeKilled(context, killContext);

        if (killContext.getNodeMetaInfoID().equals(IDENodeMetaInfo.NODE_ID_RQL_ROLE_NODE)) {
            boolean atLeastOneEntryDeleted = false;
            // Each matching row is removed at once with its own undo step, so the scan runs from
            // the end of the list and the indices still to visit are not shifted.
            for (int i = roleElements.size() - 1; i >= 0; i--) {
                NodeReferenceComplexProperty<RoleIDENode> row = roleElements.get(i);
                // A row matches when its reference points to the killed node's dashboard data key,
                // so several rows for the same role are all removed.
                if (row.pointsToNode(killContext.getDashboardDataKey())) {
                    context.getActionHandler().executeNowUndoAfterCurrentAction(
                        context, new RemoveComplexListRowAction(this, PROPERTY_ROLE_ELEMENTS_LIST, i), true
                    );
                    atLeastOneEntryDeleted = true;
                }
            }
            // One property change event with a null old value is fired after all removals, and
            // none when nothing matched.
            if (atLeastOneEntryDeleted) {
                firePropertyChangeEvent(context, PROPERTY_ROLE_ELEMENTS_LIST, null, roleElements);
            }
        }
    }

    @Override
    public void nodeKeyChanged(IDEContext context, IDENodeKeyChangeContext keyChangeContext) {
        descendingNodesDelegate.nodeKeyChanged(context, keyChangeContext);

        if (keyChangeContext.getNodeMetaInfoID().equals(IDENodeMetaInfo.NODE_ID_RQL_ROLE_NODE)) {
            // Every role reference gets the key change context, and the resulting action is
            // executed through executeIfNotEmpty.
            ChangeComplexListRowAction.modifyComplexList(this, PROPERTY_ROLE_ELEMENTS_LIST, roleElements,
                references -> references.nodeKeyChanged(keyChangeContext)
            ).executeIfNotEmpty(context);
        }
    }

    /**
     * Intentionally empty: changes to other nodes do not affect this service.
     */
    @Override
    public void nodeChanged(IDEContext context, @NotNull IDENode node, PropertyChangeEvent evt) {
    }

    @Override
    public NodeClassSet getSupportedNodeClasses() {
        return supportedNodeClasses;
    }

    @Override
    public boolean hasContainer(OperationType type, boolean isRequest) {
        if (type != OperationType.EXECUTE) {
            return false;
        }
        if (isRequest) {
            return !getRequestEntryList().isEmpty();
        } else {
            return !getResponseEntryList().isEmpty();
        }
    }

    @Override
    public List<? extends DataStructureEntry> getDataStructureEntries() {
        return Collections.emptyList();
    }

    @NotNull
    @Override
    public List<RowBuilder> getRowBuilderList() {
        return rowBuilders;
    }

    public RequestResponseTab.ResourceContentType getRequestResourceContentType() {
        return requestContainer.getResourceContentType();
    }

    public RequestResponseTab.ResourceContentType getResponseResourceContentType() {
        return responseContainer.getResourceContentType();
    }

    public List<ServiceDataStructureEntry> getRequestEntryList() {
        return requestContainer.getEntryList();
    }

    public List<ServiceDataStructureEntry> getResponseEntryList() {
        return responseContainer.getEntryList();
    }

    /**
     * Read from the Java class name delegate; createContainerCode and getMessageContainerClassName
     * both build their names from this path.
     */
    public String getContainerPath() {
        return getJavaClassNameDelegate().getContainerPath().stringValue();
    }

    @Override
    public void packageChanged(IDEContext context) {
        javaClassNameDelegate.updatePackagePaths(context);
    }

    public VarChar getSourceCode() {
        return sourceCodeHolder.getSourceCode();
    }

    /**
     * Generates the container source into the package formed by the container path plus
     * "._message", for example a.b gives a.b._message.
     */
    public String createContainerCode() {
        JavaClassWriter writer = new JavaClassWriter(false, new IDEResourceExtractor());
        try {
            return writer.createContainerSourceCode(this, getContainerPath() + "._message", false);
        } catch (CodeCreationFailedException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public ColumnMetaDataHandler createHandler() {
        return new RQLServiceColumnMetaDataHandler();
    }

    @Override
    public boolean hasTableDefinition() {
        return !getResponseEntryList().isEmpty() || !getRequestEntryList().isEmpty();
    }

    @Override
    public List<CompilerMessage> getCompilerMessages() {
        return sourceCodeHolder.getCompilerMessages();
    }

    @Override
    protected void doKill(IDEContext context) {
        for (NodeReferenceComplexProperty<RoleIDENode> roleRef : roleElements) {
            roleRef.kill(context);
        }
        this.requestContainer.doKill(context);
        this.responseContainer.doKill(context);
        descendingNodesDelegate.kill(context);
    }

    @Override
    protected void fillInAdditionalProperties(Map<String, Data> properties) {
        super.fillInAdditionalProperties(properties);
        properties.put(PROPERTY_ROLE_ELEMENTS_LIST,
            ReadableDataList.valueOf(IList.ofAll(JdkCollectionBridge.asYdkObjectIterable(roleElements).map(NodeReferenceComplexProperty::getPersistentRepresentation))));
        properties.put(RUN_IN_WRITE_TRANSACTION_KEY, Bool.valueOf(runInWriteTransaction));
        requestContainer.fillProperties(properties);
        responseContainer.fillProperties(properties);
        javaClassNameDelegate.fillInAdditionalProperties(properties);
        sourceCodeHolder.fillPropertyMap(properties, PROPERTY_SERVICE_SOURCE_CODE);
        descendingNodesDelegate.fillPropertyMap(properties);
    }

    @Override
    protected void doValidate(ValidationResult results, IDEExternalAccessManager manager) {
        super.doValidate(results, manager);
        javaClassNameDelegate.doValidate(results, manager);
        requestContainer.validateDataStructureEntries(results, manager);
        responseContainer.validateDataStructureEntries(results, manager);
        sourceCodeHolder.validate(results);
    }

    @Override
    protected void nodePasted(IDEContext context, PasteContext pasteContext) {
        super.nodePasted(context, pasteContext);
        javaClassNameDelegate.nodePasted(context);
    }

    /**
     * Builds the package from the path to the root and appends the node name after a dot;
     * createCompilationUnits and updateCompilerMessages use this name.
     */
    private String getQualifiedClassName() {
        return InternalIDEUtil.buildAbsolutePackagePathFor(InternalIDEUtil.calcPathToRoot(this)).stringValue()
            + "." + getName().stringValue();
    }

    /**
     * Container path, then "._message.", then the class name that ContainerUtil derives for this
     * resource.
     */
    private String getMessageContainerClassName() {
        return getContainerPath() + "._message." + ContainerUtil.getResourceContainerClassName(this);
    }

    private void setSourceCode(VarChar sourceCode) {
        sourceCodeHolder.setSourceCode(sourceCode);
    }

    /**
     * Builds the stub with a new JavaClassWriter from this node's current state; both
     * finalizeCreation and the source code tab call it.
     */
    private VarChar createStubSourceCode(NodeResolver nodeResolver) {
        return VarChar.valueOf(
            new JavaClassWriter(false, new IDEResourceExtractor()).createResourceStubSourceCode(this)
        );
    }

    /**
     * Edits the request container's content type; the container's return value tells whether
     * anything changed.
     */
    private static class RequestContentTypeOperation
        extends AbstractPropertyChangeOperation<RQLServiceNode, RequestResponseTab.ResourceContentType> {
        @Override
        protected boolean doSetValue(IDEContext context, RQLServiceNode node, RequestResponseTab.ResourceContentType oldValue, RequestResponseTab.ResourceContentType newValue) {
            return node.requestContainer.setResourceContentType(context, newValue);
        }

        @Override
        public String getPropertyName() {
            return PROPERTY_REQUEST_RESOURCE_CONTENT_TYPE;
        }

        @Override
        public RequestResponseTab.ResourceContentType getValue(IDEContext context, RQLServiceNode node) {
            return node.requestContainer.getResourceContentType();
        }
    }

    /**
     * Same as the request variant, but for the response container and its key.
     */
    private static class ResponseContentTypeOperation
        extends AbstractPropertyChangeOperation<RQLServiceNode, RequestResponseTab.ResourceContentType> {
        @Override
        protected boolean doSetValue(IDEContext context, RQLServiceNode node, RequestResponseTab.ResourceContentType oldValue, RequestResponseTab.ResourceContentType newValue) {
            return node.responseContainer.setResourceContentType(context, newValue);
        }

        @Override
        public String getPropertyName() {
            return PROPERTY_RESPONSE_RESOURCE_CONTENT_TYPE;
        }

        @Override
        public RequestResponseTab.ResourceContentType getValue(IDEContext context, RQLServiceNode node) {
            return node.responseContainer.getResourceContentType();
        }
    }

    /**
     * Hands the base class the live role list, so list edits change roleElements directly.
     */
    private static class RoleListOperation
        extends AbstractListPropertyChangeOperation<RQLServiceNode, NodeReferenceComplexProperty<RoleIDENode>> {
        @Override
        protected List<NodeReferenceComplexProperty<RoleIDENode>> getList(IDEContext context, RQLServiceNode node) {
            return node.roleElements;
        }

        @Override
        public String getPropertyName() {
            return PROPERTY_ROLE_ELEMENTS_LIST;
        }
    }

    /**
     * The write-transaction flag as a Boolean property.
     */
    private static class RunInWriteTransactionOperation
        extends AbstractPropertyChangeOperation<RQLServiceNode, Boolean> {

        @Override
        protected boolean doSetValue(IDEContext context, RQLServiceNode node, Boolean oldValue, Boolean newValue) {
            // Setting an equal value reports no change, so nothing is modified.
            if (Util.equals(oldValue, newValue)) {
                return false;
            }

            node.setRunInWriteTransaction(newValue.booleanValue());
            return true;
        }

        @Override
        public String getPropertyName() {
            return RUN_IN_WRITE_TRANSACTION_KEY;
        }

        @Override
        public Boolean getValue(IDEContext context, RQLServiceNode node) {
            return Boolean.valueOf(node.runInWriteTransaction());
        }
    }

    /**
     * Hands out the request container's live entry list for list editing.
     */
    private static class RequestEntryListOperation extends AbstractListPropertyChangeOperation<RQLServiceNode, ServiceDataStructureEntry> {
        @Override
        protected List<ServiceDataStructureEntry> getList(IDEContext context, RQLServiceNode node) {
            return node.requestContainer.getEntryList();
        }

        @Override
        public String getPropertyName() {
            return PROPERTY_REQUEST_ENTRY_LIST;
        }
    }

    /**
     * Hands out the response container's live entry list for list editing.
     */
    private static class ResponseEntryListOperation extends AbstractListPropertyChangeOperation<RQLServiceNode, ServiceDataStructureEntry> {
        @Override
        protected List<ServiceDataStructureEntry> getList(IDEContext context, RQLServiceNode node) {
            return node.responseContainer.getEntryList();
        }

        @Override
        public String getPropertyName() {
            return PROPERTY_RESPONSE_ENTRY_LIST;
        }
    }
}
