/*
 * Stores a stage type, CURRENT by default, and a reference to a specific IDEStageNode for a node
 * configuration. It saves them under "keyStageType" and "keySpecificStage" and turns them into a
 * DashboardStage at runtime through getStage. Validation demands a resolvable stage only when the
 * type is SPECIFIC. As a node listener it clears the reference when the target is killed and
 * rewrites it when the target's key changes, acting on the holder given at construction. The
 * static get either reuses the delegate held by a StageDataContainer configuration or builds a new
 * one.
 */
package com.calnolio.common.ide.nodes.ui.actionconfigurations.datacontainer;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.action.NodeKeyUpdateAction;
import com.calnolio.common.ide.action.PropertyChangeAction;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeReference;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.configuration.DataContainerDelegate;
import com.calnolio.common.ide.nodes.configuration.NodeConfiguration;
import com.calnolio.common.ide.nodes.configuration.NodeConfigurationHolder;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.references.IDENodeListener;
import com.calnolio.common.ide.nodes.ui.actionconfigurations.IDEActionConfiguration;
import com.calnolio.common.ide.nodes.ui.actionconfigurations.SpecialActionTypes.StageType;
import com.calnolio.common.ide.nodes.ui.elements.IDEStageNode;
import com.calnolio.common.ide.nodes.util.NodeClassSet;
import com.calnolio.common.ide.validation.ValidationResult;

import java.beans.PropertyChangeEvent;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;

import calnolio.api.dashboard.DashboardStage;
import calnolio.api.dashboard.SwingDashboardComponent;
import calnolio.api.dashboard.context.DashboardContext;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * <p>Data container delegate holding the stage type and the specific stage of a node configuration.
 */
public class StageDataContainerDelegate implements StageDataContainer<StageDataContainerDelegate>, DataContainerDelegate
{
	private final NodeReference<IDEStageNode> specificStage;
	/**
	 * The same object as the reference owner; it is passed to the property actions in nodeKilled
	 * and nodeKeyChanged.
	 */
	private final NodeConfigurationHolder<StageDataContainer<?>> nodeHolder;

	private StageType stageType = StageType.CURRENT;

	/**
	 * Creates a data container delegate for a node that is both an {@link AbstractIDENode} and a {@link NodeConfigurationHolder} of type {@link StageDataContainer}.
	 */
	public <T extends AbstractIDENode & NodeConfigurationHolder<StageDataContainer<?>>> StageDataContainerDelegate(T entity)
	{
		nodeHolder = entity;
		specificStage = new NodeReference<>(entity);
	}

	/**
	 * Returns the stage delegate of the given configuration if it implements {@link StageDataContainer}, otherwise a new delegate for the given node.
	 */
	public static <T extends AbstractIDENode & NodeConfigurationHolder> StageDataContainerDelegate get(final T entity, @Nullable final IDEActionConfiguration configuration)
	{
		// A null configuration fails instanceof, so a fresh delegate is built for entity and this
		// method attaches it to nothing. The cast assumes the configuration's delegate is a
		// StageDataContainerDelegate.
		if (configuration instanceof StageDataContainer)
			return (StageDataContainerDelegate)((StageDataContainer)configuration).getStageDelegate();
		else
			return new StageDataContainerDelegate(entity);
	}

	@Override
	public void fillPropertyMap(@NotNull final Map<String, Data> dataMap)
	{
		// The type is saved as its constant name, which initializeFromPropertyMap reads back with
		// valueOf.
		dataMap.put("keyStageType", Text.valueOf(stageType.name()));
		specificStage.fillPropertiesMap("keySpecificStage", dataMap);
	}

	@Override
	public void initializeFromPropertyMap(final ImportHandler importHandler, final IDENodeListener listener, final Map<String, Data> dataMap)
	{
		// A missing keyStageType throws NullPointerException, and a name that is not a StageType
		// constant throws IllegalArgumentException.
		stageType = StageType.valueOf(dataMap.get("keyStageType").toString());
		specificStage.initByUUID(importHandler, dataMap, "keySpecificStage", listener);
	}

	@Override
	public void validate(final ValidationResult result, final NodeResolver nodeResolver)
	{
		// CURRENT is resolved at runtime and needs no node, so only SPECIFIC is checked.
		if (stageType != StageType.SPECIFIC)
			return;
		if (!specificStage.isSet() || specificStage.getNode(nodeResolver) == null)
			result.error((Data)UIText.DE("Bitte wählen Sie eine Bühne!"));
	}

	@Override
	public StageType getStageType()
	{
		return stageType;
	}

	@Override
	public void setStageType(final StageType stageType)
	{
		this.stageType = stageType;
	}

	@Override
	public NodeReference<IDEStageNode> getSpecificStage()
	{
		return specificStage;
	}

	@Override
	public StageDataContainerDelegate getStageDelegate()
	{
		// This class overrides every default method of StageDataContainer, so those defaults never
		// reach this throw when called on the delegate.
		throw new UnsupportedOperationException("Already inside the delegate.");
	}

	@Override
	public void kill(final IDEContext context)
	{
		killDeprecatedData(context, null);
	}
	public List<String> killDeprecatedData(final IDEContext context, final NodeConfiguration other)
	{
		// If the replacement configuration is also a StageDataContainer, nothing is removed and an
		// empty list is returned. Otherwise the reference is killed, the type is reset to CURRENT
		// and both keys are returned.
		if (other instanceof StageDataContainer)
			return Collections.emptyList();
		else
		{
			specificStage.kill(context.getExternalAccessManager().getNodeResolver());
			stageType = StageType.CURRENT;
			// Arrays.asList gives a fixed-size list, so callers cannot add to the result.
			return Arrays.asList("keyStageType", "keySpecificStage");
		}
	}

	public DashboardStage getStage(@NotNull final DashboardContext context, @NotNull final NodeResolver resolver, @Nullable final SwingDashboardComponent component)
	{
		// CURRENT asks the stage handler for the current stage of the component, which may be
		// null. SPECIFIC looks up the stage by the referenced node's UUID.
		switch (stageType)
		{
			case CURRENT:
				return context.getDashboardStageHandler().getCurrentStage(component);
			case SPECIFIC:
				final IDEStageNode node = specificStage.getNode(resolver);
				// Expects the reference to resolve, as validate requires for SPECIFIC. The assert
				// checks this only when assertions are enabled.
				assert node != null;
				return context.getDashboardStageHandler().getStage(node.getUUID());
			default:
				// Any other StageType constant ends here.
				throw new IllegalArgumentException("Unknown StageType: " + stageType);
		}
	}

	@Override
	public NodeClassSet getSupportedNodeClasses()
	{
		return SUPPORTED_NODE_CLASSES;
	}

	@Override
	public void nodeChanged(final IDEContext ideContext, @NotNull final IDENode node, final PropertyChangeEvent propertyChangeEvent)
	{
	}

	@Override
	public void nodeKilled(final IDEContext context, final IDENodeKillContext killContext)
	{
		// Only a kill of the referenced stage clears keySpecificStage on the holder.
		if (specificStage.pointsToNode(killContext.getDashboardDataKey()))
			PropertyChangeAction.executeWithCurrentAction(context, nodeHolder, "keySpecificStage", null);
	}

	@Override
	public void nodeKeyChanged(final IDEContext context, final IDENodeKeyChangeContext keyChangeContext)
	{
		// A key change of the referenced stage is followed by a NodeKeyUpdateAction for
		// keySpecificStage.
		if (specificStage.pointsToNode(keyChangeContext.getOldNodeKey()))
			context.getActionHandler().executeNowUndoAfterCurrentAction(context, new NodeKeyUpdateAction(nodeHolder, "keySpecificStage", keyChangeContext));
	}
}
