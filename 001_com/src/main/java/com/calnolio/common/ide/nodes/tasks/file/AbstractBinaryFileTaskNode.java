/*
 * Base task node that owns one BinaryFileContainer and keeps it in step with the node. Each
 * lifecycle callback (kill, key change, node change), property export, validation and the
 * supported-class set first runs the AbstractTaskNode behaviour and then forwards the same call to
 * the container. The container is created in both constructors, either fresh or restored from the
 * imported property map, so it is never null after construction.
 */
package com.calnolio.common.ide.nodes.tasks.file;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.interfaces.RowBuilderConfigIDENode;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.tasks.AbstractTaskNode;
import com.calnolio.common.ide.nodes.util.NodeClassSet;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.tasks.BinaryFileReferenceRowBuilder;
import com.calnolio.common.ide.validation.ValidationResult;

import java.beans.PropertyChangeEvent;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;

import org.jetbrains.annotations.NotNull;

abstract class AbstractBinaryFileTaskNode extends AbstractTaskNode implements
		BinaryFileContainerHolder, RowBuilderConfigIDENode {
	
	/**
	 * One static, immutable list shared by every instance, so each node of this type shows the
	 * single binary file reference row.
	 */
	private final static List<RowBuilder> rowBuilders = Collections.singletonList(BinaryFileReferenceRowBuilder.ROW_BUILDER);
	
	private final BinaryFileContainer binaryFileContainer;
	
	protected AbstractBinaryFileTaskNode(IDEContext context,
			NewNodeConfigurationContainer configurationObject) {
		super(context, configurationObject);
		// A new node gets an empty container bound to this node.
		binaryFileContainer = new BinaryFileContainer(this);
	}
	
	protected AbstractBinaryFileTaskNode(ImportHandler importHandler, Map<String, Data> properties) {
		super(importHandler, properties);
		// An imported node rebuilds its container from the same property map written by
		// fillInFurtherAdditionalProperties.
		binaryFileContainer = new BinaryFileContainer(importHandler, properties, this);
	}

	@Override
	public final BinaryFileContainer getBinaryFileContainer() {
		return binaryFileContainer;
	}
	
	@Override
	public @NotNull final List<RowBuilder> getRowBuilderList() {
		return rowBuilders;
	}
	
	@Override
	public void nodeKilled(IDEContext ideContext, IDENodeKillContext removalContext) {
		super.nodeKilled(ideContext, removalContext);
		// Called after super so the container can drop references to the removed node once the
		// task node has done its own cleanup.
		binaryFileContainer.nodeKilled(ideContext, removalContext);
	}
	
	@Override
	public void nodeKeyChanged(IDEContext ideContext,
			IDENodeKeyChangeContext keyChangeContext) {
		super.nodeKeyChanged(ideContext, keyChangeContext);
		binaryFileContainer.nodeKeyChanged(ideContext, keyChangeContext);
	}
	
	@Override
	public void nodeChanged(IDEContext ideContext, @NotNull IDENode changedNode,
			PropertyChangeEvent propertyChangeEvent) {
		super.nodeChanged(ideContext, changedNode, propertyChangeEvent);
		binaryFileContainer.nodeChanged(ideContext, changedNode, propertyChangeEvent);
	}
	
	@Override
	public NodeClassSet getSupportedNodeClasses() {
		// Joins the base classes with the container's classes, so changes to nodes the container
		// refers to also reach this node.
		return NodeClassSet.of(
				super.getSupportedNodeClasses(), 
				BinaryFileContainer.SUPPORTED_NODE_CLASSES);
	}

	@Override
	protected void fillInFurtherAdditionalProperties(Map<String, Data> properties) {
		super.fillInFurtherAdditionalProperties(properties);
		// The container adds its own entries to the same map, which the import constructor later
		// reads back.
		binaryFileContainer.fillPropertiesMap(properties);
	}
	
	@Override
	protected void doFurtherValidation(ValidationResult validationResult,
			IDEExternalAccessManager accessManager) {
		super.doFurtherValidation(validationResult, accessManager);
		// The container is validated against the access manager's node resolver and adds its
		// findings to the same result.
		binaryFileContainer
				.validate(validationResult, accessManager.getNodeResolver());
	}
}
