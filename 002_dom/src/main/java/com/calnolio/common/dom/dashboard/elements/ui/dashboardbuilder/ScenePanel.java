/*
 * A dashboard container for a scene that puts a grey caption bar above the scene's content panel.
 * The bar shows an optional title and save and reset buttons; both buttons run the scene bar's
 * configured tasks and then close the dialog, and ESC and ENTER can be bound to going back and
 * saving. The constructor builds the bar in a fixed order: the key accelerators and their actions
 * come first, then the buttons that wrap those actions. It then places the bar in row 0 and the
 * given button panel in the growing row 1. initialize and close run the scene's before-show and
 * after-hide tasks through ScriptExecuteTaskAction. Navigation checks and the back command depend
 * on the nearest StagePanel ancestor, if one exists. The panel registers itself as the
 * superclass's usable callback and forwards each decision to a separately stored outer callback.
 */
package com.calnolio.common.dom.dashboard.elements.ui.dashboardbuilder;

import com.calnolio.common.dom.dashboard.elements.AbstractDashboardBuilder;
import com.calnolio.common.dom.dashboard.elements.DashboardContainerElement;
import com.calnolio.common.dom.dashboard.elements.ui.SceneBarConfiguration;
import com.calnolio.common.dom.dashboard.elements.ui.SceneElement;
import com.calnolio.common.dom.dashboard.elements.ui.StageElement;
import com.calnolio.common.dom.dashboard.widgets.DashboardUIContext;
import com.calnolio.common.dom.dashboard.widgets.UIComponentLayoutConfiguration;
import com.calnolio.common.dom.dashboard.widgets.UIContainer;
import com.calnolio.common.dom.script.elements.tasks.TaskableElement;
import com.calnolio.common.dom.script.elements.transformers.DefaultExecutionContextEnhancer;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNAction;
import com.calnolio.lisa.widgets.LNButton;
import com.calnolio.lisa.widgets.LNKeyStroke;
import com.calnolio.lisa.widgets.LNKeyStrokeManager;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.LNPanel;
import com.calnolio.lisa.widgets.Usable;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;

import javax.swing.AbstractButton;

import ln.base_data.Data;
import ln.base_data.other.Symbol;
import ln.base_data.text.Text;

import org.jetbrains.annotations.Nullable;

public class ScenePanel extends UIContainer<DashboardContainerElement> implements Usable.Callback {

    /**
     * The caption bar panel, which is not the same object as the formPanel constructor parameter
     * that receives the overall layout.
     */
    private final InnerFormPanel formPanel = new InnerFormPanel();
    private LNAction saveAction;
    private LNAction resetAction;
    private DashboardUIContext context;
    /**
     * Replaced in buildToolbar by a layout on the caption bar, so addButtons places its buttons in
     * the bar.
     */
    private FormLayout buttonLayout;
    private LNButton saveButton;
    private LNButton resetButton;
    private Usable.Callback outerUsableCallback; // to avoid infinite loops in case the real callback is this ScenePanel

    public static ScenePanel createScenePanel(DashboardUIContext definitionResolverContext, LNPanel buttonPanel,
            FormLayout buttonLayout, SceneElement sceneElement, Layouter layouter, UIComponentLayoutConfiguration layoutConfiguration){
        return new ScenePanel(definitionResolverContext, new InnerFormPanel(), buttonPanel, buttonLayout, sceneElement, layouter,
                layoutConfiguration);
    }

    private ScenePanel(DashboardUIContext context, InnerFormPanel formPanel, LNPanel buttonPanel, FormLayout buttonLayout,
            SceneElement sceneElement, Layouter layouter, UIComponentLayoutConfiguration layoutConfiguration) {
        super(formPanel, buttonLayout, sceneElement, layouter, layoutConfiguration);
        // Must be set before buildToolbar, because creating the actions and resolving the title
        // both read the context.
        this.context = context;
        buildToolbar();
        // Build the basic layout
        FormLayout layout = FormLayout.createEmbeddedDefault(formPanel);
        // The bar fills only horizontally in row 0, and row 1 takes all remaining height.
        layout.add(0, 0, this.formPanel, FormAlignment.HORIZONTAL_FILL);
        layout.add(0, 1, buttonPanel, FormAlignment.BOTH_FILL);
        layout.addColumnToFillIfSpaceAvailable(0);
        layout.addRowToFillIfSpaceAvailable(1);

        // The call goes to the superclass directly, so this panel becomes the real callback while
        // the overridden setter stays free for outer callers.
        super.setUsableCallBack(this);
    }

    @Override
    public void setUsableCallBack(Usable.Callback usableCallback) {
        this.outerUsableCallback = usableCallback;
    }

    @Override
    public boolean shouldSetUsable(Usable control, boolean usable) {
        // Without an outer callback the requested state passes through unchanged.
        return (outerUsableCallback == null) ? usable : outerUsableCallback.shouldSetUsable(control, usable);
    }

    public boolean canParentStageNavigateBack() {
        StagePanel stagePanel = findParentStagePanel();
        // Without an enclosing stage the handler receives null.
        StageElement parentStage = (stagePanel != null)?stagePanel.getElement():null;
        return context.getDashboardNavigationHandler().canStageNavigateBackward(parentStage);
    }

    public boolean canParentStageNavigateForward() {
        StagePanel stagePanel = findParentStagePanel();
        StageElement parentStage = (stagePanel != null)?stagePanel.getElement():null;
        return context.getDashboardNavigationHandler().canStageNavigateForward(parentStage);
    }

    @Override
    public void close() {
        // The after-hide task and its inputs come from the scene's activity task configuration,
        // and the task runs before the superclass close. executeTask commits pending edits even
        // when the task is null.
        TaskableElement task = ((SceneElement)this.getElement()).getActivityTaskConfiguration().getTaskAfterHide();
        Map<String, Data> dataMap = ((SceneElement)this.getElement()).getActivityTaskConfiguration().getTaskInputAfterHide();
        ScriptExecuteTaskAction.executeTask(this.context, task, new DefaultExecutionContextEnhancer(task, dataMap));
        super.close();
    }

    public void initialize() {
        // Runs the before-show task the same way close runs the after-hide task, including the
        // commit of pending edits.
        TaskableElement task = ((SceneElement)this.getElement()).getActivityTaskConfiguration().getTaskBeforeShow();
        Map<String, Data> dataMap = ((SceneElement)this.getElement()).getActivityTaskConfiguration().getTaskInputBeforeShow();
        ScriptExecuteTaskAction.executeTask(this.context, task, new DefaultExecutionContextEnhancer(task, dataMap));
    }

    void addButtons(AbstractButton saveButton, AbstractButton resetButton) {
        // Columns 0 and 1 are left free by buildToolbar, so these buttons appear to the left of
        // the title. Visibility is then recalculated from the fields, not from the buttons passed
        // in.
        this.buttonLayout.add(0, 0, saveButton);
        this.buttonLayout.add(1, 0, resetButton);
        updateVisibility();
    }

    private void buildToolbar() {
        // Creates saveAction and resetAction; the buttons below wrap those actions, so this call
        // has to come first.
        registerKeyAccelerators();
        saveButton = LNButton.createToolbarButton(Symbol.OK_16, this.saveAction);
        resetButton = LNButton.createToolbarButton(Symbol.ERROR_16, this.resetAction);
        LNLabel label = LNLabel.createCaption(resolveTitle());
        // Clears the bar before a new layout is put on it.
        this.formPanel.removeAll();
        this.buttonLayout = FormLayout.createNoGap(this.formPanel);
        // The title goes in column 2, which is the column that grows, and save and reset sit in
        // columns 3 and 4 on the right.
        this.buttonLayout.add(2, 0, label, FormAlignment.CENTER);
        this.buttonLayout.add(3, 0, this.saveButton);
        this.buttonLayout.add(4, 0, this.resetButton);
        this.buttonLayout.addColumnToFillIfSpaceAvailable(2);
        this.buttonLayout.setHideMode(FormLayout.HideMode.REMOVE_NOTHING);
        this.formPanel.setOpaque(true);
        this.formPanel.setBackground(new Color(225, 225, 225));

        updateVisibility();
    }

    private void updateVisibility() {
        SceneBarConfiguration configuration = getBarConfiguration();
        // The bar shows when the stage can navigate either way, when either button is enabled in
        // the configuration, or when the title is not NIL. For example, with no enclosing stage,
        // both flags off and an empty title, the bar is hidden.
        boolean hasNavigationButtons = canParentStageNavigateBack()
                || canParentStageNavigateForward();
        boolean hasCustomButtons = configuration.isShowSave()
                || configuration.isShowReset();
        this.formPanel.setVisible(hasNavigationButtons
                || hasCustomButtons || !resolveTitle().isNIL());
        this.saveButton.setVisible(configuration.isShowSave());
        this.resetButton.setVisible(configuration.isShowReset());
    }

    private Data resolveTitle() {
        UIComponentLayoutConfiguration config = this.getElement().getLayoutConfiguration();

        // An empty-title setting gives NIL no matter what title type is selected.
        if (config.isEmptyTitle()) {
            return Text.NIL;
        } else {
            switch (config.getSelectedTitleType()) {
                case Individual:
                    return Text.safeValueOf(config.getIndividualTitle());
                case Reference:
                    // A Reference title with no reference falls back to the element's text, the
                    // same as the default case.
                    return (config.getTitleReference() == null)?Text.safeValueOf(AbstractDashboardBuilder
                            .getText(this.getElement(), this.context, AbstractDashboardBuilder.TextType.Text)):
                            Text.safeValueOf(config.getTitleReference().toString());
                default:
                    return Text.safeValueOf(AbstractDashboardBuilder.getText(this.getElement(), this.context,
                            AbstractDashboardBuilder.TextType.Text));
            }
        }
    }

    /**
     * The command strings connect each registered key stroke to its branch in keyActionListener.
     */
    private static final String BACK_COMMAND = "commandBack";
    private static final String SAVE_COMMAND = "commandSave";
    private final ActionListener keyActionListener = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
            // Without an enclosing stage, the back command does nothing.
            if(e.getActionCommand().equals(BACK_COMMAND)) {

                StagePanel stagePanel = findParentStagePanel();
                if(stagePanel != null) {
                    stagePanel.navigateBackward();
                }
            }
            else if(e.getActionCommand().equals(SAVE_COMMAND)) {
                // ENTER goes through the save action, so the save task runs and the dialog closes,
                // just as with the button.
                saveAction.actionPerformed(e);
            }
        }

    };

    private void registerKeyAccelerators() {
        SceneBarConfiguration configuration = getBarConfiguration();
        // The save and reset actions come from the scene bar's task settings and their input maps.
        this.saveAction = new CloseDialogTaskAction(configuration.getTaskOnSaveAction(), context,
                configuration.getTaskInputOnSave());
        this.resetAction = new CloseDialogTaskAction(configuration.getTaskOnResetAction(), context,
                configuration.getTaskInputOnReset());

        // When a flag is off, its accelerator is removed, so a stale binding on this component
        // does not stay active.
        if(getBarConfiguration().isBackOnEsc()) {
            LNKeyStrokeManager.addKeyAccelerator(this, LNKeyStroke.ESCAPE, BACK_COMMAND, keyActionListener);
        }
        else {
            LNKeyStrokeManager.removeKeyAccelerator(this, LNKeyStroke.ESCAPE, BACK_COMMAND);
        }

        if(getBarConfiguration().isSaveOnEnter()) {
            LNKeyStrokeManager.addKeyAccelerator(this, LNKeyStroke.ENTER, SAVE_COMMAND, keyActionListener);
        }
        else {
            LNKeyStrokeManager.removeKeyAccelerator(this, LNKeyStroke.ENTER, SAVE_COMMAND);
        }
    }

    /**
     * Returns the StagePanel parent of the DashboardContainer if defined.
     *
     * @return nullable StagePanel
     */
    @Nullable
    private StagePanel findParentStagePanel() {
        // Checks parents only, so this panel never matches itself. The loop stops at the first
        // StagePanel found, or returns null once it passes the top container.
        UIContainer container = this;
        StagePanel stagePanel = null;
        while(container != null) {
            container = container.getParentContainer();
            if(container instanceof StagePanel) {
                stagePanel = (StagePanel)container;
                break;
            }
        }
        return stagePanel;
    }

    private SceneBarConfiguration getBarConfiguration() {
        return ((SceneElement) getElement()).getSceneBarConfiguration();
    }

    private static class CloseDialogTaskAction extends ScriptExecuteTaskAction {

        private CloseDialogTaskAction(TaskableElement dialogViewTask, DashboardUIContext context, Map<String, Data> inputParameters) {
            // Wraps the task in an enhancer that supplies the configured input parameters.
            super(dialogViewTask, context, new DefaultExecutionContextEnhancer(dialogViewTask, inputParameters));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // The task only runs while the context is active, but the dialog is closed in every
            // case.
            super.actionPerformed(e);
            getDashboardContext().getDashboardNavigationHandler().closeDialog();
        }
    }
}
