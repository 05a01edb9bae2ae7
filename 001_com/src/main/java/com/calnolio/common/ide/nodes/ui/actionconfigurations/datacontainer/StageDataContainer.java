/*
 * Describes node configurations that point at a stage, holding a stage type and an optional
 * reference to a specific IDEStageNode. The default methods forward the type and the reference to
 * the object returned by getStageDelegate, so an implementer keeps no stage data itself.
 * registerPropertyChangeOperations makes sure the edit controller has a StageTypeOperation and a
 * node reference operation for "keySpecificStage".
 */
package com.calnolio.common.ide.nodes.ui.actionconfigurations.datacontainer;

import com.calnolio.common.ide.nodes.AbstractNodeReferencePropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.NodeReference;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.configuration.DataContainerDelegate;
import com.calnolio.common.ide.nodes.configuration.NodeConfiguration;
import com.calnolio.common.ide.nodes.configuration.NodeConfigurationHolder;
import com.calnolio.common.ide.nodes.references.IDENodeListener;
import com.calnolio.common.ide.nodes.ui.actionconfigurations.SpecialActionTypes.StageType;
import com.calnolio.common.ide.nodes.ui.elements.IDEStageNode;
import com.calnolio.common.ide.nodes.util.NodeClassSet;
import com.calnolio.common.ide.sections.ui.actionrows.operations.StageTypeOperation;

public interface StageDataContainer<T extends StageDataContainer & DataContainerDelegate> extends NodeConfiguration, IDENodeListener
{
	NodeClassSet SUPPORTED_NODE_CLASSES = NodeClassSet.of(IDEStageNode.class);

	/**
	 * Returns the object that actually stores the data; StageDataContainerDelegate throws here
	 * because it is that storage.
	 */
	T getStageDelegate();

	static void registerPropertyChangeOperations()
	{
		IDENodeEditController.ensurePropertyChangeOperation(new StageTypeOperation());
		// The anonymous operation reaches the reference through the holder's configuration and
		// uses that configuration as the listener for the referenced node.
		IDENodeEditController.ensurePropertyChangeOperation(
				new AbstractNodeReferencePropertyChangeOperation<NodeConfigurationHolder<StageDataContainer<?>>, IDEStageNode>("keySpecificStage")
				{
					@Override
					public NodeReference<IDEStageNode> getNodeReference(final NodeResolver resolver, final NodeConfigurationHolder<StageDataContainer<?>> entity)
					{
						return entity.getNodeConfiguration().getSpecificStage();
					}

					@Override
					protected IDENodeListener getListener(final NodeConfigurationHolder<StageDataContainer<?>> entity)
					{
						return entity.getNodeConfiguration();
					}
				});
	}

	default StageType getStageType()
	{
		return getStageDelegate().getStageType();
	}


	default void setStageType(StageType stageType)
	{
		getStageDelegate().setStageType(stageType);
	}

	/**
	 * @return the specific stage node set for this reference. Only relevant when the stage type (see {@link #setStageType(StageType)}) is {@link StageType#SPECIFIC}. May
	 * be empty.
	 */
	default NodeReference<IDEStageNode> getSpecificStage()
	{
		return getStageDelegate().getSpecificStage();
	}
}
