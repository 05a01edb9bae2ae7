package com.calnolio.common.ide.dashboard;

import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.NodeReference;
import com.calnolio.common.ide.nodes.interfaces.ValueDependentSource;
import com.calnolio.common.ide.nodes.tasks.TaskNode;
import com.calnolio.common.ide.nodes.variables.ValueChangeTaskCapable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import calnolio.api.dashboard.data.DashboardDataKey;
import calnolio.api.dashboard.fidataaccess.DataProvider;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The {@code AbstractValueChangeHandler} class implements common functionality for different contexts in which {@link DashboardDataKey}
 * data are changed and changes need to be processed. Classes derived from {@code AbstractValueChangeHandler} can provide the actual
 * logic responsible for executing a given task.
 */
public abstract class AbstractValueChangeHandler implements ValueChangeHandler {

    private final AbstractIDEDashboardDataProvider provider;
    /**
     * Consumers registered per key by nodes; rebuilt from scratch by registerDependencies().
     */
    private final Map<DashboardDataKey, Collection<Consumer<DataProvider>>> consumers = new HashMap<>();
    /**
     * Insertion-ordered and deduplicated: a key changed several times while paused runs its tasks
     * once, in first-change order.
     */
    private final Set<DashboardDataKey> pendingKeys = new LinkedHashSet<>();
    private boolean paused = false;

    /**
     * Creates a new instance for executing task on value change in the given data provider.
     *
     * @param provider the data provider for which the value change tasks are managed
     */
    AbstractValueChangeHandler(AbstractIDEDashboardDataProvider provider) {
        this.provider = provider;
    }

    @Override
    public final void executeValueChangeTasks(@NotNull DashboardDataKey key) {
        // if execution is paused, simply remember the key for later execution
        if (paused) {
            pendingKeys.add(key);
            return;
        }

        // The node's own task runs before registered consumers for the same key.
        NodeReference<TaskNode> task = findTaskReference(key);

        if (task != null && task.isSet()) {
            executeTask(provider, task);
        }

        for (Consumer<DataProvider> consumer : consumers.getOrDefault(key, Collections.emptyList())) {
            consumer.accept(provider);
        }
    }

    @Override
    public void pauseExecution() {
        paused = true;
    }

    @Override
    public void resumeExecution() {
        paused = false;
        // Keys added during replay (for example if a task pauses again) go into the now-empty
        // pendingKeys instead of the set being iterated.
        Set<DashboardDataKey> copy = new LinkedHashSet<>(pendingKeys); // ensure we're not modifying the same set while executing tasks
        pendingKeys.clear();
        copy.forEach(this::executeValueChangeTasks);
    }

    /**
     * Executes the given task. Subclasses implement the actual execution strategy.
     *
     * @param provider the data provider
     * @param nodeReference the reference to the task that should be executed
     */
    protected abstract void executeTask(@NotNull AbstractIDEDashboardDataProvider provider,
                                        @NotNull NodeReference<TaskNode> nodeReference);

    /**
     * Must be called again after the node tree changes, since it walks the tree once from the
     * current root.
     */
    void registerDependencies() {
        consumers.clear();
        IDENode.getTreeIterator(provider.getRootNode())
                .forEachRemaining(node -> {
                    if (node instanceof ValueDependentSource) {
                        ((ValueDependentSource) node).registerValueChangeHandler(provider.getNodeResolver(), this::addConsumer);
                    }
                });
    }

    // returns the reference to the task to execute on value change of the key's node, if enabled
    @Nullable
    private NodeReference<TaskNode> findTaskReference(DashboardDataKey key) {
        AbstractIDENode node = provider.findNodeFor(key, AbstractIDENode.class);
        if (node instanceof ValueChangeTaskCapable) {
            ValueChangeTaskCapable valueChangeTaskCapable = (ValueChangeTaskCapable) node;
            // Returns null when the node has task-on-value-change disabled, even if a task is
            // configured.
            return valueChangeTaskCapable.isExecuteTaskOnValueChange() ?
                   valueChangeTaskCapable.getValueChangeTaskContainer().getTaskOnValueChange() :
                   null;
        }
        return null;
    }

    private void addConsumer(DashboardDataKey key, Consumer<DataProvider> consumer) {
        consumers.computeIfAbsent(key, k -> new ArrayList<>()).add(consumer);
    }
}
