/*
 * Keeps a persistent reference from a project setting to one IDE module node, plus a separately
 * stored IMDB module ID. The reference is the pair of the node's UUID and its module node's UUID;
 * all three fields start as NIL. getPersistentRepresentation writes the three values into a
 * property map, and the data constructor reads the same keys back, so the two must stay in sync.
 * The static create method is the ObjectCreator used on load, and createCopy goes through the same
 * save-and-reload path. nodeKeyChanged must be called when a node's key changes, or the stored
 * pair keeps pointing at the old key.
 */
package com.calnolio.common.ide.execution.configuration.systemsetting;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.action.ComplexProperty;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.PartialImportHandler;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeListener;
import com.calnolio.common.ide.nodes.rest.IMDBModuleNode;
import com.calnolio.common.ide.nodes.structure.ProjectNode;
import com.calnolio.lisa.datawrapper.utils.PropertyMapDataUtil;

import java.util.HashMap;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.collection.ReadableDataMap;
import ln.base_data.num.Int32;
import ln.base_data.other.UUID;
import ln.base_data.text.Text;

import lombok.SneakyThrows;

import calnolio.api.dashboard.data.DashboardDataKey;
import calnolio.api.dashboard.data.SingleDimensionDashboardDataKey;

import org.jetbrains.annotations.NotNull;

/**
 * A simple module setting containing a reference to an IDE {@link IMDBModuleNode}.
 */
public class SystemModuleSetting implements ComplexProperty<ReadableDataMap<Text, Data>> {

	private static final String MODULE_PROPERTY_KEY = "moduleProperty";
	/**
	 * Both reference keys share the "moduleProperty." prefix; the module UUID is saved under the
	 * ".projectID" key, not a ".moduleID" one.
	 */
	private static final String NODE_ID_PROPERTY_KEY = MODULE_PROPERTY_KEY + ".nodeID";
	private static final String PROJECT_ID_PROPERTY_KEY = MODULE_PROPERTY_KEY + ".projectID";
	private static final String IMDB_ID_PROPERTY_KEY = "idProperty";

	private final ProjectNode project;

	private UUID nodeUUID = UUID.NIL;
	private UUID moduleUUID = UUID.NIL;
	private Int32 imdbModuleID = Int32.NIL;

	public SystemModuleSetting(ProjectNode project) {
		this.project = project;
	}
	
	public SystemModuleSetting(ImportHandler handler, IDENode node, ReadableDataMap<Text, Data> data) {
		// The node is cast to ProjectNode, so callers must pass the project root, as create does
		// with getRootNode().
		this((ProjectNode) node);

		// Each loaded value comes from the unwrapped map under the same key that
		// getPersistentRepresentation used to write it.
		Map<String, Data> propertyMap = PropertyMapDataUtil.unwrapPropertyMap(data);
		this.moduleUUID = AbstractIDENode.loadProperty(UUID.TYPE, propertyMap, PROJECT_ID_PROPERTY_KEY);
		this.nodeUUID = AbstractIDENode.loadProperty(UUID.TYPE, propertyMap, NODE_ID_PROPERTY_KEY);
		this.imdbModuleID = AbstractIDENode.loadProperty(Int32.TYPE, propertyMap, IMDB_ID_PROPERTY_KEY);
	}

	@Override
	public void kill(IDEContext context) {
	}

	@NotNull
	@Override
	public ObjectCreator<ReadableDataMap<Text, Data>> getObjectCreator() {
		return SystemModuleSetting::create;
	}

	@Override
	public ReadableDataMap<Text, Data> getPersistentRepresentation() {
		Map<String, Data> map = new HashMap<>();
		map.put(NODE_ID_PROPERTY_KEY, nodeUUID);
		map.put(PROJECT_ID_PROPERTY_KEY, moduleUUID);
		map.put(IMDB_ID_PROPERTY_KEY, imdbModuleID);

		// Produces the map that the data constructor and create read back, which is what makes
		// createCopy a full round trip of all three fields.
		return PropertyMapDataUtil.wrapPropertyMap(map);
	}

	/**
	 * Gets the module node this setting references.
	 */
	public IMDBModuleNode getModule(NodeResolver nodeResolver) {
		// The key is resolved relative to the owning project; the result is cast, so a key that
		// resolves to a node of another type throws ClassCastException.
		return (IMDBModuleNode) nodeResolver.findNode(project, new SingleDimensionDashboardDataKey(moduleUUID, nodeUUID));
	}

	/**
	 * Gets the {@link DashboardDataKey} referenced by this setting.
	 */
	public DashboardDataKey getModuleKey() {
		return new SingleDimensionDashboardDataKey(moduleUUID, nodeUUID);
	}

	/**
	 * Assigns a new module node to this setting.
	 */
	public boolean setModule(IDEContext context, IMDBModuleNode module) {
		// Returns false and leaves state untouched when both UUIDs already match, so callers can
		// tell whether anything changed.
		if (pointsToModule(module)) {
			return false;
		}
		nodeUUID = module.getUUID();
		// Only the node reference is replaced; imdbModuleID keeps its previous value.
		moduleUUID = module.getModuleNode().getUUID();
		return true;
	}

	/**
	 * Gets whether this setting references the module with the key specified.
	 */
	public boolean pointsToModule(DashboardDataKey key) {
		return nodeUUID.equals(key.getNodeUUID()) && moduleUUID.equals(key.getModuleUUID());
	}

	
	/**
	 * Gets whether this setting references the module node specified.
	 */
	public boolean pointsToModule(IDENode node) {
		// The node must be an AbstractIDENode, because its module node UUID is read through that
		// cast.
		return nodeUUID.equals(node.getUUID()) && moduleUUID.equals(((AbstractIDENode) node).getModuleNode().getUUID()); 
	}
	
	
	/**
	 * Gets the ID of the selected IMDB module.
	 */
	public Int32 getImdbModuleID() {
		return imdbModuleID;
	}
	
	
	/**
	 * Sets the ID of the selected IMDB module.
	 */
	public void setImdbModuleID(Int32 imdbModuleID) {
		this.imdbModuleID = imdbModuleID;
	}

	
	/**
	 * Called when the {@link DashboardDataKey} of the node is being changed.
	 * @param context	the change context
	 */
	public void nodeKeyChanged(IDENodeKeyChangeContext context) {
		// Only a setting whose stored pair equals the old key is rewritten, so unrelated settings
		// keep their references.
		if (pointsToModule(context.getOldNodeKey())) {
			this.moduleUUID = context.getNewNodeKey().getModuleUUID();
			this.nodeUUID = context.getNewNodeKey().getNodeUUID();
		}
	}

	@SneakyThrows
	private static SystemModuleSetting create(IDEContext context, IDENode node,
			ReadableDataMap<Text, Data> data) {
		assert (node instanceof AbstractIDENode) && (node instanceof IDENodeListener);
		
		// The import handler is built on the project root and the run context's node resolver, and
		// try-with-resources closes it once the setting is built.
		try (PartialImportHandler importHandler = new PartialImportHandler((ProjectNode) node.getRootNode(), context.getExternalAccessManager().getNodeResolver())) {
			return new SystemModuleSetting(importHandler, node.getRootNode(), data);
		}
	}

	public SystemModuleSetting createCopy() {
		// Saving to the property map and loading it back gives a separate object with the same
		// three values.
		return new SystemModuleSetting(null, this.project, getPersistentRepresentation());
	}

}
