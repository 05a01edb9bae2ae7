/*
 * Configures the close-dialog action with two optional-task delegates, one for BEFORE timing and
 * one for AFTER timing. Persistence, validation, deprecated-data cleanup and the reactions to
 * killed, re-keyed or changed nodes are all passed to both delegates, BEFORE first. Instances come
 * from the private constructors: one builds a fresh or migrated configuration from an action node
 * and an optional previous configuration, and one restores it from a property map. The object
 * creator reaches the restoring constructor through a short-lived import handler. This
 * configuration holds no translatable text.
 */
package com.calnolio.common.ide.nodes.ui.actionconfigurations;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.action.ComplexProperty;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.PartialImportHandler;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.structure.ProjectNode;
import com.calnolio.common.ide.nodes.ui.actionconfigurations.datacontainer.TaskDataContainer;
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

import org.jetbrains.annotations.NotNull;

/**
 * An action configuration for the close dialog action.
 *
 * The configuration holds an optional BEFORE task and an optional AFTER task.
 */
public class CloseDialogActionConfiguration implements IDEActionConfiguration, OptionalTaskDataContainer<OptionalTaskDataContainerDelegate> {

    /**
     * Reuses the task container's node classes, since the only data held here is the two task
     * delegates.
     */
    public static final NodeClassSet SUPPORTED_NODE_CLASSES = TaskDataContainer.SUPPORTED_NODE_CLASSES;

    /**
     * The same constructor name fits all three functional interfaces; Java picks the overload
     * whose parameter list matches each interface's method.
     */
    public static final ActionConfigurationBuilder BUILDER = CloseDialogActionConfiguration::new;

    public static final ActionConfigurationRestorer RESTORER = CloseDialogActionConfiguration::new;

    public static final ActionConfigurationTranslator TRANSLATOR = CloseDialogActionConfiguration::new;

    /**
     * Not final, but assigned only in the constructor; it is returned for BEFORE by
     * getOptionalTaskDelegate.
     */
    private OptionalTaskDataContainerDelegate beforeDelegate;
    private OptionalTaskDataContainerDelegate afterDelegate;

    /**
     * oldConfig is null when called from the one-argument constructor, so each delegate is
     * obtained without a previous configuration.
     */
    private CloseDialogActionConfiguration(ActionNode actionNode, IDEActionConfiguration oldConfig) {
        this.beforeDelegate = OptionalTaskDataContainerDelegate.get(actionNode, TaskTiming.BEFORE, oldConfig);
        this.afterDelegate = OptionalTaskDataContainerDelegate.get(actionNode, TaskTiming.AFTER, oldConfig);
    }

    private CloseDialogActionConfiguration(ActionNode actionNode) {
        this(actionNode, null);
    }

    /**
     * Both delegates are first created without a previous configuration, then each reads its own
     * entries from the same property map. This configuration is passed so the delegates can refer
     * back to their container.
     */
    private CloseDialogActionConfiguration(ActionNode actionNode, ImportHandler importHandler, Map<String, Data> propMap) {
        this(actionNode);
        beforeDelegate.initializeFromPropertyMap(importHandler, this, propMap);
        afterDelegate.initializeFromPropertyMap(importHandler, this, propMap);
    }

    @Override
    public Collection<TaskTiming> getSupportedTaskTimings() {
        // Must agree with getOptionalTaskDelegate, which answers only BEFORE and AFTER.
        return BEFORE_AFTER;
    }

    @Override
    @NotNull
    public ComplexProperty.ObjectCreator<Map<String, Data>> getObjectCreator() {
        // The configuration is built with the given action node, so the delegates are bound to
        // that node. The import handler is closed when the try block ends, so the delegates must
        // finish resolving references before it returns.
        return (context, node, propMap) -> {
            // Assumes the panel's root node is the project node; any other root type fails with a
            // ClassCastException.
            ProjectNode projectNode = (ProjectNode) context.getIDEPanel().propRootNode().get();
            try (PartialImportHandler importHandler = new PartialImportHandler(projectNode, context.getExternalAccessManager().getNodeResolver())) {
                return new CloseDialogActionConfiguration((ActionNode) node, importHandler, propMap);
            }
        };
    }

    /**
     * Returns the keys reported by the BEFORE delegate followed by those of the AFTER delegate,
     * with nothing added by this class.
     */
    @NotNull
    @Override
    public List<String> killDeprecatedData(IDEContext context, IDEActionConfiguration oldConfig) {
        List<String> results = new ArrayList<>();
        results.addAll(beforeDelegate.killDeprecatedData(context, oldConfig));
        results.addAll(afterDelegate.killDeprecatedData(context, oldConfig));
        return results;
    }

    @Override
    public void fillPropertyMap(@NotNull Map<String, Data> propMap) {
        beforeDelegate.fillPropertyMap(propMap);
        afterDelegate.fillPropertyMap(propMap);
    }

    @Override
    public void validate(ValidationResult results, NodeResolver nodeResolver) {
        beforeDelegate.validate(results, nodeResolver);
        afterDelegate.validate(results, nodeResolver);
    }

    @Override
    public OptionalTaskDataContainerDelegate getOptionalTaskDelegate(TaskTiming taskTiming) {
        // MAIN, or any other timing outside BEFORE_AFTER, reaches the default branch and throws.
        switch (taskTiming) {
            case BEFORE: return beforeDelegate;
            case AFTER: return afterDelegate;
            default: throw new IllegalStateException("Unknown task timing " + taskTiming);
        }
    }

    @Override
    public NodeClassSet getSupportedNodeClasses() {
        return SUPPORTED_NODE_CLASSES;
    }

    @Override
    public void nodeKilled(IDEContext context, IDENodeKillContext killContext) {
        beforeDelegate.nodeKilled(context, killContext);
        afterDelegate.nodeKilled(context, killContext);
    }

    @Override
    public void nodeKeyChanged(IDEContext context, IDENodeKeyChangeContext keyChangeContext) {
        beforeDelegate.nodeKeyChanged(context, keyChangeContext);
        afterDelegate.nodeKeyChanged(context, keyChangeContext);
    }

    @Override
    public void nodeChanged(IDEContext context, @NotNull IDENode changedNode, PropertyChangeEvent pce) {
        beforeDelegate.nodeChanged(context, changedNode, pce);
        afterDelegate.nodeChanged(context, changedNode, pce);
    }

    /**
     * There is no text of its own to import or export, so both translation hooks are empty.
     */
    @Override
    public void updateTranslations(TranslatableIDENode actionNode, IDETranslationImportObject translations) {
        // nothing to do here
    }

    @Override
    public void fillTranslationExportObject(TranslatableIDENode actionNode, IDETranslationExportObject export) {
        // nothing to do here
    }
}
