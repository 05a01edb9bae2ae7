/*
 * Describes the RQL and IMDB node kinds of the IDE to a base meta-info service that is configured
 * with the resource name "RQLIDENodeMetaInfo.xml". The static NodeID constants are the shared
 * keys: appendNodeMetaInfoBuilders turns each one into a node builder, getExternalAddableChildren
 * lists which of them can be created under a package node, and the registerV…LegacyHandlers
 * overrides attach conversion handlers to them on a DefaultIDEProjectLegacyHandler, one method per
 * project version step. The override methods only add entries to the target list, the returned map
 * or the legacy handler passed in. Several handlers are registered more than once for the same
 * node ID, so a node kind can carry several handlers for one version step. A single handler
 * instance is often registered for several node IDs, so any state it holds is shared by all of
 * those node kinds.
 */
package com.calnolio.common.ide.nodes.service;

import com.calnolio.common.ide.io.IDEVersion;
import com.calnolio.common.ide.io.legacy.DefaultIDEProjectLegacyHandler;
import com.calnolio.common.ide.io.legacy.IDENodeLegacyHandler;
import com.calnolio.common.ide.io.legacy.version105.RQLFieldDescriptionNodeLegacyHandler;
import com.calnolio.common.ide.io.legacy.version106.RQLEnumLegacyHandler;
import com.calnolio.common.ide.io.legacy.version106.Version106RQLIdentifierPathLegacyHandler;
import com.calnolio.common.ide.io.legacy.version107.NameSpaceHolderLegacyHandler;
import com.calnolio.common.ide.io.legacy.version107.Version107RQLIdentifierPathLegacyHandler;
import com.calnolio.common.ide.io.legacy.version109.OperationSupplementLegacyHandler;
import com.calnolio.common.ide.io.legacy.version110.SubResourceLegacyHandler;
import com.calnolio.common.ide.io.legacy.version111.DataStructureEntryLegacyHandler;
import com.calnolio.common.ide.io.legacy.version111.RQLRoleOperationsNodeLegacyHandler;
import com.calnolio.common.ide.io.legacy.version111.VirtualFieldsLowerCaseAndDecimalPointLegacyHandler;
import com.calnolio.common.ide.io.legacy.version112.EnhanceAPILegacyHandler;
import com.calnolio.common.ide.io.legacy.version112.JavaCompilationResultLegacyHandler;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.rest.IMDBModuleNode;
import com.calnolio.common.ide.nodes.rest.IMDBSchemaNode;
import com.calnolio.common.ide.nodes.rest.RQLDirectoryNode;
import com.calnolio.common.ide.nodes.rest.RQLEnumIDENode;
import com.calnolio.common.ide.nodes.rest.RQLServiceNode;
import com.calnolio.common.ide.nodes.rest.RoleIDENode;
import com.calnolio.common.ide.nodes.rest.constant.RQLConstantIDENode;
import com.calnolio.common.ide.nodes.rest.datastructure.RQLDataStructureNode;
import com.calnolio.common.ide.nodes.rest.resources.RQLInterfaceNode;
import com.calnolio.common.ide.nodes.rest.resources.RQLObjectClassNode;
import com.calnolio.common.ide.nodes.rest.resources.RQLObjectNode;
import com.calnolio.common.ide.nodes.rest.resources.RQLSingletonNode;
import com.calnolio.common.ide.nodes.rest.schema.CompilableRQLSchemaNode;
import com.calnolio.common.ide.nodes.rest.schema.RQLNamespaceFolder;
import com.calnolio.common.ide.nodes.rest.schema.RQLNamespaceResourceWrapper;
import com.calnolio.common.ide.nodes.rest.schema.RQLSchemaNode;
import com.calnolio.common.ide.nodes.spi.IDENodeMetaInfoBuilder;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ln.base_data.LegacyClassMapper;
import ln.modeling.node.NodeID;

import org.jetbrains.annotations.NotNull;

/**
 * Holds no instance fields. Every override builds its result from the static NodeID constants and
 * the arguments it receives.
 */
public class RQLIDENodeMetaInfoService extends AbstractXMLBasedIDENodeMetaInfoService {

	/**
	 * This field must stay declared above the NodeID constants. Its value comes from a method call
	 * rather than a compile-time constant, so static initializers run in textual order and a
	 * constant declared earlier would pass null to createNodeId. It is also passed into every
	 * builder in appendNodeMetaInfoBuilders.
	 */
	private static final String nodeMetaInfoClassName = RQLIDENodeMetaInfoService.class.getName();
	
	/**
	 * Each ID pairs this class's name with a number through createNodeId. The numbers are not
	 * contiguous or in declaration order (313 sits among 244 to 246), so a new ID has to be
	 * checked against all existing ones here rather than taken as the next value.
	 */
	public static final NodeID NODE_ID_IMDB_MODULE_NODE = createNodeId(nodeMetaInfoClassName, 218);
    public static final NodeID NODE_ID_IMDB_SCHEMA_NODE = createNodeId(nodeMetaInfoClassName, 219);
	public static final NodeID NODE_ID_RQL_INTERFACE_NODE = createNodeId(nodeMetaInfoClassName, 220);
	public static final NodeID NODE_ID_RQL_SINGLETON = createNodeId(nodeMetaInfoClassName, 221);
	public static final NodeID NODE_ID_RQL_SERVICE_NODE = createNodeId(nodeMetaInfoClassName, 222);
	public static final NodeID NODE_ID_RQL_DATA_STRUCTURE_NODE = createNodeId(nodeMetaInfoClassName, 223);
	public static final NodeID NODE_ID_RQL_RESOURCE_DIRECTORY_NODE = createNodeId(nodeMetaInfoClassName, 224);
	public static final NodeID NODE_ID_RQL_ROLE_NODE = createNodeId(nodeMetaInfoClassName, 225);

	public static final NodeID NODE_ID_RQL_ENUM_NODE = createNodeId(nodeMetaInfoClassName, 237);
	public static final NodeID NODE_ID_RQL_CONSTANT_NODE = createNodeId(nodeMetaInfoClassName, 238);
	public static final NodeID NODE_ID_RQL_OBJECT_CLASS_NODE = createNodeId(nodeMetaInfoClassName, 239);
	public static final NodeID NODE_ID_RQL_OBJECT_NODE = createNodeId(nodeMetaInfoClassName, 240);

	public static final NodeID NODE_ID_RQL_SCHEMA_NODE = createNodeId(nodeMetaInfoClassName, 244);
	public static final NodeID NODE_ID_COMPILABLE_RQL_SCHEMA_NODE = createNodeId(nodeMetaInfoClassName, 313);
	public static final NodeID NODE_ID_NAMESPACE_FOLDER = createNodeId(nodeMetaInfoClassName, 245);
	public static final NodeID NODE_ID_NAMESPACE_NODE = createNodeId(nodeMetaInfoClassName, 246);

	/**
	 * Hands the XML resource name to the superclass. This class never opens the file itself; it
	 * only receives the resulting idNodeMetaInfoMap in appendNodeMetaInfoBuilders.
	 */
	public RQLIDENodeMetaInfoService() {
		super("RQLIDENodeMetaInfo.xml");
	}

	/**
	 * Appends one builder for each of the sixteen NodeID constants, each built from the same
	 * idNodeMetaInfoMap. Every call passes the same argument order: node ID, IDEVersion, node
	 * class, NodeClassType, two constructor references, the owner class name, and a method that
	 * initialises edit-controller properties. Only IDEVersion.V105 and IDEVersion.V1811 appear.
	 * The list is only appended to, so builders added earlier by the caller are kept.
	 */
	@Override
	protected void appendNodeMetaInfoBuilders(List<IDENodeMetaInfoBuilder> target,
			Map<Integer, IDENodeMetaInfoImporter.NodeMetaInfo> idNodeMetaInfoMap) {
		// The two RoleIDENode::new references are bound to two different functional parameter
		// types of createNodeMetaInfoBuilder. This lets each one resolve to a different
		// RoleIDENode constructor, and the same holds for every node class below.
		target.add(this.createNodeMetaInfoBuilder(idNodeMetaInfoMap, NODE_ID_RQL_ROLE_NODE, IDEVersion.V105,
                RoleIDENode.class, NodeClassType.RQL_ROLE, RoleIDENode::new, RoleIDENode::new,
                nodeMetaInfoClassName, RoleIDENode::initEditControllerProperties));

		// IMDBSchemaNode, RQLSchemaNode and CompilableRQLSchemaNode all pass
		// NodeClassType.RQL_SCHEMA. The class type alone therefore does not tell these three node
		// kinds apart; only the NodeID and node class do.
		target.add(this.createNodeMetaInfoBuilder(idNodeMetaInfoMap, NODE_ID_IMDB_SCHEMA_NODE, IDEVersion.V105, IMDBSchemaNode.class,
				NodeClassType.RQL_SCHEMA, IMDBSchemaNode::new, IMDBSchemaNode::new, nodeMetaInfoClassName,
				IMDBSchemaNode::initEditControllerProperties));
		
		target.add(this.createNodeMetaInfoBuilder(idNodeMetaInfoMap, NODE_ID_IMDB_MODULE_NODE, IDEVersion.V105, IMDBModuleNode.class,
				NodeClassType.REST_MODULE, IMDBModuleNode::new, IMDBModuleNode::new, nodeMetaInfoClassName,
				IMDBModuleNode::initEditControllerProperties));

		// The interface, singleton, service, enum, object-class, object and compilable-schema
		// nodes are registered with IDEVersion.V1811. The role, IMDB schema, IMDB module,
		// data-structure, directory, constant, schema and both namespace nodes use
		// IDEVersion.V105.
		target.add(this.createNodeMetaInfoBuilder(idNodeMetaInfoMap, NODE_ID_RQL_INTERFACE_NODE, IDEVersion.V1811,
				RQLInterfaceNode.class, NodeClassType.REST_INTERFACE, RQLInterfaceNode::new, RQLInterfaceNode::new,
				nodeMetaInfoClassName, RQLInterfaceNode::initEditControllerProperties));

		target.add(this.createNodeMetaInfoBuilder(idNodeMetaInfoMap, NODE_ID_RQL_SINGLETON, IDEVersion.V1811,
				RQLSingletonNode.class, NodeClassType.REST_SINGLETON, RQLSingletonNode::new, RQLSingletonNode::new,
				nodeMetaInfoClassName, RQLSingletonNode::initEditControllerProperties));

		target.add(this.createNodeMetaInfoBuilder(idNodeMetaInfoMap, NODE_ID_RQL_SERVICE_NODE, IDEVersion.V1811,
				RQLServiceNode.class, NodeClassType.REST_SERVICE, RQLServiceNode::new, RQLServiceNode::new,
				nodeMetaInfoClassName, RQLServiceNode::initEditControllerProperties));

		target.add(this.createNodeMetaInfoBuilder(idNodeMetaInfoMap, NODE_ID_RQL_DATA_STRUCTURE_NODE, IDEVersion.V105,
				RQLDataStructureNode.class, NodeClassType.RESOURCE_FIELD_TYPE, RQLDataStructureNode::new, RQLDataStructureNode::new,
				nodeMetaInfoClassName, RQLDataStructureNode::initEditControllerProperties));

		target.add(this.createNodeMetaInfoBuilder(idNodeMetaInfoMap, NODE_ID_RQL_RESOURCE_DIRECTORY_NODE, IDEVersion.V105,
				RQLDirectoryNode.class, NodeClassType.REST_RESOURCE_DIRECTORY, RQLDirectoryNode::new, RQLDirectoryNode::new,
				nodeMetaInfoClassName, RQLDirectoryNode::initEditControllerProperties));

		target.add(this.createNodeMetaInfoBuilder(idNodeMetaInfoMap, NODE_ID_RQL_ENUM_NODE, IDEVersion.V1811,
				RQLEnumIDENode.class, NodeClassType.REST_ENUM,
				RQLEnumIDENode::new, RQLEnumIDENode::new, nodeMetaInfoClassName,
				RQLEnumIDENode::initEditControllerProperties));

		target.add(this.createNodeMetaInfoBuilder(idNodeMetaInfoMap, NODE_ID_RQL_CONSTANT_NODE, IDEVersion.V105,
				RQLConstantIDENode.class, NodeClassType.REST_CONSTANT,
				RQLConstantIDENode::new, RQLConstantIDENode::new, nodeMetaInfoClassName,
				RQLConstantIDENode::initEditControllerProperties));

		target.add(this.createNodeMetaInfoBuilder(idNodeMetaInfoMap, NODE_ID_RQL_OBJECT_CLASS_NODE, IDEVersion.V1811,
				RQLObjectClassNode.class, NodeClassType.REST_OBJECT_CLASS,
				RQLObjectClassNode::new, RQLObjectClassNode::new, nodeMetaInfoClassName,
				RQLObjectClassNode::initEditControllerProperties));

		target.add(this.createNodeMetaInfoBuilder(idNodeMetaInfoMap, NODE_ID_RQL_OBJECT_NODE, IDEVersion.V1811,
				RQLObjectNode.class, NodeClassType.REST_OBJECT,
				RQLObjectNode::new, RQLObjectNode::new, nodeMetaInfoClassName,
				RQLObjectNode::initEditControllerProperties));

		target.add(this.createNodeMetaInfoBuilder(idNodeMetaInfoMap, NODE_ID_RQL_SCHEMA_NODE, IDEVersion.V105,
				RQLSchemaNode.class, NodeClassType.RQL_SCHEMA, RQLSchemaNode::new, RQLSchemaNode::new,
				nodeMetaInfoClassName, RQLSchemaNode::initEditControllerProperties));

		target.add(this.createNodeMetaInfoBuilder(idNodeMetaInfoMap, NODE_ID_COMPILABLE_RQL_SCHEMA_NODE, IDEVersion.V1811,
				CompilableRQLSchemaNode.class, NodeClassType.RQL_SCHEMA, CompilableRQLSchemaNode::new, CompilableRQLSchemaNode::new,
				nodeMetaInfoClassName, CompilableRQLSchemaNode::initEditControllerProperties));

		// The namespace folder passes NodeClassType.NONE and reuses RQLDirectoryNode's property
		// initialiser instead of a method on RQLNamespaceFolder. Any change to that initialiser
		// therefore affects both directory and namespace-folder nodes.
		target.add(this.createNodeMetaInfoBuilder(idNodeMetaInfoMap, NODE_ID_NAMESPACE_FOLDER, IDEVersion.V105,
				RQLNamespaceFolder.class, NodeClassType.NONE, RQLNamespaceFolder::new, RQLNamespaceFolder::new,
				nodeMetaInfoClassName, RQLDirectoryNode::initEditControllerProperties));

		// The namespace wrapper uses AbstractIDENode::noPropertyChangeInitNecessary as its
		// initialiser. This is the only shown builder whose initialiser does not come from a node
		// class of its own.
		target.add(this.createNodeMetaInfoBuilder(idNodeMetaInfoMap, NODE_ID_NAMESPACE_NODE, IDEVersion.V105,
				RQLNamespaceResourceWrapper.class, NodeClassType.NONE, RQLNamespaceResourceWrapper::new, RQLNamespaceResourceWrapper::new,
				nodeMetaInfoClassName, AbstractIDENode::noPropertyChangeInitNecessary));
	}

	/**
	 * Builds a new map on each call with a single key, the package node ID from IDENodeMetaInfo.
	 * It maps that key to ten of this class's node IDs. The IMDB schema, directory, constant,
	 * object and both namespace IDs are not listed, so they can only be offered as children
	 * through some other route.
	 */
	@NotNull
	@Override
	public Map<NodeID, List<NodeID>> getExternalAddableChildren() {
		Map<NodeID, List<NodeID>> retVal = new HashMap<>();
		// Arrays.asList returns a fixed-size list backed by the array. A caller may replace
		// elements, but add or remove throws UnsupportedOperationException, so anyone who needs to
		// extend the list must copy it first. The map itself is a fresh HashMap and can be
		// modified.
		retVal.put(IDENodeMetaInfo.NODE_ID_PACKAGE_NODE,
				Arrays.asList(NODE_ID_RQL_SCHEMA_NODE, NODE_ID_COMPILABLE_RQL_SCHEMA_NODE,
                        NODE_ID_RQL_OBJECT_CLASS_NODE,
						NODE_ID_RQL_SINGLETON, NODE_ID_RQL_ENUM_NODE,
						NODE_ID_RQL_SERVICE_NODE, NODE_ID_RQL_DATA_STRUCTURE_NODE, NODE_ID_RQL_ROLE_NODE,
                        NODE_ID_IMDB_MODULE_NODE, NODE_ID_RQL_INTERFACE_NODE));
		return retVal;
	}

	/**
	 * Registers the version 1.05 conversions. Each RQLFieldDescriptionNodeLegacyHandler is
	 * constructed with the name of the property list it works on. Nodes that store their fields
	 * under the same key share one instance, while the enum, service and data-structure nodes each
	 * get their own key.
	 */
	@Override
	protected void registerV105LegacyHandlers(DefaultIDEProjectLegacyHandler defaultIDEProjectLegacyHandler) {
		// The singleton, interface, object-class and object nodes all keep their entries under
		// "propDataStructureEntryListKey". Because of that, one instance serves all four of them.
		RQLFieldDescriptionNodeLegacyHandler descriptionNodeLegacyHandler = new RQLFieldDescriptionNodeLegacyHandler("propDataStructureEntryListKey");
		defaultIDEProjectLegacyHandler.registerIDENodeLegacyHandler(NODE_ID_RQL_SINGLETON, descriptionNodeLegacyHandler);
		defaultIDEProjectLegacyHandler.registerIDENodeLegacyHandler(NODE_ID_RQL_INTERFACE_NODE, descriptionNodeLegacyHandler);
		defaultIDEProjectLegacyHandler.registerIDENodeLegacyHandler(NODE_ID_RQL_OBJECT_CLASS_NODE, descriptionNodeLegacyHandler);
		defaultIDEProjectLegacyHandler.registerIDENodeLegacyHandler(NODE_ID_RQL_OBJECT_NODE, descriptionNodeLegacyHandler);
		defaultIDEProjectLegacyHandler.registerIDENodeLegacyHandler(NODE_ID_RQL_ENUM_NODE,
                new RQLFieldDescriptionNodeLegacyHandler("propEnumFieldList"));
        // The service node is registered twice, once for its request list and once for its
        // response list. Both lists are handled because the registration is repeated with a
        // different property key, not because one handler covers both.
        defaultIDEProjectLegacyHandler.registerIDENodeLegacyHandler(NODE_ID_RQL_SERVICE_NODE,
                new RQLFieldDescriptionNodeLegacyHandler("propRequestEntryList"));
		defaultIDEProjectLegacyHandler.registerIDENodeLegacyHandler(NODE_ID_RQL_SERVICE_NODE,
                new RQLFieldDescriptionNodeLegacyHandler("propResponseEntryList"));
		defaultIDEProjectLegacyHandler.registerIDENodeLegacyHandler(NODE_ID_RQL_DATA_STRUCTURE_NODE,
				new RQLFieldDescriptionNodeLegacyHandler("dataStructureEntryList"));

	}

	/**
	 * Registers the version 1.06 conversions. The enum node gets RQLEnumLegacyHandler before the
	 * identifier-path handler. One Version106RQLIdentifierPathLegacyHandler instance is then
	 * shared by the enum, service, interface, object-class, object and singleton nodes.
	 */
	@Override
	protected void registerV106LegacyHandlers(DefaultIDEProjectLegacyHandler defaultIDEProjectLegacyHandler) {
		defaultIDEProjectLegacyHandler.registerIDENodeLegacyHandler(NODE_ID_RQL_ENUM_NODE, new RQLEnumLegacyHandler());
		Version106RQLIdentifierPathLegacyHandler rqlIdentifierPathLegacyHandler = new Version106RQLIdentifierPathLegacyHandler();
		defaultIDEProjectLegacyHandler.registerIDENodeLegacyHandler(NODE_ID_RQL_ENUM_NODE, rqlIdentifierPathLegacyHandler);
		defaultIDEProjectLegacyHandler.registerIDENodeLegacyHandler(NODE_ID_RQL_SERVICE_NODE, rqlIdentifierPathLegacyHandler);
		defaultIDEProjectLegacyHandler.registerIDENodeLegacyHandler(NODE_ID_RQL_INTERFACE_NODE, rqlIdentifierPathLegacyHandler);
		defaultIDEProjectLegacyHandler.registerIDENodeLegacyHandler(NODE_ID_RQL_OBJECT_CLASS_NODE, rqlIdentifierPathLegacyHandler);
		defaultIDEProjectLegacyHandler.registerIDENodeLegacyHandler(NODE_ID_RQL_OBJECT_NODE, rqlIdentifierPathLegacyHandler);
		defaultIDEProjectLegacyHandler.registerIDENodeLegacyHandler(NODE_ID_RQL_SINGLETON, rqlIdentifierPathLegacyHandler);
	}

	/**
	 * Registers the version 1.07 conversions. RQLEnumLegacyHandler is registered again, this time
	 * wrapped by createSameVersionLegacyHandler together with the condition from
	 * getSameVersionExecutionCondition. The identifier-path handler is repeated for the same six
	 * node IDs as in version 1.06, but with its 1.07 variant.
	 */
	@Override
	protected void registerV107LegacyHandlers(DefaultIDEProjectLegacyHandler defaultIDEProjectLegacyHandler) {
		defaultIDEProjectLegacyHandler.registerIDENodeLegacyHandler(NODE_ID_RQL_ENUM_NODE,
			defaultIDEProjectLegacyHandler.createSameVersionLegacyHandler(new RQLEnumLegacyHandler(),
					RQLEnumLegacyHandler.getSameVersionExecutionCondition()));
		Version107RQLIdentifierPathLegacyHandler rqlIdentifierPathLegacyHandler = new Version107RQLIdentifierPathLegacyHandler();
		defaultIDEProjectLegacyHandler.registerIDENodeLegacyHandler(NODE_ID_RQL_ENUM_NODE, rqlIdentifierPathLegacyHandler);
		defaultIDEProjectLegacyHandler.registerIDENodeLegacyHandler(NODE_ID_RQL_SERVICE_NODE, rqlIdentifierPathLegacyHandler);
		defaultIDEProjectLegacyHandler.registerIDENodeLegacyHandler(NODE_ID_RQL_INTERFACE_NODE, rqlIdentifierPathLegacyHandler);
		defaultIDEProjectLegacyHandler.registerIDENodeLegacyHandler(NODE_ID_RQL_OBJECT_CLASS_NODE, rqlIdentifierPathLegacyHandler);
		defaultIDEProjectLegacyHandler.registerIDENodeLegacyHandler(NODE_ID_RQL_OBJECT_NODE, rqlIdentifierPathLegacyHandler);
		defaultIDEProjectLegacyHandler.registerIDENodeLegacyHandler(NODE_ID_RQL_SINGLETON, rqlIdentifierPathLegacyHandler);

		// One NameSpaceHolderLegacyHandler instance serves the enum, object-class, object and
		// schema nodes. The compilable schema node is not registered here and first receives this
		// conversion in version 1.08.
		NameSpaceHolderLegacyHandler holderLegacyHandler = new NameSpaceHolderLegacyHandler();
		defaultIDEProjectLegacyHandler.registerIDENodeLegacyHandler(NODE_ID_RQL_ENUM_NODE, holderLegacyHandler);
		defaultIDEProjectLegacyHandler.registerIDENodeLegacyHandler(NODE_ID_RQL_OBJECT_CLASS_NODE, holderLegacyHandler);
		defaultIDEProjectLegacyHandler.registerIDENodeLegacyHandler(NODE_ID_RQL_OBJECT_NODE, holderLegacyHandler);
		defaultIDEProjectLegacyHandler.registerIDENodeLegacyHandler(NODE_ID_RQL_SCHEMA_NODE, holderLegacyHandler);
	}

	/**
	 * Registers the namespace-holder conversion for version 1.08. It is wrapped with
	 * NameSpaceHolderLegacyHandler::needsToBeConverted as the condition, and the compilable schema
	 * node is added to the four node IDs used in version 1.07.
	 */
	@Override
	protected void registerV108LegacyHandlers(DefaultIDEProjectLegacyHandler defaultIDEProjectLegacyHandler) {
		IDENodeLegacyHandler sameVersionLegacyHandler = defaultIDEProjectLegacyHandler.createSameVersionLegacyHandler(
				new NameSpaceHolderLegacyHandler(), NameSpaceHolderLegacyHandler::needsToBeConverted);
		defaultIDEProjectLegacyHandler.registerIDENodeLegacyHandler(NODE_ID_RQL_ENUM_NODE, sameVersionLegacyHandler);
		defaultIDEProjectLegacyHandler.registerIDENodeLegacyHandler(NODE_ID_RQL_OBJECT_CLASS_NODE, sameVersionLegacyHandler);
		defaultIDEProjectLegacyHandler.registerIDENodeLegacyHandler(NODE_ID_RQL_OBJECT_NODE, sameVersionLegacyHandler);
		defaultIDEProjectLegacyHandler.registerIDENodeLegacyHandler(NODE_ID_RQL_SCHEMA_NODE, sameVersionLegacyHandler);
		defaultIDEProjectLegacyHandler.registerIDENodeLegacyHandler(NODE_ID_COMPILABLE_RQL_SCHEMA_NODE, sameVersionLegacyHandler);
	}

	/**
	 * Registers the version 1.09 conversions. It repeats the conditional namespace-holder
	 * registration of version 1.08 with a new wrapper instance, then adds one
	 * OperationSupplementLegacyHandler per node and property list. Unlike the other wrappers in
	 * this method, those handlers are wrapped without a condition argument.
	 */
	@Override
	protected void registerV109LegacyHandlers(DefaultIDEProjectLegacyHandler defaultIDEProjectLegacyHandler) {
		IDENodeLegacyHandler sameVersionLegacyHandler = defaultIDEProjectLegacyHandler.createSameVersionLegacyHandler(
				new NameSpaceHolderLegacyHandler(), NameSpaceHolderLegacyHandler::needsToBeConverted);
		defaultIDEProjectLegacyHandler.registerIDENodeLegacyHandler(NODE_ID_RQL_ENUM_NODE, sameVersionLegacyHandler);
		defaultIDEProjectLegacyHandler.registerIDENodeLegacyHandler(NODE_ID_RQL_OBJECT_CLASS_NODE, sameVersionLegacyHandler);
		defaultIDEProjectLegacyHandler.registerIDENodeLegacyHandler(NODE_ID_RQL_OBJECT_NODE, sameVersionLegacyHandler);
		defaultIDEProjectLegacyHandler.registerIDENodeLegacyHandler(NODE_ID_RQL_SCHEMA_NODE, sameVersionLegacyHandler);
		defaultIDEProjectLegacyHandler.registerIDENodeLegacyHandler(NODE_ID_COMPILABLE_RQL_SCHEMA_NODE, sameVersionLegacyHandler);

		// Each OperationSupplementLegacyHandler receives the property key that the node kind uses.
		// These keys match the ones given to RQLFieldDescriptionNodeLegacyHandler in version 1.05,
		// except that the object-class node is not registered for this step.
		defaultIDEProjectLegacyHandler.registerIDENodeLegacyHandler(NODE_ID_RQL_DATA_STRUCTURE_NODE,
				defaultIDEProjectLegacyHandler.createSameVersionLegacyHandler(
						new OperationSupplementLegacyHandler("dataStructureEntryList")));
		defaultIDEProjectLegacyHandler.registerIDENodeLegacyHandler(NODE_ID_RQL_INTERFACE_NODE,
				defaultIDEProjectLegacyHandler.createSameVersionLegacyHandler(
						new OperationSupplementLegacyHandler("propDataStructureEntryListKey")));
		defaultIDEProjectLegacyHandler.registerIDENodeLegacyHandler(NODE_ID_RQL_SINGLETON,
				defaultIDEProjectLegacyHandler.createSameVersionLegacyHandler(
						new OperationSupplementLegacyHandler("propDataStructureEntryListKey")));
		defaultIDEProjectLegacyHandler.registerIDENodeLegacyHandler(NODE_ID_RQL_OBJECT_NODE,
				defaultIDEProjectLegacyHandler.createSameVersionLegacyHandler(
						new OperationSupplementLegacyHandler("propDataStructureEntryListKey")));
		// As in version 1.05, the service node gets one registration for the response list and
		// another for the request list, each with a new handler instance.
		defaultIDEProjectLegacyHandler.registerIDENodeLegacyHandler(NODE_ID_RQL_SERVICE_NODE,
				defaultIDEProjectLegacyHandler.createSameVersionLegacyHandler(
						new OperationSupplementLegacyHandler("propResponseEntryList")));
		defaultIDEProjectLegacyHandler.registerIDENodeLegacyHandler(NODE_ID_RQL_SERVICE_NODE,
				defaultIDEProjectLegacyHandler.createSameVersionLegacyHandler(
						new OperationSupplementLegacyHandler("propRequestEntryList")));
		defaultIDEProjectLegacyHandler.registerIDENodeLegacyHandler(NODE_ID_RQL_ENUM_NODE,
				defaultIDEProjectLegacyHandler.createSameVersionLegacyHandler(
						new OperationSupplementLegacyHandler("propEnumFieldList")));
	}

	/**
	 * Registers the version 1.10 sub-resource conversion, guarded by
	 * SubResourceLegacyHandler::needsConversion. One wrapped instance is shared by the singleton,
	 * interface, object-class and object nodes.
	 */
	@Override
	protected void registerV110LegacyHandlers(DefaultIDEProjectLegacyHandler defaultIDEProjectLegacyHandler) {
		IDENodeLegacyHandler sameVersionLegacyHandler = defaultIDEProjectLegacyHandler.createSameVersionLegacyHandler(
				new SubResourceLegacyHandler(), SubResourceLegacyHandler::needsConversion);

		defaultIDEProjectLegacyHandler.registerIDENodeLegacyHandler(NODE_ID_RQL_SINGLETON, sameVersionLegacyHandler);
		defaultIDEProjectLegacyHandler.registerIDENodeLegacyHandler(NODE_ID_RQL_INTERFACE_NODE, sameVersionLegacyHandler);
		defaultIDEProjectLegacyHandler.registerIDENodeLegacyHandler(NODE_ID_RQL_OBJECT_CLASS_NODE, sameVersionLegacyHandler);
		defaultIDEProjectLegacyHandler.registerIDENodeLegacyHandler(NODE_ID_RQL_OBJECT_NODE, sameVersionLegacyHandler);

	}

	/**
	 * Registers the version 1.11 conversions: the virtual-field handler for the service node,
	 * role-operation handlers chosen per node kind by factory method, the 1.11 enum handler and a
	 * data-structure-entry handler for seven node kinds. These handlers are registered unwrapped,
	 * and the same set is registered again in registerV112LegacyHandlers and
	 * registerV1801LegacyHandlers with needsConversion conditions.
	 */
	@Override
	protected void registerV111LegacyHandlers(DefaultIDEProjectLegacyHandler defaultIDEProjectLegacyHandler) {
		IDENodeLegacyHandler sameVersionLegacyHandler = defaultIDEProjectLegacyHandler.createSameVersionLegacyHandler(
				new VirtualFieldsLowerCaseAndDecimalPointLegacyHandler());

		defaultIDEProjectLegacyHandler.registerIDENodeLegacyHandler(NODE_ID_RQL_SERVICE_NODE, sameVersionLegacyHandler);
		// Each of RQLRoleOperationsNodeLegacyHandler.createForObject, createForSingleton and
		// createForClass is called separately for its own node kind. The object, singleton and
		// object-class nodes therefore each get a distinct handler instead of sharing one.
		defaultIDEProjectLegacyHandler.registerIDENodeLegacyHandler(NODE_ID_RQL_OBJECT_NODE, RQLRoleOperationsNodeLegacyHandler.createForObject());
		defaultIDEProjectLegacyHandler.registerIDENodeLegacyHandler(NODE_ID_RQL_SINGLETON, RQLRoleOperationsNodeLegacyHandler.createForSingleton());
		defaultIDEProjectLegacyHandler.registerIDENodeLegacyHandler(NODE_ID_RQL_OBJECT_CLASS_NODE, RQLRoleOperationsNodeLegacyHandler.createForClass());

		// The fully qualified name is needed because the simple name RQLEnumLegacyHandler already
		// refers to the version106 class imported at the top of the file.
		defaultIDEProjectLegacyHandler.registerIDENodeLegacyHandler(NODE_ID_RQL_ENUM_NODE,
				new com.calnolio.common.ide.io.legacy.version111.RQLEnumLegacyHandler());

		// Fetches the map stored under "NAME_TO_IDENTIFIER_MAP" in the project legacy context and
		// creates it only when the key is absent. When the same context is used, the handlers
		// built here and in the version 1.12 and 1.18.01 methods all receive one shared map. Names
		// recorded by one of them are then visible to the others.
		Map nameIdentifiers = defaultIDEProjectLegacyHandler.getProjectLegacyContext().computeIfAbsent("NAME_TO_IDENTIFIER_MAP", HashMap::new);
		// A single DataStructureEntryLegacyHandler instance is shared by all seven node IDs below,
		// so all of them read and write the same nameIdentifiers map.
		DataStructureEntryLegacyHandler dataStructureEntryLegacyHandler = new DataStructureEntryLegacyHandler(nameIdentifiers);

		defaultIDEProjectLegacyHandler.registerIDENodeLegacyHandler(NODE_ID_RQL_OBJECT_NODE, dataStructureEntryLegacyHandler);
		defaultIDEProjectLegacyHandler.registerIDENodeLegacyHandler(NODE_ID_RQL_OBJECT_CLASS_NODE, dataStructureEntryLegacyHandler);
		defaultIDEProjectLegacyHandler.registerIDENodeLegacyHandler(NODE_ID_RQL_SINGLETON, dataStructureEntryLegacyHandler);
		defaultIDEProjectLegacyHandler.registerIDENodeLegacyHandler(NODE_ID_RQL_ENUM_NODE, dataStructureEntryLegacyHandler);
		defaultIDEProjectLegacyHandler.registerIDENodeLegacyHandler(NODE_ID_RQL_DATA_STRUCTURE_NODE, dataStructureEntryLegacyHandler);
		defaultIDEProjectLegacyHandler.registerIDENodeLegacyHandler(NODE_ID_RQL_SERVICE_NODE, dataStructureEntryLegacyHandler);
        defaultIDEProjectLegacyHandler.registerIDENodeLegacyHandler(NODE_ID_RQL_INTERFACE_NODE, dataStructureEntryLegacyHandler);
	}

	/**
	 * Registers the version 1.12 conversions. It repeats the role-operation, enum and
	 * data-structure-entry handlers from version 1.11, each wrapped with its class's
	 * needsConversion check, and adds API and compilation-result handlers targeting
	 * LegacyClassMapper.TargetVersion.V112.
	 */
	@Override
	protected void registerV112LegacyHandlers(DefaultIDEProjectLegacyHandler defaultIDEProjectLegacyHandler) {
		defaultIDEProjectLegacyHandler.registerIDENodeLegacyHandler(NODE_ID_RQL_OBJECT_NODE, defaultIDEProjectLegacyHandler.createSameVersionLegacyHandler(
				RQLRoleOperationsNodeLegacyHandler.createForObject(), RQLRoleOperationsNodeLegacyHandler::needsConversion));
		defaultIDEProjectLegacyHandler.registerIDENodeLegacyHandler(NODE_ID_RQL_SINGLETON, defaultIDEProjectLegacyHandler.createSameVersionLegacyHandler(
				RQLRoleOperationsNodeLegacyHandler.createForSingleton(), RQLRoleOperationsNodeLegacyHandler::needsConversion));
		defaultIDEProjectLegacyHandler.registerIDENodeLegacyHandler(NODE_ID_RQL_OBJECT_CLASS_NODE, defaultIDEProjectLegacyHandler.createSameVersionLegacyHandler(
				RQLRoleOperationsNodeLegacyHandler.createForClass(), RQLRoleOperationsNodeLegacyHandler::needsConversion));
		defaultIDEProjectLegacyHandler.registerIDENodeLegacyHandler(NODE_ID_RQL_ENUM_NODE, defaultIDEProjectLegacyHandler.createSameVersionLegacyHandler(
				new com.calnolio.common.ide.io.legacy.version111.RQLEnumLegacyHandler(),
				com.calnolio.common.ide.io.legacy.version111.RQLEnumLegacyHandler::needsConversion));

		Map nameIdentifiers = defaultIDEProjectLegacyHandler.getProjectLegacyContext().computeIfAbsent("NAME_TO_IDENTIFIER_MAP", HashMap::new);
		// Same shared name-to-identifier map as in version 1.11, but the handler is now wrapped
		// with DataStructureEntryLegacyHandler::needsConversion. It is registered for six node
		// kinds; the interface node is not among them.
		IDENodeLegacyHandler dataStructureEntryLegacyHandler = defaultIDEProjectLegacyHandler.createSameVersionLegacyHandler(
				new DataStructureEntryLegacyHandler(nameIdentifiers), DataStructureEntryLegacyHandler::needsConversion);

		defaultIDEProjectLegacyHandler.registerIDENodeLegacyHandler(NODE_ID_RQL_OBJECT_NODE, dataStructureEntryLegacyHandler);
		defaultIDEProjectLegacyHandler.registerIDENodeLegacyHandler(NODE_ID_RQL_OBJECT_CLASS_NODE, dataStructureEntryLegacyHandler);
		defaultIDEProjectLegacyHandler.registerIDENodeLegacyHandler(NODE_ID_RQL_SINGLETON, dataStructureEntryLegacyHandler);
		defaultIDEProjectLegacyHandler.registerIDENodeLegacyHandler(NODE_ID_RQL_ENUM_NODE, dataStructureEntryLegacyHandler);
		defaultIDEProjectLegacyHandler.registerIDENodeLegacyHandler(NODE_ID_RQL_DATA_STRUCTURE_NODE, dataStructureEntryLegacyHandler);
		defaultIDEProjectLegacyHandler.registerIDENodeLegacyHandler(NODE_ID_RQL_SERVICE_NODE, dataStructureEntryLegacyHandler);

		// One EnhanceAPILegacyHandler targeting V112 is shared by the RQL schema, IMDB schema and
		// compilable schema nodes.
		EnhanceAPILegacyHandler enhanceAPILegacyHandler = new EnhanceAPILegacyHandler(LegacyClassMapper.TargetVersion.V112);
		defaultIDEProjectLegacyHandler.registerIDENodeLegacyHandler(NODE_ID_RQL_SCHEMA_NODE, enhanceAPILegacyHandler);
        defaultIDEProjectLegacyHandler.registerIDENodeLegacyHandler(NODE_ID_IMDB_SCHEMA_NODE, enhanceAPILegacyHandler);
		defaultIDEProjectLegacyHandler.registerIDENodeLegacyHandler(NODE_ID_COMPILABLE_RQL_SCHEMA_NODE, enhanceAPILegacyHandler);

		// Registers a handler on the checkout node ID defined in IDENodeMetaInfo, not on one of
		// this class's IDs. Through this registration, this service also converts a node kind that
		// its own builders do not create.
		defaultIDEProjectLegacyHandler.registerIDENodeLegacyHandler(IDENodeMetaInfo.NODE_ID_CHECKOUT_NODE,
                new JavaCompilationResultLegacyHandler(LegacyClassMapper.TargetVersion.V112));

	}

	/**
	 * Registers the version 1.18.01 conversions. It builds fresh instances of the same handlers as
	 * registerV112LegacyHandlers, with the same conditions and node IDs, but targets
	 * LegacyClassMapper.TargetVersion.V1801 for the API and compilation-result handlers.
	 */
	@Override
	protected void registerV1801LegacyHandlers(DefaultIDEProjectLegacyHandler defaultIDEProjectLegacyHandler) {
		defaultIDEProjectLegacyHandler.registerIDENodeLegacyHandler(NODE_ID_RQL_OBJECT_NODE, defaultIDEProjectLegacyHandler.createSameVersionLegacyHandler(
				RQLRoleOperationsNodeLegacyHandler.createForObject(), RQLRoleOperationsNodeLegacyHandler::needsConversion));
		defaultIDEProjectLegacyHandler.registerIDENodeLegacyHandler(NODE_ID_RQL_SINGLETON, defaultIDEProjectLegacyHandler.createSameVersionLegacyHandler(
				RQLRoleOperationsNodeLegacyHandler.createForSingleton(), RQLRoleOperationsNodeLegacyHandler::needsConversion));
		defaultIDEProjectLegacyHandler.registerIDENodeLegacyHandler(NODE_ID_RQL_OBJECT_CLASS_NODE, defaultIDEProjectLegacyHandler.createSameVersionLegacyHandler(
				RQLRoleOperationsNodeLegacyHandler.createForClass(), RQLRoleOperationsNodeLegacyHandler::needsConversion));
		defaultIDEProjectLegacyHandler.registerIDENodeLegacyHandler(NODE_ID_RQL_ENUM_NODE, defaultIDEProjectLegacyHandler.createSameVersionLegacyHandler(
				new com.calnolio.common.ide.io.legacy.version111.RQLEnumLegacyHandler(),
				com.calnolio.common.ide.io.legacy.version111.RQLEnumLegacyHandler::needsConversion));

		// Looks up the same "NAME_TO_IDENTIFIER_MAP" key as versions 1.11 and 1.12, so this step
		// works on the same shared map when the project context is shared.
		Map nameIdentifiers = defaultIDEProjectLegacyHandler.getProjectLegacyContext().computeIfAbsent("NAME_TO_IDENTIFIER_MAP", HashMap::new);
		IDENodeLegacyHandler dataStructureEntryLegacyHandler = defaultIDEProjectLegacyHandler.createSameVersionLegacyHandler(
				new DataStructureEntryLegacyHandler(nameIdentifiers), DataStructureEntryLegacyHandler::needsConversion);

		defaultIDEProjectLegacyHandler.registerIDENodeLegacyHandler(NODE_ID_RQL_OBJECT_NODE, dataStructureEntryLegacyHandler);
		defaultIDEProjectLegacyHandler.registerIDENodeLegacyHandler(NODE_ID_RQL_OBJECT_CLASS_NODE, dataStructureEntryLegacyHandler);
		defaultIDEProjectLegacyHandler.registerIDENodeLegacyHandler(NODE_ID_RQL_SINGLETON, dataStructureEntryLegacyHandler);
		defaultIDEProjectLegacyHandler.registerIDENodeLegacyHandler(NODE_ID_RQL_ENUM_NODE, dataStructureEntryLegacyHandler);
		defaultIDEProjectLegacyHandler.registerIDENodeLegacyHandler(NODE_ID_RQL_DATA_STRUCTURE_NODE, dataStructureEntryLegacyHandler);
		defaultIDEProjectLegacyHandler.registerIDENodeLegacyHandler(NODE_ID_RQL_SERVICE_NODE, dataStructureEntryLegacyHandler);

		EnhanceAPILegacyHandler enhanceAPILegacyHandler = new EnhanceAPILegacyHandler(LegacyClassMapper.TargetVersion.V1801);
		defaultIDEProjectLegacyHandler.registerIDENodeLegacyHandler(NODE_ID_RQL_SCHEMA_NODE, enhanceAPILegacyHandler);
        defaultIDEProjectLegacyHandler.registerIDENodeLegacyHandler(NODE_ID_IMDB_SCHEMA_NODE, enhanceAPILegacyHandler);
		defaultIDEProjectLegacyHandler.registerIDENodeLegacyHandler(NODE_ID_COMPILABLE_RQL_SCHEMA_NODE, enhanceAPILegacyHandler);

		JavaCompilationResultLegacyHandler javaCompilationResultLegacyHandler = new JavaCompilationResultLegacyHandler(LegacyClassMapper.TargetVersion.V1801);
		defaultIDEProjectLegacyHandler.registerIDENodeLegacyHandler(IDENodeMetaInfo.NODE_ID_CHECKOUT_NODE,
				javaCompilationResultLegacyHandler);


	}

	/**
	 * Registers the version 1.18.11 conversion. One EnhanceAPILegacyHandler targeting V1811 is
	 * wrapped without a condition and shared by five node kinds: the object-class and object nodes
	 * as well as the three schema nodes that received the API handler in versions 1.12 and
	 * 1.18.01.
	 */
	@Override
	protected void registerV1811LegacyHandlers(DefaultIDEProjectLegacyHandler defaultIDEProjectLegacyHandler) {
		IDENodeLegacyHandler sameVersionLegacyHandler = defaultIDEProjectLegacyHandler.createSameVersionLegacyHandler(
				new EnhanceAPILegacyHandler(LegacyClassMapper.TargetVersion.V1811));

		defaultIDEProjectLegacyHandler.registerIDENodeLegacyHandler(NODE_ID_RQL_OBJECT_CLASS_NODE, sameVersionLegacyHandler);
		defaultIDEProjectLegacyHandler.registerIDENodeLegacyHandler(NODE_ID_RQL_OBJECT_NODE, sameVersionLegacyHandler);
		defaultIDEProjectLegacyHandler.registerIDENodeLegacyHandler(NODE_ID_COMPILABLE_RQL_SCHEMA_NODE, sameVersionLegacyHandler);
		defaultIDEProjectLegacyHandler.registerIDENodeLegacyHandler(NODE_ID_RQL_SCHEMA_NODE, sameVersionLegacyHandler);
        defaultIDEProjectLegacyHandler.registerIDENodeLegacyHandler(NODE_ID_IMDB_SCHEMA_NODE, sameVersionLegacyHandler);
	}
}
