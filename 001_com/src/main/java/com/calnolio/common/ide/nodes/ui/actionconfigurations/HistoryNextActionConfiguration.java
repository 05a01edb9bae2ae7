/*
 * Extends the history back configuration with a second optional task delegate that runs after the
 * action. Every override calls super first and then afterTask, so the inherited confirmation,
 * stage and before-task delegates are always handled before the after task. It supports both the
 * BEFORE and AFTER timings. It also overrides the object creator so that restoring from a map
 * rebuilds this subclass.
 */
package com.calnolio.common.ide.nodes.ui.actionconfigurations;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.PartialImportHandler;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.ui.elements.IDEActionNode;
import com.calnolio.common.ide.nodes.ui.utils.OptionalTaskDataContainer;
import com.calnolio.common.ide.nodes.ui.utils.OptionalTaskDataContainerDelegate;
import com.calnolio.common.ide.nodes.ui.utils.TaskTiming;
import com.calnolio.common.ide.validation.ValidationResult;

import java.beans.PropertyChangeEvent;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;

import org.jetbrains.annotations.NotNull;

public class HistoryNextActionConfiguration extends HistoryBackActionConfiguration {

	/**
	 * The builder for instances of this configuration
	 */
	public static final ActionConfigurationBuilder BUILDER = (node) ->
			new HistoryNextActionConfiguration(node);

	/**
	 * The restorer for instances of this configuration
	 */
	public static final ActionConfigurationRestorer RESTORER = (node, importHandler, map) ->
			new HistoryNextActionConfiguration(node, importHandler, map);

	/**
	 * The translator for instances of this configuration
	 */
	public static final ActionConfigurationTranslator TRANSLATOR = (node, forwardDelegate) ->
			new HistoryNextActionConfiguration(node, forwardDelegate);

	/**
	 * Task delegate for the AFTER timing, assigned in every constructor once the superclass
	 * constructor has returned.
	 */
	private OptionalTaskDataContainerDelegate afterTask;

	private HistoryNextActionConfiguration(ActionNode node) {
		super(node);
		// Uses a null forward delegate, matching the non-translation path of the superclass
		// constructor.
		this.afterTask = OptionalTaskDataContainerDelegate.get(node, TaskTiming.AFTER, null);
	}

	private HistoryNextActionConfiguration(ActionNode node, IDEActionConfiguration forwardDelegate) {
		super(node, forwardDelegate);
		// Passes the same forward delegate the superclass received, so all four delegates are
		// bound to it.
		this.afterTask = OptionalTaskDataContainerDelegate.get(node, TaskTiming.AFTER, forwardDelegate);
	}

	private HistoryNextActionConfiguration(ActionNode node, ImportHandler importHandler, Map<String, Data> map) {
		// The superclass constructor has already restored confirmation, stage and before-task from
		// the map before afterTask exists.
		super(node, importHandler, map);
		this.afterTask = OptionalTaskDataContainerDelegate.get(node, TaskTiming.AFTER, null);

		// Reads the after-task keys from the same map the superclass delegates used.
		afterTask.initializeFromPropertyMap(importHandler, this, map);
	}

	@Override
	public void fillPropertyMap(@NotNull Map<String, Data> map) {
		super.fillPropertyMap(map);
		afterTask.fillPropertyMap(map);
	}

	@Override
	public void validate(ValidationResult result, NodeResolver resolver) {
		super.validate(result, resolver);
		afterTask.validate(result, resolver);
	}

	@Override
	public @NotNull ObjectCreator<Map<String, Data>> getObjectCreator() {
		// Without this override the inherited creator would rebuild a
		// HistoryBackActionConfiguration with no after-task delegate.
		return HistoryNextActionConfiguration::createNextFromMap;
	}

	private static HistoryNextActionConfiguration
			createNextFromMap(IDEContext context, IDENode node, Map<String, Data> map) {
		try (PartialImportHandler iHandler = new PartialImportHandler(
				context.getIDEPanel().propRootNode().get(),
				context.getExternalAccessManager().getNodeResolver() )) {
			return new HistoryNextActionConfiguration((IDEActionNode) node, iHandler, map);
		}
	}

	@Override
	public OptionalTaskDataContainerDelegate getOptionalTaskDelegate(TaskTiming timing) {
		switch (timing) {
			case BEFORE:
				// Routes through the superclass, which returns beforeTask.
				return super.getOptionalTaskDelegate(TaskTiming.BEFORE);
			case AFTER:
				return afterTask;
			default:
				// Reached for any timing other than BEFORE and AFTER; a null timing throws
				// NullPointerException at the switch.
				throw new IllegalStateException("snh: Unknown task timing " + timing); //$NON-NLS-1$
		}
	}

	@Override
	public Collection<TaskTiming> getSupportedTaskTimings() {
		return OptionalTaskDataContainer.BEFORE_AFTER;
	}

	@Override
	public @NotNull List<String> killDeprecatedData(IDEContext context, IDEActionConfiguration forwardDelegate) {
		// Relies on the superclass returning a mutable list so the after-task keys can be
		// appended.
		var keys = super.killDeprecatedData(context, forwardDelegate);
		keys.addAll(afterTask.killDeprecatedData(context, forwardDelegate));
		return keys;
	}

	@Override
	public void nodeKilled(IDEContext context, IDENodeKillContext nodeKillContext) {
		super.nodeKilled(context, nodeKillContext);
		afterTask.nodeKilled(context, nodeKillContext);
	}

	@Override
	public void nodeKeyChanged(IDEContext context, IDENodeKeyChangeContext nodeKeyChangeContext) {
		super.nodeKeyChanged(context, nodeKeyChangeContext);
		afterTask.nodeKeyChanged(context, nodeKeyChangeContext);
	}

	@Override
	public void nodeChanged(IDEContext context, @NotNull IDENode source, PropertyChangeEvent evt) {
		super.nodeChanged(context, source, evt);
		afterTask.nodeChanged(context, source, evt);
	}
}
