/*
 * Configures an action that opens a URL: it holds the target URL itself and delegates confirmation
 * handling and the before- and after-action tasks to three delegate objects. BUILDER, TRANSLATOR
 * and RESTORER each cast the node to an AbstractIDENode that is also an ActionNode and a
 * NodeConfigurationHolder, and feed one of three constructors. The plain and restoring
 * constructors chain to the delegate-creating one, and the restoring constructor then reads the
 * URL and lets each delegate load its keys. Persisting, validation, cleanup and node events all
 * handle the URL, or skip it, and then call confirmation, before-task and after-task in that
 * order.
 */
package com.calnolio.common.ide.nodes.ui.actionconfigurations;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.PartialImportHandler;
import com.calnolio.common.ide.nodes.configuration.NodeConfigurationHolder;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.ui.actionconfigurations.datacontainer.ConfirmationDataContainer;
import com.calnolio.common.ide.nodes.ui.actionconfigurations.datacontainer.ConfirmationDataContainerDelegate;
import com.calnolio.common.ide.nodes.ui.actionconfigurations.datacontainer.TaskDataContainer;
import com.calnolio.common.ide.nodes.ui.actionconfigurations.datacontainer.URLDataContainer;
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
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;

/**
 * The action configuration for the open URL action. It uses the 
 * configuration interface <code>URLDataContainer</code> in addition
 * to the set of configuration elements provided by <code>ConfirmationDataContainer</code>
 * and <code>TaskDataContainer</code>.
 */
public class OpenURLActionConfiguration 
	implements IDEActionConfiguration,
		ConfirmationDataContainer<ConfirmationDataContainerDelegate>, 
		OptionalTaskDataContainer<OptionalTaskDataContainerDelegate>,
		URLDataContainer {
	
	/**
	 * The set of node classes supported by this configuration.
	 */
	public final NodeClassSet SUPPORTED_NODE_CLASSES = NodeClassSet.of(
			ConfirmationDataContainer.SUPPORTED_NODE_CLASSES,
			TaskDataContainer.SUPPORTED_NODE_CLASSES);
	
	/**
	 * The builder for instances of this configuration
	 */
	public static final ActionConfigurationBuilder BUILDER = 
			(node) -> new OpenURLActionConfiguration((AbstractIDENode & ActionNode & NodeConfigurationHolder<ConfirmationDataContainer<?>>) node);
			
	/**
	 * The translator for instances of this configuration
	 */	
	public static final ActionConfigurationTranslator TRANSLATOR = 
			(node, confDelegate) -> new OpenURLActionConfiguration((AbstractIDENode & ActionNode & NodeConfigurationHolder<ConfirmationDataContainer<?>>) node, confDelegate);
			
	/**
	 * The restorer for instances of this configuration
	 */	
	public static final ActionConfigurationRestorer RESTORER = 
			(node, iHandler, map) -> 
				new OpenURLActionConfiguration((AbstractIDENode & ActionNode & NodeConfigurationHolder<ConfirmationDataContainer<?>>) node, iHandler, map);

	/**
	 * Defaults to Text.NIL, and killDeprecatedData resets it to that value.
	 */
	private Text url = Text.NIL;
	
	private ConfirmationDataContainerDelegate confirmation;
	
	private OptionalTaskDataContainerDelegate beforeTask;
	
	private OptionalTaskDataContainerDelegate afterTask;
	
	private <T extends AbstractIDENode & ActionNode 
			& NodeConfigurationHolder<ConfirmationDataContainer<?>>> OpenURLActionConfiguration(T node) {
		this(node, null);
	}
	
	private <T extends AbstractIDENode & ActionNode 
			& NodeConfigurationHolder<ConfirmationDataContainer<?>>> 
			OpenURLActionConfiguration(T node, IDEActionConfiguration forwardDelegate) {
		// No cast is needed here because T already carries all three bounds.
		this.confirmation = ConfirmationDataContainerDelegate.get(node, forwardDelegate);
		// The ActionNode cast selects the ActionNode parameter type of the delegate factory.
		this.beforeTask = OptionalTaskDataContainerDelegate.get((ActionNode)node, TaskTiming.BEFORE, forwardDelegate);
		this.afterTask = OptionalTaskDataContainerDelegate.get((ActionNode)node, TaskTiming.AFTER, forwardDelegate);
	}
	
	private <T extends AbstractIDENode & ActionNode 
			& NodeConfigurationHolder<ConfirmationDataContainer<?>>> 
			OpenURLActionConfiguration(T node, ImportHandler importHandler, Map<String, Data> map) {
		this(node, null);
		// Takes the URL directly from the TARGET_URL key; a Data value that is not a Text throws
		// ClassCastException.
		this.url = (Text) map.get(IDEActionConfiguration.TARGET_URL);
		
		confirmation.initializeFromPropertyMap(importHandler, this, map);
		beforeTask.initializeFromPropertyMap(importHandler, this, map);
		afterTask.initializeFromPropertyMap(importHandler, this, map);
	}

	@Override
	public Collection<TaskTiming> getSupportedTaskTimings() {
		return OptionalTaskDataContainer.BEFORE_AFTER;
	}

	@Override
	public void fillPropertyMap(@NotNull Map<String, Data> map) {
		// The URL is stored under TARGET_URL next to the keys the delegates write.
		map.put(IDEActionConfiguration.TARGET_URL, url);
		confirmation.fillPropertyMap(map);
		beforeTask.fillPropertyMap(map);
		afterTask.fillPropertyMap(map);
	}

	@Override
	public void validate(ValidationResult result, NodeResolver resolver) {
		// An empty URL string is reported as an error, and validation carries on so the delegates
		// still report their own problems.
		if (url.stringValue().isEmpty()) {
			// The German message is added through UIText.DE.
			result.error(UIText.DE("Bitte wählen Sie ein Ziel!"));
		}
		confirmation.validate(result, resolver);
		this.beforeTask.validate(result, resolver);
		this.afterTask.validate(result, resolver);
	}
	
	@Override
	public @NotNull ObjectCreator<Map<String, Data>> getObjectCreator() {
		return OpenURLActionConfiguration::createFromMap;
	}
	
	private static OpenURLActionConfiguration 
			createFromMap(IDEContext context, IDENode node, Map<String, Data> map) {
		try (PartialImportHandler iHandler = new PartialImportHandler(
				context.getIDEPanel().propRootNode().get(),
				context.getExternalAccessManager().getNodeResolver() )) {
			// Same three-way intersection cast as the static factories; other node types throw
			// ClassCastException.
			return new OpenURLActionConfiguration((AbstractIDENode & ActionNode & NodeConfigurationHolder<ConfirmationDataContainer<?>>) node, iHandler, map);
		}
	}

	@Override
	public ConfirmationDataContainerDelegate getConfirmationContainerDelegate() {
		return confirmation;
	}
	
	@Override
	public OptionalTaskDataContainerDelegate getOptionalTaskDelegate(TaskTiming timing) {
		switch (timing) {
		case BEFORE:
			return beforeTask;
		case AFTER:
			return afterTask;
		default:
			// Reached for any timing other than BEFORE and AFTER.
			throw new IllegalStateException("Unknown task timing " + timing); //$NON-NLS-1$
		}
	}

	@Override
	public Text getURL() {
		return url;
	}

	@Override
	public void setURL(Text target) {
		// Accepts any value; an empty URL is only caught later by validate.
		url = target;
	}
	
	@Override
	public @NotNull List<String> killDeprecatedData(IDEContext context, IDEActionConfiguration forwardDelegate) {
		List<String> keys = new ArrayList<>();
		
		// Clears the URL and reports TARGET_URL, so the caller removes its stored value together
		// with the delegates' keys.
		url = Text.NIL;
		keys.add(IDEActionConfiguration.TARGET_URL);
		
		keys.addAll(confirmation.killDeprecatedData(context, forwardDelegate));
		keys.addAll(beforeTask.killDeprecatedData(context, forwardDelegate));
		keys.addAll(afterTask.killDeprecatedData(context, forwardDelegate));
		return keys;
	}
		
	@Override
	public NodeClassSet getSupportedNodeClasses() {
		// Returns the instance-level set, built from the confirmation and task node classes only.
		return SUPPORTED_NODE_CLASSES;
	}

	@Override
	public void nodeKilled(IDEContext context, IDENodeKillContext nodeKillContext) {
		confirmation.nodeKilled(context, nodeKillContext);
		beforeTask.nodeKilled(context, nodeKillContext);
		afterTask.nodeKilled(context, nodeKillContext);
	}

	@Override
	public void nodeKeyChanged(IDEContext context, IDENodeKeyChangeContext nodeKeyChangeContext) {
		confirmation.nodeKeyChanged(context, nodeKeyChangeContext);
		beforeTask.nodeKeyChanged(context, nodeKeyChangeContext);
		afterTask.nodeKeyChanged(context, nodeKeyChangeContext);
	}

	@Override
	public void nodeChanged(IDEContext context, @NotNull IDENode source, PropertyChangeEvent evt) {
		confirmation.nodeChanged(context, source, evt);
		beforeTask.nodeChanged(context, source, evt);
		afterTask.nodeChanged(context, source, evt);
	}

	@Override
	public void fillTranslationExportObject(TranslatableIDENode node, IDETranslationExportObject exportObject) {
		// Only the confirmation container's text is exported; the URL is not part of the
		// translation export.
		ConfirmationDataContainer.super.fillTranslationExportObject(node, exportObject);
	}

	@Override
	public void updateTranslations(TranslatableIDENode node, IDETranslationImportObject importObject) {
		ConfirmationDataContainer.super.updateTranslations(node, importObject);		
	}

	
	
}
