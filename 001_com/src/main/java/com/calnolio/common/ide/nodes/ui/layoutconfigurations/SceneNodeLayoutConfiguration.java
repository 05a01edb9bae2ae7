/*
 * Supplies the dashboard with the behaviour of a scene node: runnables for the scene's init and
 * close tasks, and dashboard actions for entering, validating, committing and aborting edit mode.
 * Every value is read from the owning IDESceneNode when it is asked for. The init and close
 * runnables, and each dashboard action when invoked, follow the same sequence: take a park lock on
 * the dashboard task engine, run the task behind a wait dialog shown if necessary, and release the
 * lock in a finally block. Init and close runnables are produced only when the scene enables that
 * timing; otherwise a shared no-op runnable is returned.
 */
package com.calnolio.common.ide.nodes.ui.layoutconfigurations;

import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeReference;
import com.calnolio.common.ide.nodes.tasks.TaskNode;
import com.calnolio.common.ide.nodes.ui.elements.AbstractLayoutableIDENode;
import com.calnolio.common.ide.nodes.ui.elements.IDESceneNode;
import com.calnolio.common.ide.nodes.ui.utils.TaskTiming;
import com.calnolio.common.ide.nodes.util.IDETaskUtil;
import com.calnolio.lisa.widgets.dialogs.pleasewait.PleaseWaitFactory;
import com.calnolio.lisa.widgets.processlogger.ProcessLogElement;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.function.BiPredicate;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Name;

import calnolio.api.dashboard.DashboardComponent;
import calnolio.api.dashboard.DashboardStage;
import calnolio.api.dashboard.configuration.DashboardAction;
import calnolio.api.dashboard.configuration.SwingSceneContainerConfiguration;
import calnolio.api.dashboard.context.DashboardContext;
import calnolio.api.dashboard.context.DashboardTaskEngine;
import calnolio.api.dashboard.data.DashboardDataKey;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SceneNodeLayoutConfiguration extends ContainerNodeLayoutConfiguration implements SwingSceneContainerConfiguration {

    /**
     * Shared empty runnable, so the init and finalize getters return a runnable even when the
     * timing task is disabled and callers need no null check.
     */
    private static final Runnable noOpAction = () -> {};

    public SceneNodeLayoutConfiguration(@NotNull AbstractLayoutableIDENode owner) {
        super(owner);
        // getSceneNode casts the owner to IDESceneNode; with assertions off, a wrong owner type
        // shows up only as a ClassCastException on the first getter call.
        assert owner instanceof IDESceneNode;
    }

    public SceneNodeLayoutConfiguration(@NotNull AbstractLayoutableIDENode owner, ImportHandler importHandler, Map<String, Data> properties) {
        super(owner, importHandler, properties);
        assert owner instanceof IDESceneNode;
    }

    @Override
    public Runnable getInitializeAction(DashboardContext dashboardContext, DashboardComponent parentComponent, BiPredicate<Exception, ProcessLogElement> errorHandler) {
        IDESceneNode sceneNode = getSceneNode();
        if (sceneNode.getOptionalTaskEnabled(TaskTiming.INIT_SCENE).booleanValue()) {
            // Only builds the runnable; the task runs, and the lock is taken, when the dashboard
            // calls run().
            return createTimingAction(dashboardContext, TaskTiming.INIT_SCENE, errorHandler, sceneNode);
        } else {
            return noOpAction;
        }
    }

    @Override
    public Runnable getFinalizeAction(DashboardContext dashboardContext, DashboardComponent parentComponent, BiPredicate<Exception, ProcessLogElement> errorHandler) {
        IDESceneNode sceneNode = getSceneNode();
        if (sceneNode.getOptionalTaskEnabled(TaskTiming.CLOSE_SCENE).booleanValue()) {
            return createTimingAction(dashboardContext, TaskTiming.CLOSE_SCENE, errorHandler, sceneNode);
        } else {
            return noOpAction;
        }
    }

    @Override
    public boolean hasEditMode() {
        return getSceneNode().hasEditMode();
    }

    @Override
    public boolean enterEditModeOnShow() {
        return getSceneNode().enterEditModeOnShow();
    }

    @Override
    public boolean navigateBackOnCommitOrAbort() {
        return getSceneNode().navigateBackOnCommitOrAbort();
    }

    @Override
    public @Nullable DashboardAction getEnterEditModeAction() {
        // Returns null when the scene has no edit-mode task set; the text is the message shown in
        // the wait dialog while the task runs.
        return createDashboardAction(getSceneNode().getEnterEditModeTaskReference(), UIText.DE("Bearbeiten"));
    }

    @Override
    public @Nullable DashboardAction getValidateAction() {
        return createDashboardAction(getSceneNode().getValidateTaskReference(), UIText.DE("Validieren"));
    }

    @Override
    public @Nullable DashboardAction getCommitAction() {
        return createDashboardAction(getSceneNode().getCommitEditModeTaskReference(), UIText.DE("Speichern"));
    }

    @Override
    public @Nullable DashboardAction getAbortAction() {
        return createDashboardAction(getSceneNode().getAbortEditModeTaskReference(), UIText.DE("Abbrechen"));
    }

    @Override
    public @Nullable DashboardDataKey getDataChangedNodeKey() {
        return getSceneNode().getDataChangedNodeKey();
    }

    /**
     * Result is null for an unset reference; otherwise the action captures the reference and
     * message and runs the task each time the dashboard invokes it with a context and stage.
     */
    public static @Nullable DashboardAction createDashboardAction(
            NodeReference<TaskNode> taskReference, @NotNull Data waitMessage
    ) {
        return taskReference.isSet()
                ? (ctx, stage) -> executeTaskWithWaitDialog(ctx, stage, taskReference, waitMessage)
                : null;
    }

    private IDESceneNode getSceneNode() {
        return (IDESceneNode) getOwner();
    }

    /**
     * Runs the referenced task with an empty parameter map and returns its result map; the park
     * lock is released in finally, so a failing task or an ExecutionException does not leave the
     * engine parked.
     */
    private static @NotNull Map<Name, Data> executeTaskWithWaitDialog(
            DashboardContext ctx, DashboardStage stage, NodeReference<TaskNode> taskReference, @NotNull Data waitMessage
    ) throws ExecutionException {
        DashboardTaskEngine taskEngine = ctx.getDashboardTaskEngine();
        int parkLock = taskEngine.parkLock();
        try {
            Map<Name, Data> returnValues = PleaseWaitFactory.showIfNecessary(ctx.getUIContext(), waitMessage, () -> IDETaskUtil.executeTask(taskReference, ctx, Collections.emptyMap(), false));
            assert returnValues != null;
            return returnValues;
        } finally {
            taskEngine.unparkLock(parkLock);
        }
    }

    /**
     * The task and its parameter map are looked up from the scene node inside the runnable, so
     * edits made between creating and running the action are picked up; the task's result is
     * discarded and errors go to errorHandler.
     */
    @NotNull
    private Runnable createTimingAction(DashboardContext dashboardContext, TaskTiming timing, BiPredicate<Exception, ProcessLogElement> errorHandler, IDESceneNode sceneNode) {
        return () -> {
            DashboardTaskEngine taskEngine = dashboardContext.getDashboardTaskEngine();
            int parkLock = taskEngine.parkLock();
            try {
                PleaseWaitFactory.showIfNecessary(dashboardContext.getUIContext(), getWaitMessage(timing), () -> IDETaskUtil.executeTask(sceneNode.getTask(timing), dashboardContext, sceneNode.getParameterMap(timing), errorHandler, false), null);
            } finally {
                taskEngine.unparkLock(parkLock);
            }
        };
    }

    @NotNull
    private Data getWaitMessage(TaskTiming timing) {
        if (timing == TaskTiming.INIT_SCENE) {
            return UIText.DE("Initialisiere Benutzeroberfläche...");
        } else if (timing == TaskTiming.CLOSE_SCENE) {
            return UIText.DE("Schließe Benutzeroberfläche...");
        } else {
            throw new IllegalArgumentException("snh: unknown task timing: " + timing);
        }
    }
}
