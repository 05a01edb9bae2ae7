/*
 * Resolves a user-defined data type through a NodeReference to a source node. It caches the result
 * in userDefinedDataType until nodeChanged from that node clears it. A builder is made from a live
 * source node or from a property map through an ImportHandler; in the map case the base type is
 * either read from a stored decoder ID or set later by a reference setter. The removed flag
 * switches name and symbol to placeholders. doFillProperties writes the reference, base type ID
 * and removed flag under a prefix that the map constructor reads back, and persistence and copying
 * both round-trip through it.
 */
package com.calnolio.common.ide.data;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.action.ComplexProperty;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeReference;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.PartialImportHandler;
import com.calnolio.common.ide.nodes.datatype.UserDefinedDataIDENode;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.references.IDENodeListener;
import com.calnolio.common.ide.nodes.structure.ProjectNode;
import com.calnolio.common.ide.nodes.util.NodeClassSet;
import com.calnolio.common.ide.usermode.UserMode;
import com.calnolio.common.ide.util.PropertyData;

import java.beans.PropertyChangeEvent;
import java.util.HashMap;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.DataUtils;
import ln.base_data.i18n.UIName;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.num.Int32;
import ln.base_data.other.Bool;
import ln.base_data.other.Symbol;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.Name;
import ln.base_data.text.VarChar;
import ln.base_locale.BaseLocaleManager;
import ln.base_log.Logger;

import calnolio.api.dashboard.data.DashboardDataKey;

import org.jetbrains.annotations.NotNull;

/**
 * <p>
 * DataTypeBuilder referencing a user defined data type node through a
 * {@link NodeReference}.
 * </p>
 */
public class DynamicDataTypeBuilder implements DataTypeBuilder,
		IDENodeListener, ComplexProperty<Map<String, Data>> {

	private static final NodeClassSet supportedNodeClasses = NodeClassSet
			.of(UserDefinedDataIDENode.class);

	/**
	 * Shared by getPersistentRepresentation and fromPersistent, so the keys written and read
	 * match.
	 */
	private static final String PERSISTENT_PREFIX = "PERSISTENT";

	private static final String BASE_TYPE_ID_KEY = "baseTypeID";

	private static final String NODE_REMOVED_KEY = "nodeRemoved";

	private static final Symbol killedSymbol = Symbol.createCascadingSymbol(
			Symbol.BULLET_BLUE_16, Symbol.SMALL_DELETE_16);

	private static final UIName missingTypeName = UIName
			.DE("Datentyp nicht vorhanden!");

	private final AbstractIDENode owner;

	private final NodeReference<UserDefinedDataIDENode> nodeReference;

	/**
	 * When true, getName and getSymbol return placeholders instead of logging a fatal error.
	 */
	private boolean removed = false;

	private DataType<?> baseDataType;

	/**
	 * NIL means not yet resolved; getUserDefinedDataType fills it and nodeChanged resets it.
	 */
	private UserDefinedDataType<?> userDefinedDataType = UserDefinedDataType.NIL;

	/**
	 * Used by createCopy so the copy keeps this builder's current base type instead of re-reading
	 * it from the node; this builder and the owner are both registered as listeners.
	 */
	private <T extends AbstractIDENode & IDENodeListener> DynamicDataTypeBuilder(
			final NodeResolver resolver, final T owner,
			final @NotNull UserDefinedDataIDENode source,
			final DataType<?> baseDataType) {
		this.owner = owner;
		nodeReference = new NodeReference<>(owner);
		nodeReference.setNewNode(source, resolver, DynamicDataTypeBuilder.this,
				(IDENodeListener) owner);
		this.baseDataType = baseDataType;
	}

	public <T extends AbstractIDENode & IDENodeListener> DynamicDataTypeBuilder(
			final NodeResolver resolver, final T owner,
			final @NotNull UserDefinedDataIDENode source) {
		this.owner = owner;
		nodeReference = new NodeReference<>(owner);
		nodeReference.setNewNode(source, resolver, DynamicDataTypeBuilder.this,
				(IDENodeListener) owner);
		this.baseDataType = source.getBaseDataType();
	}

	public <T extends AbstractIDENode & IDENodeListener> DynamicDataTypeBuilder(
			final ImportHandler importHandler, final T owner,
			final String propPrefix, final Map<String, Data> properties) {
		this.owner = owner;
		nodeReference = new NodeReference<>(owner);
		// Restores the reference from the keys under propPrefix; the callback given here sets
		// removed.
		nodeReference.initByUUID(importHandler, properties, propPrefix,
				(n) -> removed = true, DynamicDataTypeBuilder.this, (IDENodeListener) owner);
		Int32 propertyValue = AbstractIDENode.loadProperty(Int32.TYPE,
				properties, propPrefix + "." + BASE_TYPE_ID_KEY);
		// A NIL ID means none was stored, so the base type is taken from the node once the import
		// handler resolves the reference key.
		if (propertyValue.isNIL())
			importHandler
					.addReferenceSetter(
							nodeReference.createDashboardDataKey(),
							node -> baseDataType = ((UserDefinedDataIDENode) node)
									.getBaseDataType());
		else
			baseDataType = DataUtils.getDataType(propertyValue.intValue());
		// Defaults to false when the key is absent.
		removed = PropertyData.getOrDefault(Bool.TYPE, properties, propPrefix
				+ "." + NODE_REMOVED_KEY, Bool.FALSE).booleanValue();
	}

	@Override
	public @NotNull UserDefinedDataType<?> getUserDefinedDataType(
			NodeResolver nodeResolver) {
		// The node is only consulted while the cache is empty.
		if (userDefinedDataType.isNIL()) {
			UserDefinedDataIDENode sourceNode = nodeReference
					.getNode(nodeResolver);
			if (sourceNode != null)
				userDefinedDataType = sourceNode.getUserDefinedDataType();
			else if (baseDataType != null)
				return UserDefinedDataType.valueOf(baseDataType);
			else {
				// Neither node nor base type is known: logs, then still returns a non-null type
				// built on VarChar.
				Logger.fatal(new IllegalStateException(
						"DynamicDataTypeBuilder already killed"));
				return UserDefinedDataType.valueOf(VarChar.TYPE);
			}
		}
		return userDefinedDataType;
	}

	@Override
	public DataType<?> getBaseDataType() {
		return baseDataType;
	}

	@Override
	public Name getName(IDEContext context) {
		return getName(context.getExternalAccessManager().getNodeResolver(),
				null);
	}

	@Override
	public Name getName(NodeResolver nodeResolver, UserMode userMode) {
		// A removed builder shows the missing-type text translated for the current display format
		// context, even if the node still resolves.
		UserDefinedDataIDENode sourceNode = nodeReference.getNode(nodeResolver);
		if (removed)
			return missingTypeName
					.translate(DisplayDataFormatContextManager
							.getDisplayDataFormatContext(BaseLocaleManager
									.getDataFormatContext()));
		// Node gone but not marked removed is treated as an error state and yields Name.NIL.
		if (sourceNode == null) {
			Logger.fatal(new IllegalStateException(
					"DynamicDataTypeBuilder already killed"));
			return Name.NIL;
		}
		return sourceNode.getName();
	}

	@Override
	public Symbol getSymbol(NodeResolver nodeResolver) {
		UserDefinedDataIDENode sourceNode = nodeReference.getNode(nodeResolver);
		// Unlike getName, the error path below returns null, so callers must accept a null symbol.
		if (removed)
			return killedSymbol;
		else if (sourceNode == null) {
			Logger.fatal(new IllegalStateException(
					"DynamicDataTypeBuilder already killed"));
			return null;
		}
		return sourceNode.getSymbol();
	}

	@Override
	public DataTypeBuilderType getType() {
		return DataTypeBuilderType.DYNAMIC;
	}

	@Override
	public boolean hasEqualSource(Object sourceCandidate) {
		// True for an equal builder, for the node the reference points to, or for a
		// DashboardDataKey it points to.
		return equals(sourceCandidate)
				|| (sourceCandidate instanceof UserDefinedDataIDENode && nodeReference
						.pointsToNode((IDENode) sourceCandidate))
				|| (sourceCandidate instanceof DashboardDataKey && nodeReference
						.pointsToNode((DashboardDataKey) sourceCandidate));
	}

	public UserDefinedDataIDENode getDatatypeSource(final NodeResolver resolver) {
		UserDefinedDataIDENode sourceNode = nodeReference.getNode(resolver);
		// A removed builder is expected to lack its node, so only the unremoved case logs; null
		// may be returned either way.
		if (sourceNode == null && !removed)
			Logger.fatal(new IllegalStateException(
					"DynamicDataTypeBuilder already killed"));
		return sourceNode;
	}

	@Override
	public @NotNull ObjectCreator<Map<String, Data>> getObjectCreator() {
		// Objects restored from getPersistentRepresentation are rebuilt by fromPersistent.
		return DynamicDataTypeBuilder::fromPersistent;
	}

	@Override
	public Map<String, Data> getPersistentRepresentation() {
		Map<String, Data> map = new HashMap<>();
		fillProperties(PERSISTENT_PREFIX, map);
		return map;
	}

	public void updateNodeKey(NodeResolver resolver,
			IDENodeKeyChangeContext changeContext) {
		nodeReference.updateNodeKey(resolver, changeContext);
	}

	@Override
	public void kill(IDEContext context) {
		// The node resolver comes from the context's external access manager.
		nodeReference.kill(context.getExternalAccessManager().getNodeResolver());
	}

	/**
	 * Intentionally empty; state updates arrive only through nodeChanged.
	 */
	@Override
	public void nodeKilled(IDEContext context, IDENodeKillContext killContext) {
	}

	@Override
	public void nodeKeyChanged(IDEContext context,
			IDENodeKeyChangeContext keyChangeContext) {
	}

	@Override
	public void nodeChanged(final IDEContext context, @NotNull IDENode source,
			PropertyChangeEvent event) {
		// Events from nodes other than the referenced one are ignored.
		if (!nodeReference.pointsToNode(source))
			return;
		// Clearing the cache forces the next getUserDefinedDataType call to ask the node again.
		userDefinedDataType = UserDefinedDataType.NIL;
		// The new value must be a Boolean, since it is unboxed directly.
		if (event.getPropertyName().equals("importRemoved"))
			removed = (boolean) event.getNewValue();
		// Re-read on every change so the base type follows the node.
		baseDataType = ((UserDefinedDataIDENode) source).getBaseDataType();
	}

	@Override
	public NodeClassSet getSupportedNodeClasses() {
		return supportedNodeClasses;
	}

	@Override
	public <T extends AbstractIDENode & IDENodeListener> DataTypeBuilder createCopy(
			T newOwner, NodeResolver resolver, boolean internal) {
		// Same owner and not an internal copy: the instance is shared rather than duplicated.
		if (owner == newOwner && !internal)
			return this;
		UserDefinedDataIDENode sourceNode = nodeReference.getNode(resolver);
		// Node not resolvable: the state is round-tripped through a map under the "COPY" prefix,
		// so the copy keeps the stored reference, base type ID and removed flag; the handler is
		// closed when the block exits.
		if (sourceNode == null) {
			try (PartialImportHandler handler = new PartialImportHandler(
					newOwner.getProjectNode(), resolver)) {
				String prefix = "COPY";
				Map<String, Data> map = new HashMap<>();
				doFillProperties(prefix, map);
				return new DynamicDataTypeBuilder(handler, newOwner, prefix,
						map);
			}
		} else
			return new DynamicDataTypeBuilder(resolver, newOwner, sourceNode,
					baseDataType);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;
		DynamicDataTypeBuilder that = (DynamicDataTypeBuilder) o;
		// Only the referenced node counts; the base type and removed flag are ignored.
		return nodeReference.pointsToNode(that.nodeReference);
	}

	@Override
	public int hashCode() {
		return nodeReference.hashCode();
	}

	@Override
	public void doFillProperties(String prefix, Map<String, Data> properties) {
		nodeReference.fillPropertiesMap(prefix, properties);
		// baseDataType must be set by now, as its decoder ID is read directly.
		properties.put(prefix + "." + BASE_TYPE_ID_KEY,
				Int32.valueOf(baseDataType.getDecoderID()));
		properties.put(prefix + "." + NODE_REMOVED_KEY, Bool.valueOf(removed));
	}

	@Override
	public Object getSource(NodeResolver nodeResolver) {
		return nodeReference.getNode(nodeResolver);
	}

	private static DynamicDataTypeBuilder fromPersistent(IDEContext context,
			IDENode node, Map<String, Data> properties) {
		// The IDE panel's root node is cast to ProjectNode to scope the import handler.
		ProjectNode projectRoot = (ProjectNode) context.getIDEPanel()
				.propRootNode().get();
		try (PartialImportHandler handler = new PartialImportHandler(
				projectRoot, context.getExternalAccessManager()
						.getNodeResolver())) {
			DynamicDataTypeBuilder result = new DynamicDataTypeBuilder(handler,
					(AbstractIDENode & IDENodeListener) node, PERSISTENT_PREFIX, properties);
			// After construction the cache is reset and the base type is set straight from the
			// stored ID, so that key must be present as an Int32.
			result.userDefinedDataType = UserDefinedDataType.NIL;
			result.baseDataType = DataUtils.getDataType(((Int32) properties
					.get(PERSISTENT_PREFIX + "." + BASE_TYPE_ID_KEY)).intValue());
			return result;
		}
	}
}
