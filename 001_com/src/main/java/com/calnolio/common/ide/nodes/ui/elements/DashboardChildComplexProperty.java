package com.calnolio.common.ide.nodes.ui.elements;

import com.calnolio.common.ide.action.ComplexProperty;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.PartialImportHandler;
import com.calnolio.common.ide.nodes.structure.ProjectNode;
import com.calnolio.common.ide.nodes.util.NodeReferenceComplexProperty;
import com.calnolio.lisa.datawrapper.utils.PropertyMapDataUtil;

import java.util.Map;

import ln.base_data.Data;
import ln.base_data.collection.ReadableDataMap;
import ln.base_data.other.Bool;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;

/**
 * A node reference property between layoutable nodes that also stores whether
 * the target node is filled
 */
public class DashboardChildComplexProperty extends NodeReferenceComplexProperty<AbstractLayoutableIDENode<?,?,?>>{
	
	public static final String PROPERTY_FILL_NODE = "propFillNode";

	/**
	 * Held as a Bool data object rather than a primitive so it can be put into the persistent
	 * property map directly.
	 */
	private Bool fillable;
	
	public DashboardChildComplexProperty(AbstractLayoutableIDENode<?,?,?> sourceNode, 
			AbstractLayoutableIDENode<?,?,?> targetNode, Bool fillable, NodeResolver nodeResolver) {
		super(sourceNode, targetNode, nodeResolver);
		this.fillable = fillable;
	}

	/**
	 * Creates a new {@link DashboardChildComplexProperty} when importing a node
	 * 
	 * @param importHandler The {@link ImportHandler} to use
	 * @param sourceNode The source node
	 * @param map The data map of this property
	 */
	@SuppressWarnings("unchecked")
	public DashboardChildComplexProperty(ImportHandler importHandler, AbstractLayoutableIDENode<?, ?, ?> sourceNode, ReadableDataMap<Text, Data> map) {
		super(importHandler, sourceNode, map);
		Map<String, Data> propertyMap = PropertyMapDataUtil.unwrapPropertyMap(map);
		// A stored map without the fill key yields Bool.FALSE; a value of another data type fails
		// this cast with a ClassCastException.
		this.fillable = (Bool)propertyMap.getOrDefault(PROPERTY_FILL_NODE, Bool.FALSE);
	}

	/**
	 * Returns whether the target node should be filled
	 * 
	 * @return <code>true</code> if child node has to be filled
	 */
	public boolean isFillable() {
		return fillable.booleanValue();
	}
	
	public void setFillable(boolean fillable) {
		this.fillable = fillable ? Bool.TRUE : Bool.FALSE;
	}

	@SuppressWarnings("unchecked")
	@NotNull
	@Override
	public ComplexProperty.ObjectCreator<ReadableDataMap<Text, Data>> getObjectCreator() {
		// The returned creator builds each copy through a fresh PartialImportHandler rooted at the
		// panel's root project node; try-with-resources closes the handler once the property is
		// built.
		return (actionContext, sourceNode, importData) -> {
			ProjectNode leadingNode = (ProjectNode) actionContext.getIDEPanel().propRootNode().get();
			try (PartialImportHandler partialImportHandler = new PartialImportHandler(leadingNode,
					actionContext.getExternalAccessManager().getNodeResolver())) {
				return new DashboardChildComplexProperty(partialImportHandler, (AbstractLayoutableIDENode<?, ?, ?>) sourceNode, importData);
			}
		};
	}
	
	@Override
	public ReadableDataMap<Text, Data> getPersistentRepresentation() {
		ReadableDataMap<Text, Data> persistentRep = super.getPersistentRepresentation();

		Map<String, Data> propertyMap = PropertyMapDataUtil.unwrapPropertyMap(persistentRep);
		// Written into the map produced by the superclass so the reference data stays intact and
		// the fill flag is read back by the import constructor under the same key.
		propertyMap.put(PROPERTY_FILL_NODE, fillable);

		return PropertyMapDataUtil.wrapPropertyMap(propertyMap);
	}

}
