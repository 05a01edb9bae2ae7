/*
 * Adapts a scene node's settings to the dashboard scene configuration, reading every value from
 * the owning SceneVisualNode at call time instead of storing it. The init and close actions are
 * built as runnables that run the owner's task for the matching timing. When that optional task is
 * disabled, the shared no-op is returned instead. The four edit-mode actions each pair a task
 * reference from the owner with a fixed German label.
 */
package com.calnolio.common.ide.nodes.ui.visuals.configuration.layoutconfiguration.container;

import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.ui.layoutconfigurations.SceneNodeLayoutConfiguration;
import com.calnolio.common.ide.nodes.ui.utils.TaskTiming;
import com.calnolio.common.ide.nodes.ui.visuals.configuration.layoutconfiguration.AbstractLayoutConfiguration;
import com.calnolio.common.ide.nodes.ui.visuals.pane.SceneVisualNode;
import com.calnolio.common.ide.nodes.util.IDETaskUtil;
import com.calnolio.lisa.widgets.processlogger.ProcessLogElement;

import java.util.Map;
import java.util.function.BiPredicate;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

import calnolio.api.dashboard.DashboardComponent;
import calnolio.api.dashboard.configuration.DashboardAction;
import calnolio.api.dashboard.configuration.SceneConfiguration;
import calnolio.api.dashboard.configuration.TextType;
import calnolio.api.dashboard.context.DashboardContext;
import calnolio.api.dashboard.data.DashboardDataKey;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SceneLayoutConfiguration extends AbstractLayoutConfiguration<SceneVisualNode> implements SceneConfiguration {

    public SceneLayoutConfiguration(@NotNull SceneVisualNode owner) {
        super(owner, TextType.NO_TEXT);
    }

    public SceneLayoutConfiguration(@NotNull SceneVisualNode owner,
                                    ImportHandler importHandler,
                                    Map<String, Data> propertyMap) {
        super(owner, importHandler, propertyMap);
    }

    @Nullable
    public DashboardDataKey getDataChangedNodeKey() {
        return getOwner().getDataChangedDashboardDataKey();
    }

    /**
     * Whether the task is enabled is checked now. The task and its parameter map are fetched from
     * the owner only when the returned runnable runs, so edits made in between are picked up.
     */
    public Runnable getInitializeAction(DashboardContext dashboardContext, DashboardComponent dashboardComponent, BiPredicate<Exception, ProcessLogElement> biPredicate) {
        if(getOwner().getOptionalTaskEnabled(TaskTiming.INIT_SCENE).booleanValue()) {
            return () -> IDETaskUtil.executeTask(getOwner().getTask(TaskTiming.INIT_SCENE),
                    dashboardContext,
                    getOwner().getParameterMap(TaskTiming.INIT_SCENE),
                    biPredicate,
                    false);
        } else {
            return noOpAction;
        }
    }

    /**
     * Same pattern as getInitializeAction, but keyed on TaskTiming.CLOSE_SCENE.
     */
    public Runnable getFinalizeAction(DashboardContext dashboardContext, DashboardComponent dashboardComponent, BiPredicate<Exception, ProcessLogElement> biPredicate) {
        if(getOwner().getOptionalTaskEnabled(TaskTiming.CLOSE_SCENE).booleanValue()) {
            return () -> IDETaskUtil.executeTask(getOwner().getTask(TaskTiming.CLOSE_SCENE),
                    dashboardContext,
                    getOwner().getParameterMap(TaskTiming.CLOSE_SCENE),
                    biPredicate,
                    false);
        } else {
            return noOpAction;
        }
    }

    @Override
    public boolean hasEditMode() {
        // The owner's flags are wrapper objects, and isTrue turns each into a primitive, as in the
        // two methods below.
        return getOwner().hasEditMode().isTrue();
    }

    public boolean enterEditModeOnShow() {
        return getOwner().isEnterEditModeOnShow().isTrue();
    }

    public boolean navigateBackOnCommitOrAbort() {
        return getOwner().isNavigateBackOnCommitOrAbort().isTrue();
    }

    @Nullable
    public DashboardAction getEnterEditModeAction() {
        // Creation is left to SceneNodeLayoutConfiguration, hence the Nullable result. The same
        // holds for the three action getters below.
        return SceneNodeLayoutConfiguration.createDashboardAction(getOwner().getEnterEditModeTaskReference(), UIText.DE("Bearbeiten"));
    }

    @Nullable
    public DashboardAction getValidateAction() {
        return SceneNodeLayoutConfiguration.createDashboardAction(getOwner().getValidateTaskReference(), UIText.DE("Validieren"));
    }

    @Nullable
    public DashboardAction getCommitAction() {
        return SceneNodeLayoutConfiguration.createDashboardAction(getOwner().getCommitEditModeTaskReference(), UIText.DE("Speichern"));
    }

    @Nullable
    public DashboardAction getAbortAction() {
        return SceneNodeLayoutConfiguration.createDashboardAction(getOwner().getAbortEditModeTaskReference(), UIText.DE("Abbrechen"));
    }

    /**
     * One shared instance serves every configuration. Because it is static, it is set at class
     * initialization, before any instance method can return it.
     */
    private static final Runnable noOpAction = () -> {
        //No op action
    };

}
