/*
 * Bundles three delegates (confirmation, stage navigation and a before-action task) into one
 * history action configuration, and passes each persistence, validation, cleanup and node-event
 * call to all of them in turn. Instances come from three static factories: BUILDER for a fresh
 * configuration, RESTORER for one rebuilt from a stored property map, and TRANSLATOR for one
 * created with a forward delegate. Restoring first creates the delegates and then lets each read
 * its own keys from the shared map. fillPropertyMap writes all delegates back into one flat map,
 * so they share a single key space. Subclasses add delegates by overriding each method and calling
 * super first.
 */
package com.calnolio.common.ide.nodes.ui.actionconfigurations;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.PartialImportHandler;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.configuration.NodeConfigurationHolder;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.ui.actionconfigurations.datacontainer.ConfirmationDataContainer;
import com.calnolio.common.ide.nodes.ui.actionconfigurations.datacontainer.ConfirmationDataContainerDelegate;
import com.calnolio.common.ide.nodes.ui.actionconfigurations.datacontainer.StageDataContainer;
import com.calnolio.common.ide.nodes.ui.actionconfigurations.datacontainer.StageDataContainerDelegate;
import com.calnolio.common.ide.nodes.ui.actionconfigurations.datacontainer.TaskDataContainer;
import com.calnolio.common.ide.nodes.ui.elements.IDEActionNode;
import com.calnolio.common.ide.nodes.ui.utils.OptionalTaskDataContainer;
import com.calnolio.common.ide.nodes.ui.utils.OptionalTaskDataContainerDelegate;
import com.calnolio.common.ide.nodes.ui.utils.TaskTiming;
import com.calnolio.common.ide.nodes.util.NodeClassSet;
import com.calnolio.common.ide.translation.IDETranslationExportObject;
import com.calnolio.common.ide.translation.IDETranslationImportObject;
import com.calnolio.common.ide.translation.TranslatableIDENode;
import com.calnolio.common.ide.validation.ValidationResult;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;

import org.jetbrains.annotations.NotNull;

/**
 * The action configuration for a history back action. It uses the set of configuration elements
 * provided by the configuration interfaces <code>ConfirmationDataContainer</code>,
 * <code>StageDataContainer</code> and <code>TaskDataContainer</code>.
 */
public class HistoryBackActionConfiguration
		implements IDEActionConfiguration,
				ConfirmationDataContainer<ConfirmationDataContainerDelegate>, 
				StageDataContainer<StageDataContainerDelegate>, 
				OptionalTaskDataContainer<OptionalTaskDataContainerDelegate> {
		
	/**
	 * The set of node classes supported by this configuration.
	 */
	public static final NodeClassSet SUPPORTED_NODE_CLASSES = NodeClassSet.of(
			ConfirmationDataContainer.SUPPORTED_NODE_CLASSES, 
			StageDataContainer.SUPPORTED_NODE_CLASSES, 
			TaskDataContainer.SUPPORTED_NODE_CLASSES);
	
	/**
	 * The builder for instances of this configuration
	 */
	public static final ActionConfigurationBuilder BUILDER = (node) -> 
			new HistoryBackActionConfiguration(node);
			
	/**
	 * The restorer for instances of this configuration
	 */
	public static final ActionConfigurationRestorer RESTORER = (node, importHandler, map) -> 
			new HistoryBackActionConfiguration(node, importHandler, map);
	
	/**
	 * The translator for instances of this configuration
	 */	
	public static final ActionConfigurationTranslator TRANSLATOR = (node, forwardDelegate) -> 
			new HistoryBackActionConfiguration(node, forwardDelegate);
	
	/**
	 * Created once in the constructor; the confirmation getter returns it, and it is the only
	 * delegate used for translation export and import.
	 */
	private ConfirmationDataContainerDelegate confirmation;
	
	private StageDataContainerDelegate stage;
	
	/**
	 * The only task delegate here; getOptionalTaskDelegate hands it out for the BEFORE timing.
	 */
	private OptionalTaskDataContainerDelegate beforeTask;
	
	protected HistoryBackActionConfiguration(ActionNode node) {
		// Chains with a null forward delegate, which the interface documents as the value for the
		// real, non-translation context.
		this(node, null);
	}
	
	protected HistoryBackActionConfiguration(ActionNode node, IDEActionConfiguration forwardDelegate) {
		// Intersection cast: throws ClassCastException at runtime unless the node is both an
		// AbstractIDENode and a NodeConfigurationHolder.
		this.confirmation = ConfirmationDataContainerDelegate.get((AbstractIDENode & NodeConfigurationHolder) node, forwardDelegate);
		this.stage = StageDataContainerDelegate.get((AbstractIDENode & NodeConfigurationHolder) node, forwardDelegate);
		// TaskTiming.BEFORE ties this delegate to the task run before the action.
		this.beforeTask = OptionalTaskDataContainerDelegate.get(node, TaskTiming.BEFORE, forwardDelegate);
	}
	
	protected HistoryBackActionConfiguration(ActionNode node, ImportHandler importHandler, Map<String, Data> map) {
		// Delegates must exist before they can read from the map, so the plain constructor runs
		// first.
		this(node, null);
		
		// Each delegate picks its own keys out of the same map and receives this configuration as
		// its owner.
		confirmation.initializeFromPropertyMap(importHandler, this, map);
		stage.initializeFromPropertyMap(importHandler, this, map);
		beforeTask.initializeFromPropertyMap(importHandler, this, map);
	}

	@Override
	public void fillPropertyMap(@NotNull Map<String, Data> map) {
		// All delegates write into the caller's map, which is how getPersistentRepresentation
		// builds the stored form.
		confirmation.fillPropertyMap(map);
		stage.fillPropertyMap(map);
		beforeTask.fillPropertyMap(map);
	}

	@Override
	public void validate(ValidationResult result, NodeResolver resolver) {
		confirmation.validate(result, resolver);
		stage.validate(result, resolver);
		beforeTask.validate(result, resolver);
	}
 
	@Override
	public @NotNull ObjectCreator<Map<String, Data>> getObjectCreator() {
		// The method reference matches ObjectCreator's (context, node, map) shape and rebuilds
		// this exact class from a stored map.
		return HistoryBackActionConfiguration::createFromMap;
	}

	private static HistoryBackActionConfiguration 
			createFromMap(IDEContext context, IDENode node, Map<String, Data> map) {
		// Try-with-resources closes the import handler as soon as the constructor returns, so it
		// serves only during restoring.
		try (PartialImportHandler iHandler = new PartialImportHandler(
				context.getIDEPanel().propRootNode().get(),
				context.getExternalAccessManager().getNodeResolver() )) {
			// Throws ClassCastException if the node is not an IDEActionNode.
			return new HistoryBackActionConfiguration((IDEActionNode) node, iHandler, map);
		}
	}

	@Override
	public ConfirmationDataContainerDelegate getConfirmationContainerDelegate() {
		return confirmation;
	}

	@Override
	public OptionalTaskDataContainerDelegate getOptionalTaskDelegate(TaskTiming timing) {
		// The assert runs only when assertions are enabled; otherwise any timing gets beforeTask.
		assert timing==TaskTiming.BEFORE;
		return beforeTask;
	}

	@Override
	public Collection<TaskTiming> getSupportedTaskTimings() {
		// One element, because this class supports only the before timing.
		return Collections.singletonList(TaskTiming.BEFORE);
	}

	@Override
	public StageDataContainerDelegate getStageDelegate() {
		return stage;
	}

	@Override
	public @NotNull List<String> killDeprecatedData(IDEContext context, IDEActionConfiguration forwardDelegate) {
		// A mutable ArrayList is returned because HistoryNextActionConfiguration appends its own
		// keys to it.
		List<String> keys = new ArrayList<>();
		// Kill order is confirmation, before-task, stage, unlike the confirmation, stage, task
		// order used elsewhere in this class.
		keys.addAll(confirmation.killDeprecatedData(context, forwardDelegate));
		keys.addAll(beforeTask.killDeprecatedData(context, forwardDelegate));
		keys.addAll(stage.killDeprecatedData(context, forwardDelegate));
		return keys;
	}

	@Override
	public NodeClassSet getSupportedNodeClasses() {
		return SUPPORTED_NODE_CLASSES;
	}

	@Override
	public void nodeKilled(IDEContext context, IDENodeKillContext nodeKillContext) {
		confirmation.nodeKilled(context, nodeKillContext);
		stage.nodeKilled(context, nodeKillContext);
		beforeTask.nodeKilled(context, nodeKillContext);
	}

	@Override
	public void nodeKeyChanged(IDEContext context, IDENodeKeyChangeContext nodeKeyChangeContext) {
		confirmation.nodeKeyChanged(context, nodeKeyChangeContext);
		stage.nodeKeyChanged(context, nodeKeyChangeContext);
		beforeTask.nodeKeyChanged(context, nodeKeyChangeContext);
	}

	@Override
	public void nodeChanged(IDEContext context, @NotNull IDENode source, PropertyChangeEvent evt) {
		confirmation.nodeChanged(context, source, evt);
		stage.nodeChanged(context, source, evt);
		beforeTask.nodeChanged(context, source, evt);
	}

	@Override
	public void fillTranslationExportObject(TranslatableIDENode node, IDETranslationExportObject exportObject) {
		// Only the confirmation container takes part in translation; stage and task delegates add
		// no translatable text.
		ConfirmationDataContainer.super.fillTranslationExportObject(node, exportObject);
	}

	@Override
	public void updateTranslations(TranslatableIDENode node, IDETranslationImportObject importObject) {
		ConfirmationDataContainer.super.updateTranslations(node, importObject);
	}

}
