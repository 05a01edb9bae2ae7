/*
 * Models an RQL enumeration as an IDE node: it keeps an ordered list of field entries and persists
 * them together with a Java class name delegate and a namespace delegate. Its constants are the
 * RQLConstantIDENode children, filtered out of the child iterator. As a REST resource it offers
 * only READ, whose response is an array. Listener callbacks for killed, re-keyed or changed nodes
 * become row changes on the field list, batched into one undoable compound action. The
 * source-generation methods turn the node name, container path, constants and entries into three
 * Java texts: the enum, its container enum in the message sub-package, and a constants container
 * class.
 */
package com.calnolio.common.ide.nodes.rest;

import com.calnolio.base.collection.JdkCollectionBridge;
import com.calnolio.base.collection.list.IList;
import com.calnolio.base.collection.list.RList;
import com.calnolio.base.collection.map.IMap;
import com.calnolio.base.collection.map.RMap;
import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.action.ComplexProperty;
import com.calnolio.common.ide.action.CompoundAction;
import com.calnolio.common.ide.action.list.complex.ChangeComplexListRowAction;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.externaleditor.FileSyncableIDENode;
import com.calnolio.common.ide.nodes.AbstractListPropertyChangeOperation;
import com.calnolio.common.ide.nodes.DefaultNodeResolver;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.PasteContext;
import com.calnolio.common.ide.nodes.interfaces.PackageDependentIDENode;
import com.calnolio.common.ide.nodes.interfaces.RowBuilderConfigIDENode;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.rest.constant.RQLConstantIDENode;
import com.calnolio.common.ide.nodes.rest.datastructure.IDEDataStructureEntryUtil;
import com.calnolio.common.ide.nodes.rest.resources.IDEResourceDataStructureEntryActionFactory;
import com.calnolio.common.ide.nodes.rest.schema.NamespaceHolder;
import com.calnolio.common.ide.nodes.rest.schema.NamespaceHolderDelegate;
import com.calnolio.common.ide.nodes.rest.type.RepositoryTypeBuilder;
import com.calnolio.common.ide.nodes.util.NodeClassSet;
import com.calnolio.common.ide.operations.IDEReadOperation;
import com.calnolio.common.ide.operations.OperationContentProvider;
import com.calnolio.common.ide.sections.DefaultRowBuilderTab;
import com.calnolio.common.ide.sections.IDEDescriptionTab;
import com.calnolio.common.ide.sections.rest.ContainerPathRowBuilder;
import com.calnolio.common.ide.sections.rest.DeviatingNameRowBuilder;
import com.calnolio.common.ide.sections.rest.URIOverviewDetailPanel;
import com.calnolio.common.ide.sections.rest.enumsection.EnumFieldsListRowBuilder;
import com.calnolio.common.ide.sections.rest.schema.RQLNamespaceTab;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.util.PropertyData;
import com.calnolio.common.ide.validation.ValidationResult;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.collection.ReadableDataList;
import ln.base_data.collection.ReadableDataMap;
import ln.base_data.i18n.UIText;
import ln.base_util.IteratorUtil;
import ln.base_util.StringUtil;
import ln.modeling.node.NodeID;

import calnolio.api.rest.contract.ConstantDefinition;
import calnolio.api.rest.contract.EnumDefinition;
import calnolio.api.rest.contract.Operation;
import calnolio.api.rest.contract.OperationType;
import calnolio.api.rest.contract.ResourceRole;
import calnolio.api.rest.contract.content.ContainerResourceContentValueType;
import calnolio.api.rest.contract.content.ContentValueType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * IDE representation of an RQL enumeration: a fixed set of constants ({@link RQLConstantIDENode} children), each
 * holding a value for every field of the enumeration. Only static data types may be used as field types.
 * <p>
 * In the external editor an enumeration is written as three files: the enum class itself, its container in the
 * {@code _message} sub-package and the container of its constants.
 */
public class RQLEnumIDENode extends AbstractURIPathSegmentNode implements EnumDefinition,
                                                                        JavaClassNameHolder,
                                                                        FileSyncableIDENode,
                                                                        RowBuilderConfigIDENode,
                                                                        OperationContentProvider,
                                                                        NamespaceHolder,
                                                                        PackageDependentIDENode
{
    /**
     * Property of the enumeration's field list; the constants listen to it to adjust their values.
     */
    public static final String PROPERTY_ENUM_FIELD_LIST = "propEnumFieldList";

    /**
     * Appended as the last package segment for the container sources, e.g. container path "a.b"
     * gives "a.b._message" and an empty path gives "_message".
     */
    private static final String MESSAGE_PACKAGE = "_message";
    /**
     * One tab per nesting level in every generated source text.
     */
    private static final String INDENT = "\t";

    /**
     * Shared by all instances and returned as-is by getRowBuilderList; Arrays.asList gives a
     * fixed-size list, so callers cannot add or remove builders.
     */
    private static final List<RowBuilder> rowBuilders = Arrays.asList(
            DeviatingNameRowBuilder.ROW_BUILDER,
            ContainerPathRowBuilder.ROW_BUILDER,
            EnumFieldsListRowBuilder.ROW_BUILDER);

    /**
     * Live list of the enumeration's fields: the field-list change operation edits it in place
     * through getDataStructureEntries, and its order fixes both the persisted order and the order
     * of generated fields and accessors.
     */
    private final List<EnumDataStructureEntry> entries = new ArrayList<>();
    /**
     * Created once per node, so getSupportedOperations and getOperation(READ) hand out the same
     * instance.
     */
    private final IDEReadOperation readOperation = new IDEReadOperation(this);
    private final JavaClassNameDelegate<RQLEnumIDENode> javaClassNameDelegate;
    private final NamespaceHolderDelegate namespaceHolderDelegate;

    /**
     * Constructor for a freshly created node: both delegates start with default settings and the
     * entry list starts empty.
     */
    public RQLEnumIDENode(IDEContext context, NewNodeConfigurationContainer configurationContainer)
    {
        super(context, configurationContainer);
        this.javaClassNameDelegate = new JavaClassNameDelegate<>(this);
        this.namespaceHolderDelegate = new NamespaceHolderDelegate();
    }

    /**
     * Import constructor. The entries field is already initialised here because field initialisers
     * run right after the super constructor returns, so the stored rows can be appended in their
     * saved order.
     */
    public RQLEnumIDENode(ImportHandler importHandler, Map<String, Data> propertyMap)
    {
        super(importHandler, propertyMap);
        for (ReadableDataMap entry : PropertyData.<ReadableDataMap>getReadableDataList(propertyMap, PROPERTY_ENUM_FIELD_LIST))
        {
            entries.add(new EnumDataStructureEntry(this, importHandler, entry));
        }
        // A stored Java class name is restored only when its key is present in the map; otherwise
        // a default delegate is used, as for a new node.
        this.javaClassNameDelegate = propertyMap.containsKey(JavaClassNameDelegate.PROPERTY_JAVA_CLASS_NAME)
                ? new JavaClassNameDelegate<>(this, propertyMap)
                : new JavaClassNameDelegate<>(this);
        // as with object classes: stored namespace settings are recognised by the segment number
        this.namespaceHolderDelegate = propertyMap.containsKey("propertyCurrentPathSegmentNumber")
                ? new NamespaceHolderDelegate(importHandler, propertyMap)
                : new NamespaceHolderDelegate();
    }

    /**
     * Must run before enum nodes are edited: it first registers the superclass's settings, then
     * the three tabs in their display order, the overview panel, and the operation that applies
     * edits of the field list.
     */
    public static void initEditControllerProperties()
    {
        AbstractURIPathSegmentNode.initEditControllerProperties();
        IDENodeEditController.registerTabMetaInfos(IDENodeMetaInfo.NODE_ID_RQL_ENUM_NODE,
                                                   DefaultRowBuilderTab.TAB_META_INFO,
                                                   RQLNamespaceTab.TAB_META_INFO,
                                                   IDEDescriptionTab.TAB_META_INFO);
        IDENodeEditController.registerOverviewPanelMetaInfo(IDENodeMetaInfo.NODE_ID_RQL_ENUM_NODE,
                                                            URIOverviewDetailPanel.OVERVIEW_PANEL_META_INFO);
        IDENodeEditController.registerPropertyChangeOperation(new EnumFieldListChangeOperation());
    }

    @Override
    public NodeID getNodeMetaInfoID()
    {
        return IDENodeMetaInfo.NODE_ID_RQL_ENUM_NODE;
    }

    @Override
    public @NotNull NodeClassType getNodeClassType()
    {
        return NodeClassType.REST_ENUM;
    }

    /**
     * Returning false marks the enumeration as fixed, in line with the restriction of its field
     * types to static data types.
     */
    @Override
    public boolean isDynamic()
    {
        // enum definitions are static
        return false;
    }

    @Override
    public @NotNull List<RowBuilder> getRowBuilderList()
    {
        // The same shared list for every node, so nothing may change it per instance.
        return rowBuilders;
    }

    /*
     * enumeration content
     */

    @Override
    public List<EnumDataStructureEntry> getDataStructureEntries()
    {
        // Not a copy: changes to the returned list change this node's state directly.
        return entries;
    }

    /**
     * The constants of this enumeration, i.e. its {@link RQLConstantIDENode} children.
     */
    @SuppressWarnings("unchecked")
    public Iterator<ConstantDefinition> getConstants()
    {
        // Each call yields a fresh iterator over the current children; children of any other class
        // are skipped, which is why the raw ClassFilterIterator needs the unchecked suppression.
        return new IteratorUtil.ClassFilterIterator(getChildrenIterator(), RQLConstantIDENode.class);
    }

    @Override
    public JavaClassNameDelegate<RQLEnumIDENode> getJavaClassNameDelegate()
    {
        return javaClassNameDelegate;
    }

    @Override
    public @Nullable IMDBSchemaNode getIMDBSchema()
    {
        return JavaClassNameDelegate.getIMDBSchemaNode(this);
    }

    @Override
    public String getContainerPath()
    {
        // May be an empty string; the source generators then write no package line and
        // messagePackage falls back to the bare sub-package.
        return javaClassNameDelegate.getContainerPath().stringValue();
    }

    @Override
    public NamespaceHolderDelegate getNamespaceHolderDelegate()
    {
        return namespaceHolderDelegate;
    }

    /*
     * operations: an enumeration can only be read; the answer is the list of its constants
     */

    public List<? extends Operation> getSupportedOperations()
    {
        // Immutable one-element list; READ is the only operation.
        return Collections.singletonList(readOperation);
    }

    @Override
    public Operation getOperation(OperationType type)
    {
        // Every type other than READ yields null, matching getSupportedOperations.
        return type == OperationType.READ ? readOperation : null;
    }

    public boolean isMessageSupported(OperationType type, boolean forResponse)
    {
        // Delegates to hasContainer so the two answers never diverge.
        return hasContainer(type, forResponse);
    }

    public boolean hasContainer(OperationType type, boolean forResponse)
    {
        // Only the READ request has a container; e.g. (READ, false) gives true, (READ, true) and
        // any other type give false.
        return type == OperationType.READ && !forResponse;
    }

    public boolean runInWriteTransaction()
    {
        return false;
    }

    /**
     * Role support is not implemented for enumerations.
     */
    public RList<ResourceRole> getRoles()
    {
        // Immutable empty list.
        return IList.of();
    }

    public RMap<String, Set<OperationType>> getGrantedOperationsForRole()
    {
        // Immutable empty map, consistent with there being no roles.
        return IMap.of();
    }

    @Override
    public ContentValueType getRequestContentValueType()
    {
        // Null because READ takes no request content.
        return null;
    }

    @Override
    public boolean isRequestArray(OperationType type)
    {
        return false;
    }

    @Override
    public ContentValueType getResponseContentValueType()
    {
        // Built anew on each call from the current name and description, so renames are reflected
        // without caching.
        return new ContainerResourceContentValueType(this, getName(), getResourceDescription(), false);
    }

    @Override
    public boolean isResponseArray(OperationType type)
    {
        // READ answers with the list of constants, hence an array.
        return type == OperationType.READ;
    }

    /*
     * life cycle
     */

    @Override
    public void finalizeCreation(IDEContext context)
    {
        // The superclass finishes creation first; the package paths are derived afterwards from
        // the resulting state.
        super.finalizeCreation(context);
        javaClassNameDelegate.updatePackagePaths(context);
    }

    @Override
    public void packageChanged(IDEContext context)
    {
        // Recomputes the package paths whenever the surrounding package changes, which in turn
        // moves the container path used by the generators.
        javaClassNameDelegate.updatePackagePaths(context);
    }

    @Override
    protected void nodePasted(IDEContext context, PasteContext pasteContext)
    {
        // Only the class name delegate reacts to pasting; entries and namespace settings are kept
        // as copied.
        javaClassNameDelegate.nodePasted(context);
    }

    @Override
    protected void fillInAdditionalProperties(Map<String, Data> propertyMap)
    {
        super.fillInAdditionalProperties(propertyMap);
        // Each entry's persistent representation is written in list order under
        // PROPERTY_ENUM_FIELD_LIST, which is exactly what the import constructor reads back.
        propertyMap.put(PROPERTY_ENUM_FIELD_LIST, ReadableDataList.valueOf(
                IList.ofAll(JdkCollectionBridge.asYdkObjectIterable(entries).map(EnumDataStructureEntry::getPersistentRepresentation))));
        javaClassNameDelegate.fillInAdditionalProperties(propertyMap);
        namespaceHolderDelegate.fillPropertyMap(propertyMap);
    }

    @Override
    protected void doValidate(ValidationResult result, IDEExternalAccessManager externalAccessManager)
    {
        // Superclass checks run first, then the delegates and the entries, all adding to the same
        // result.
        super.doValidate(result, externalAccessManager);
        javaClassNameDelegate.doValidate(result, externalAccessManager);
        namespaceHolderDelegate.validate(result, getProjectNode().getLanguageLevel());
        IDEDataStructureEntryUtil.validateDataStructureEntries(entries, result, externalAccessManager);
        // A fresh iterator is created for this check; having no constant children is only a
        // warning, not an error.
        if (!getConstants().hasNext())
        {
            result.warning(UIText.DE("Die Aufz\u00e4hlung enth\u00e4lt keine Konstanten!"));
        }
    }

    @Override
    protected void doKill(IDEContext context)
    {
        // Each entry is released with the node, so it stops following the nodes it is registered
        // with.
        for (EnumDataStructureEntry entry : entries)
        {
            entry.kill(context);
        }
    }

    /*
     * IDENodeListener: the field types are static, but the entries still follow the nodes they are registered with
     */

    @Override
    public void nodeKilled(IDEContext context, IDENodeKillContext killContext)
    {
        // All three listener callbacks funnel into updateEntries, differing only in which entry
        // method builds the modifier.
        updateEntries(context, entry -> entry.nodeKilled(killContext));
    }

    @Override
    public void nodeKeyChanged(IDEContext context, IDENodeKeyChangeContext keyChangeContext)
    {
        updateEntries(context, entry -> entry.nodeKeyChanged(keyChangeContext));
    }

    @Override
    public void nodeChanged(IDEContext context, @NotNull IDENode changedNode, PropertyChangeEvent event)
    {
        updateEntries(context, entry -> entry.nodeChanged(changedNode, event));
    }

    @Override
    public NodeClassSet getSupportedNodeClasses()
    {
        return RepositoryTypeBuilder.SUPPORTED_NODE_CLASSES;
    }

    /**
     * Collects the row changes of all affected entries into one compound action, so one undo reverts them.
     */
    private void updateEntries(IDEContext context,
                               java.util.function.Function<EnumDataStructureEntry, ComplexProperty.ObjectModifier> change)
    {
        // One compound action per notification, so a single undo reverts the changes to every
        // entry.
        CompoundAction action = new CompoundAction();
        for (EnumDataStructureEntry entry : entries)
        {
            ComplexProperty.ObjectModifier modifier = change.apply(entry);
            // No-op modifiers are skipped, so unaffected entries add no rows to the action.
            if (!modifier.isNoOp())
            {
                // Rows are matched with the factory's UUID equality check when the action is
                // applied.
                action.addAction(new ChangeComplexListRowAction<>(this, PROPERTY_ENUM_FIELD_LIST, entry, modifier)
                                         .useEqualityCheck(IDEResourceDataStructureEntryActionFactory.UUID_EQUALITY_CHECK));
            }
        }
        // When no entry changed, nothing is executed and no undo step is recorded.
        if (!action.isEmpty())
        {
            context.getActionHandler().executeNowUndoAfterCurrentAction(context, action);
        }
    }

    /*
     * source code for the external editor
     */

    /**
     * Name of the enum class file of the given enumeration node (without extension).
     */
    public static String getResourceClassName(FileSyncableIDENode node)
    {
        // The enum file is named after the node, without a prefix or suffix.
        return node.getNodeName().stringValue();
    }

    /**
     * Name of the container class of the given enumeration node, in the {@code _message} sub-package.
     */
    public static String getContainerClassName(FileSyncableIDENode node)
    {
        // The node name prefixed with an underscore, e.g. node "Color" gives "_Color".
        return "_" + node.getNodeName().stringValue();
    }

    /**
     * Name of the container class of the constants of the given enumeration node, in the {@code _message}
     * sub-package.
     */
    public static String getConstantContainerClassName(FileSyncableIDENode node)
    {
        // The container name followed by the constant container suffix, e.g. "_Color" plus that
        // suffix.
        return getContainerClassName(node) + RQLConstantIDENode.CONTAINER_SUFFIX;
    }

    /**
     * Creates the Java enum of this enumeration: one enum constant per constant node.
     *
     * @param comment the comment written above the enum
     */
    public String createRQLSourceCode(String comment)
    {
        StringBuilder builder = new StringBuilder();
        // An empty container path writes no package line, leaving the class in the default
        // package.
        appendPackage(builder, getContainerPath());
        builder.append("/**\n * ").append(comment).append("\n */\n");
        builder.append("public enum ").append(getResourceClassName(this)).append(" {\n");
        // Constants are joined by ",\n" and each is indented; e.g. RED and GREEN give
        // "\tRED,\n\tGREEN" followed by ";". With no constants the body is just ";", which is
        // still a valid enum.
        builder.append(String.join(",\n", constantNames(INDENT)));
        builder.append(";\n}\n");
        return builder.toString();
    }

    /**
     * Creates the container of this enumeration: the enum the messages use to transport its constants.
     */
    public String createContainerSourceCode()
    {
        StringBuilder builder = new StringBuilder();
        // The container enum lives in the message sub-package but lists the same constants as the
        // enum itself.
        appendPackage(builder, messagePackage());
        appendDescription(builder);
        builder.append("public enum ").append(getContainerClassName(this)).append(" {\n");
        builder.append(String.join(",\n", constantNames(INDENT)));
        builder.append(";\n}\n");
        return builder.toString();
    }

    /**
     * Creates the container of the constants: a class with one field (and its accessors) per field of this
     * enumeration. Null when the enumeration has no fields, so no file is written.
     */
    @Nullable
    public String createConstantContainerSourceCode()
    {
        // Without fields there is nothing to hold, so callers get null and must skip writing this
        // file.
        if (entries.isEmpty())
        {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        appendPackage(builder, messagePackage());
        appendDescription(builder);
        builder.append("public class ").append(getConstantContainerClassName(this)).append(" implements java.io.Serializable {\n");
        // The class implements java.io.Serializable, so a fixed serialVersionUID is declared.
        builder.append(INDENT).append("private static final long serialVersionUID = 1L;\n");
        for (EnumDataStructureEntry entry : entries)
        {
            // All field declarations come first, then all accessors, both in entry order.
            builder.append('\n').append(INDENT).append("private ").append(javaType(entry)).append(' ')
                   .append(fieldName(entry)).append(";\n");
        }
        for (EnumDataStructureEntry entry : entries)
        {
            String field = fieldName(entry);
            // Capitalises only the first character, e.g. field "colorCode" gives getColorCode and
            // setColorCode. This expects a non-empty name, since charAt(0) throws on an empty one.
            String accessor = Character.toUpperCase(field.charAt(0)) + field.substring(1);
            builder.append('\n').append(INDENT).append("public ").append(javaType(entry)).append(" get").append(accessor)
                   .append("() {\n").append(INDENT).append(INDENT).append("return ").append(field).append(";\n")
                   .append(INDENT).append("}\n");
            builder.append('\n').append(INDENT).append("public void set").append(accessor).append('(')
                   .append(javaType(entry)).append(" value) {\n").append(INDENT).append(INDENT).append("this.")
                   .append(field).append(" = value;\n").append(INDENT).append("}\n");
        }
        builder.append("}\n");
        return builder.toString();
    }

    private String messagePackage()
    {
        String containerPath = getContainerPath();
        // E.g. container path "a.b" gives "a.b._message"; an empty path gives "_message".
        return StringUtil.isEmpty(containerPath) ? MESSAGE_PACKAGE : containerPath + "." + MESSAGE_PACKAGE;
    }

    private static void appendPackage(StringBuilder builder, String packageName)
    {
        // Empty or missing names produce no package statement at all.
        if (!StringUtil.isEmpty(packageName))
        {
            builder.append("package ").append(packageName).append(";\n\n");
        }
    }

    private void appendDescription(StringBuilder builder)
    {
        String description = getResourceDescription();
        // The Javadoc always names the enumeration; the description is appended only when present.
        builder.append("/**\n * Aufz\u00e4hlung '").append(getNodeName().stringValue())
               .append("'");
        if (!StringUtil.isEmpty(description))
        {
            builder.append(": ").append(description.replace("*/", "* /"));
        }
        builder.append("\n */\n");
    }

    private List<String> constantNames(String indent)
    {
        List<String> names = new ArrayList<>();
        // The cast holds because getConstants only returns RQLConstantIDENode children; each name
        // gets the given indent.
        getConstants().forEachRemaining(constant -> names.add(indent + ((RQLConstantIDENode) constant).getNodeName().stringValue()));
        return names;
    }

    private static String fieldName(EnumDataStructureEntry entry)
    {
        String name = entry.getCurrentName();
        // Lowercases only the first character, e.g. entry "Code" gives field "code"; like the
        // accessor, it needs a non-empty name.
        return Character.toLowerCase(name.charAt(0)) + name.substring(1);
    }

    /**
     * The Java class of the entry's static data type; the base data class when it has none.
     */
    private static String javaType(EnumDataStructureEntry entry)
    {
        // The type source is resolved with a fresh DefaultNodeResolver; an entry without a type
        // builder counts as having no type.
        Object type = entry.getTypeBuilder() == null ? null : entry.getTypeBuilder().getTypeSource(new DefaultNodeResolver());
        // For a DataType the generated field uses the runtime class of its NIL value; any other
        // source, or none, falls back to the Data class name.
        return type instanceof DataType ? ((DataType<?>) type).NIL().getClass().getName() : Data.class.getName();
    }

    /**
     * Edits the field list of the enumeration.
     */
    private static class EnumFieldListChangeOperation extends AbstractListPropertyChangeOperation<RQLEnumIDENode, EnumDataStructureEntry>
    {
        @Override
        public String getPropertyName()
        {
            // Binds this operation to the field-list property registered in
            // initEditControllerProperties.
            return PROPERTY_ENUM_FIELD_LIST;
        }

        @Override
        protected List<EnumDataStructureEntry> getList(IDEContext context, RQLEnumIDENode node)
        {
            // Returns the node's live list, so the operation's edits change the node's entries
            // directly.
            return node.getDataStructureEntries();
        }
    }
}
