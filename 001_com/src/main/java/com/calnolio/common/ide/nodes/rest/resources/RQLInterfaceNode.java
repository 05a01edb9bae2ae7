/*
 * Models an interface-style resource in the IDE tree that carries its own RQL source code, keeps
 * its compiler messages and compiles to a single unit named by its package path and node name.
 * Reference tracking, persistence, validation, kill and key-change handling go to the shared
 * ResourceNodeDelegate, while the source code and compiler messages live in the
 * RQLSourceCodeHolder. A node made interactively gets generated stub source in
 * finalizeCreation(context). A node loaded through the ImportHandler keeps its stored source, and
 * its deferred finalizer only registers it with the enclosing IMDB schema.
 * getAllImplementingResources walks sub-resource references breadth-first to find the concrete
 * resources that inherit from this interface.
 */
package com.calnolio.common.ide.nodes.rest.resources;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.externaleditor.FileSyncableIDENode;
import com.calnolio.common.ide.nodes.AbstractActivatableResourceNode;
import com.calnolio.common.ide.nodes.AbstractPropertyChangeOperation;
import com.calnolio.common.ide.nodes.DefaultPropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.PasteContext;
import com.calnolio.common.ide.nodes.columnmetadatahandler.ColumnMetaDataHandler;
import com.calnolio.common.ide.nodes.columnmetadatahandler.ColumnMetaDataHandlerNode;
import com.calnolio.common.ide.nodes.columnmetadatahandler.DataStructureColumnMetaDataHandler;
import com.calnolio.common.ide.nodes.interfaces.PackageDependentIDENode;
import com.calnolio.common.ide.nodes.interfaces.RowBuilderConfigIDENode;
import com.calnolio.common.ide.nodes.java.GenericJavaClassNode;
import com.calnolio.common.ide.nodes.java.JavaSourceCodeHolder;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.rest.IDEResourceExtractor;
import com.calnolio.common.ide.nodes.rest.IMDBSchemaNode;
import com.calnolio.common.ide.nodes.rest.util.RQLSourceCodeHolder;
import com.calnolio.common.ide.nodes.rest.util.URIUtil;
import com.calnolio.common.ide.nodes.util.NodeReferenceComplexProperty;
import com.calnolio.common.ide.sections.DefaultRowBuilderTab;
import com.calnolio.common.ide.sections.IDEDescriptionTab;
import com.calnolio.common.ide.sections.rest.AbsoluteJavaClassNameRowBuilder;
import com.calnolio.common.ide.sections.rest.ChoosableJavaClassNameRowBuilder;
import com.calnolio.common.ide.sections.rest.resources.BaseInterfacesListRowBuilder;
import com.calnolio.common.ide.sections.rest.resources.InheritanceHierarchyTab;
import com.calnolio.common.ide.sections.rest.resources.ResourceContentRowBuilder;
import com.calnolio.common.ide.sections.rest.schema.RQLSourceCodeTab;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.util.InternalIDEUtil;
import com.calnolio.common.ide.validation.ValidationResult;
import com.calnolio.lisa.util.compiler.CompilationResult;
import com.calnolio.lisa.util.compiler.CompilationUnit;
import com.calnolio.lisa.util.compiler.CompilerMessage;

import java.beans.PropertyChangeEvent;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.stream.Collectors;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;
import ln.base_data.text.VarChar;
import ln.modeling.node.NodeID;

import calnolio.api.rest.contract.DataStructureEntriesProvider;
import calnolio.api.rest.contract.InterfaceDefinition;
import calnolio.api.rest.contract.ResourceDefinition;
import calnolio.api.rest.contract.ResourceDefinitionRoot;
import calnolio.plaf.jre.service.res.codegenerator.JavaClassWriter;
import calnolio.plaf.jre.service.res.messaging.ContainerUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RQLInterfaceNode extends AbstractActivatableResourceNode
		implements RowBuilderConfigIDENode, ResourceNode<RQLInterfaceNode>, InterfaceDefinition, PackageDependentIDENode,
		RQLSourceCodeNode, FileSyncableIDENode, ColumnMetaDataHandlerNode<RQLInterfaceNode> {

	/**
	 * Key under which the source code is written to and read from the property map, and the
	 * property the source-code tab and DefaultPropertyChangeOperation edit.
	 */
	public static final String PROPERTY_INTERFACE_SOURCE_CODE = "propertyInterfaceSourceCode";
	/**
	 * Name of a derived, read-only flag computed by ParentIMDBSchemaOperation; nodePasted fires a
	 * change for it so listeners re-read it after the node moves.
	 */
	public static final String IS_PARENT_IMDB_SCHEMA = "isParentIMDBSchema";

	/**
	 * One fixed-size list shared by every instance and returned directly by getRowBuilderList, so
	 * it must not be changed per node.
	 */
	private static final List<RowBuilder> rowBuilders = Arrays.asList(
			ChoosableJavaClassNameRowBuilder.ROW_BUILDER,
			AbsoluteJavaClassNameRowBuilder.ROW_BUILDER,
			BaseInterfacesListRowBuilder.ROW_BUILDER,
			ResourceContentRowBuilder.ROW_BUILDER);

	private final RQLSourceCodeHolder sourceCodeHolder = new RQLSourceCodeHolder();
	private final ResourceNodeDelegate<RQLInterfaceNode> resourceNodeDelegate;

	@SuppressWarnings("unused")
	public RQLInterfaceNode(IDEContext context, NewNodeConfigurationContainer configurationContainer) {
		super(context, configurationContainer);
		this.resourceNodeDelegate = new ResourceNodeDelegate<>(this);
	}

	@SuppressWarnings("unused")
	public RQLInterfaceNode(ImportHandler importHandler, Map<String, Data> propertyMap) {
		super(importHandler, propertyMap);
		this.resourceNodeDelegate = new ResourceNodeDelegate<>(this, importHandler, propertyMap);
		// The finalizer calls finalizeCreation with a null context, so an imported node only
		// registers as a schema listener and keeps the source restored on the next line instead of
		// getting a new stub.
		importHandler.addFinalizer(() -> {
			finalizeCreation(null);
		});
		this.sourceCodeHolder.initBy(propertyMap, PROPERTY_INTERFACE_SOURCE_CODE);
	}

	@SuppressWarnings("unused")
	public static void initEditControllerProperties() {
		AbstractActivatableResourceNode.initEditControllerProperties();

		// Tabs are registered in this order: row builders, inheritance hierarchy, source code with
		// its compiler messages, then description.
		IDENodeEditController.registerTabMetaInfos(IDENodeMetaInfo.NODE_ID_RQL_INTERFACE_NODE,
				DefaultRowBuilderTab.TAB_META_INFO,
				InheritanceHierarchyTab::new,
				RQLSourceCodeTab.createTabMetaInfo(PROPERTY_INTERFACE_SOURCE_CODE,
						"transientPropertySourceCodeCompilerMessages", UIText.DE("Quellcode")),
				IDEDescriptionTab.TAB_META_INFO);
		ResourceNode.registerPropertyChangeOperations();
		RQLSourceCodeNode.registerPropertyChangeOperation();
		// Registers the read-only parent-schema flag and the getter/setter pair that lets the edit
		// controller change the source code.
		IDENodeEditController.registerPropertyChangeOperation(
				new ParentIMDBSchemaOperation(),
				new DefaultPropertyChangeOperation<>(PROPERTY_INTERFACE_SOURCE_CODE, RQLInterfaceNode::getSourceCode, RQLInterfaceNode::setSourceCode));
	}

	@Override
	public void finalizeCreation(IDEContext context) {
		// Registering with the schema lets nodeChanged receive schema events; a node outside any
		// schema skips this.
		IMDBSchemaNode imdbSchemaNode = getIMDBSchema();
		if (imdbSchemaNode != null) {
			imdbSchemaNode.registerIDENodeListener(this);
		}
		// Package paths are refreshed before the stub is built, and the stub then replaces
		// whatever source the holder held.
		if (context != null) {
			resourceNodeDelegate.getJavaClassNameDelegate().updatePackagePaths(context);
			this.sourceCodeHolder.setSourceCode(buildStubSourceCode(context.getExternalAccessManager().getNodeResolver()));
		}
	}

	@Override
	public void packageChanged(IDEContext context) {
		resourceNodeDelegate.getJavaClassNameDelegate().updatePackagePaths(context);
	}

	@Override
	@NotNull
	public List<RowBuilder> getRowBuilderList() {
		return rowBuilders;
	}

	@Override
	@NotNull
	public NodeClassType getNodeClassType() {
		return NodeClassType.REST_INTERFACE;
	}

	@Override
	public NodeID getNodeMetaInfoID() {
		return IDENodeMetaInfo.NODE_ID_RQL_INTERFACE_NODE;
	}

	@Override
	public void nodeKilled(IDEContext context, IDENodeKillContext killContext) {
		getResourceNodeDelegate().nodeKilled(context, killContext);
	}

	@Override
	public void nodeKeyChanged(IDEContext context, IDENodeKeyChangeContext keyChangeContext) {
		getResourceNodeDelegate().nodeKeyChanged(context, keyChangeContext);
	}

	@Override
	public void nodeChanged(IDEContext context, @NotNull IDENode changedNode, PropertyChangeEvent event) {
		getResourceNodeDelegate().nodeChanged(context, changedNode, event);
	}

	@Override
	public ResourceNodeDelegate<RQLInterfaceNode> getResourceNodeDelegate() {
		return this.resourceNodeDelegate;
	}

	@Override
	@Nullable
	public IMDBSchemaNode getIMDBSchema() {
		// The cast expects the resolved definition root to be either null or an IMDBSchemaNode.
		return (IMDBSchemaNode) URIUtil.getResourceDefinitionRoot(this);
	}

	/**
	 * Returns a list of all implementing resources that directly or indirectly inherit from this instance,
	 * but only if they are part of the given {@link ResourceDefinitionRoot}.
	 *
	 * @param root defines the resources which should be returned
	 * @return a list of all implementing resources that directly or indirectly inherit from this instance
	 */
	public List<? extends DataStructureEntriesProvider> getAllImplementingResources(ResourceDefinitionRoot root) {
		// Breadth-first walk: interface nodes are queued so their own sub-resources are visited,
		// and other nodes are collected only if root lists them. For example, this → A (interface)
		// → B (in root), C (not in root) gives [B]. A resource reached through two interfaces is
		// added once per path.
		List<DataStructureEntriesProvider> implementingResources = new ArrayList<>();
		NodeResolver nodeResolver = getProjectNode().getNodeResolver();
		Queue<RQLInterfaceNode> resources = new ArrayDeque<>();

		resources.add(this);
		while (!resources.isEmpty()) {
			RQLInterfaceNode interfaceNode = resources.remove();
			for (NodeReferenceComplexProperty ref : interfaceNode.getSubResourceNodes()) {
				ResourceNode node = (ResourceNode) ref.getNode(nodeResolver);
				if (node instanceof RQLInterfaceNode) {
					resources.add((RQLInterfaceNode) node);
				} else if (containsResourceDefinition(root, node)) {
					implementingResources.add(node);
				}
			}
		}
		return implementingResources;
	}

	@Override
	public List<CompilationUnit> createCompilationUnits(ResourceDefinitionRoot root) {
		// Exactly one unit, named by the same qualified class name that updateCompilerMessages
		// uses.
		return Collections.singletonList(this.sourceCodeHolder.createCompilationUnit(getQualifiedClassName()));
	}

	@Override
	public void clearCompilerMessages(JavaSourceCodeHolder.NotificationHelper eventFiringHelper) {
		this.sourceCodeHolder.clearCompilerMessages();
		// The old value is passed as null, so the event always differs from the new message list
		// and listeners refresh.
		eventFiringHelper.firePropertyChangeEvent(this,
				"transientPropertySourceCodeCompilerMessages",
				null,
				this.sourceCodeHolder.getCompilerMessages());
		// Revalidation follows because doValidate reads the compiler messages through the source
		// code holder.
		eventFiringHelper.scheduleValidation(this);
	}

	@Override
	public void updateCompilerMessages(CompilationResult compilationResult, JavaSourceCodeHolder.NotificationHelper eventFiringHelper) {
		// Uses the qualified class name that createCompilationUnits gave this node's unit.
		this.sourceCodeHolder.updateCompilerMessages(
				compilationResult, getQualifiedClassName());
		eventFiringHelper.firePropertyChangeEvent(this,
				"transientPropertySourceCodeCompilerMessages",
				null,
				this.sourceCodeHolder.getCompilerMessages());
		eventFiringHelper.scheduleValidation(this);
	}

	@Override
	public List<NodeReferenceComplexProperty<GenericJavaClassNode>> getJavaClassNodes() {
		// Interfaces are compiled from their own RQL source only, so there are no linked Java
		// class nodes.
		return Collections.emptyList();
	}

	@Override
	public Collection<RQLSourceCodeNode> getDescendingNodes(NodeResolver nodeResolver) {
		return this.resourceNodeDelegate.getSourceCodeNodes(nodeResolver);
	}

	public VarChar getSourceCode() {
		return this.sourceCodeHolder.getSourceCode();
	}

	@Override
	public List<CompilerMessage> getCompilerMessages() {
		return this.sourceCodeHolder.getCompilerMessages();
	}

	@Override
	public ColumnMetaDataHandler<RQLInterfaceNode> createHandler() {
		return new DataStructureColumnMetaDataHandler<>();
	}

	@Override
	public boolean hasTableDefinition() {
		// True only when content is switched on and there is at least one data structure entry.
		return hasContent().booleanValue() && !getDataStructureEntries().isEmpty();
	}

	@Override
	protected void doKill(IDEContext context) {
		this.resourceNodeDelegate.killReferences(context);
	}

	@Override
	protected void fillInAdditionalProperties(Map<String, Data> propertyMap) {
		// Properties are written in layers: the superclass first, then the delegate's resource
		// properties, then the source code under its key.
		super.fillInAdditionalProperties(propertyMap);
		this.resourceNodeDelegate.writeProperties(propertyMap);
		this.sourceCodeHolder.fillPropertyMap(propertyMap, PROPERTY_INTERFACE_SOURCE_CODE);
	}

	@Override
	protected void doValidate(ValidationResult validationResult, IDEExternalAccessManager externalAccessManager) {
		this.resourceNodeDelegate.validate(validationResult, externalAccessManager);
		// Validation combines the delegate's reference checks with the errors in the current
		// compiler messages.
		this.sourceCodeHolder.validate(validationResult);
	}

	@Override
	protected void nodePasted(IDEContext context, PasteContext pasteContext) {
		super.nodePasted(context, pasteContext);
		// Null old and new values force listeners to recompute the parent-schema flag, since the
		// pasted node may sit under a different schema.
		firePropertyChangeEvent(context, IS_PARENT_IMDB_SCHEMA, null, null);
		getJavaClassNameDelegate().nodePasted(context);
		this.resourceNodeDelegate.nodePasted(context, pasteContext);
	}

	private String getQualifiedClassName() {
		// Joins the absolute package path of the path to the root with the node name, e.g. package
		// path "a.b" and name "Foo" give "a.b.Foo".
		return InternalIDEUtil.buildAbsolutePackagePathFor(InternalIDEUtil.calcPathToRoot(this)).stringValue() + '.' + getName().stringValue();
	}

	private void setSourceCode(VarChar sourceCode) {
		this.sourceCodeHolder.setSourceCode(sourceCode);
	}

	private boolean containsResourceDefinition(ResourceDefinitionRoot root, ResourceNode node) {
		// Linear scan that compares each definition in root with node using equals.
		Iterator<ResourceDefinition> iterator = root.getAllResourceDefinitions();
		while (iterator.hasNext()) {
			if (iterator.next().equals(node)) {
				return true;
			}
		}
		return false;
	}

	private VarChar buildStubSourceCode(NodeResolver nodeResolver) {
		JavaClassWriter writer = new JavaClassWriter(false, new IDEResourceExtractor());
		List<String> imports = new ArrayList<>();
		// Builds the comma-separated simple names of the base interfaces for the extends clause,
		// e.g. p.X in this package and q.Y elsewhere give "X, Y". The peek adds an import only for
		// base interfaces in another package. joining consumes every element, so imports is
		// complete before the writer uses it.
		String extended = getBaseInterfaces()
				.stream()
				.map(ref -> ref.getNode(nodeResolver))
				.peek(classNode -> {
					if (!classNode.getPackageNode().equals(getPackageNode())) {
						imports.add(classNode.getExpandedJavaClassName());
					}
				})
				.map(ContainerUtil::getClassNameWithoutPackage)
				.collect(Collectors.joining(", "));
		return VarChar.valueOf(writer.createInterfaceStubSourceCode(this, imports, extended));
	}

	/**
	 * Backs the derived IS_PARENT_IMDB_SCHEMA property; doSetValue always returns false and
	 * changes nothing, so the value can only be read.
	 */
	static class ParentIMDBSchemaOperation extends AbstractPropertyChangeOperation<RQLInterfaceNode, Bool> {

		@Override
		protected boolean doSetValue(IDEContext context, RQLInterfaceNode node, Bool oldValue, Bool newValue) {
			return false;
		}

		@Override
		public String getPropertyName() {
			return IS_PARENT_IMDB_SCHEMA;
		}

		@Override
		public Bool getValue(IDEContext context, RQLInterfaceNode node) {
			return node.getIMDBSchema() == null ? Bool.FALSE : Bool.TRUE;
		}
	}

}
