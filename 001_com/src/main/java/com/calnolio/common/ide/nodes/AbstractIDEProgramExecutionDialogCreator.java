/*
 * Builds the content of a program-execution dialog: a main panel with a tabbed pane of
 * configuration and dashboard tabs, an information panel, a process-logger execution panel and a
 * row of details, restart and cancel buttons. initGUI lays these out and creates the execution
 * panel through the abstract factory, so it must run before anything touches executionPanel.
 * createBuilder routes the dialog's cancel and commit through cancelDialog and commitDialog. Both
 * run the close listeners and the subclass hook, then kill the dashboards before the dialog's own
 * step runs; only cancel also aborts the execution.
 */
package com.calnolio.common.ide.nodes;

import com.calnolio.common.ide.widgets.EditButtonToolbarPanel;
import com.calnolio.lisa.beans.VetoException;
import com.calnolio.lisa.license.legacy.LicenseException;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNButton;
import com.calnolio.lisa.widgets.LNPanel;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.HorizontalFormFlowLayout;
import com.calnolio.lisa.widgets.layout.VerticalFormFlowLayout;
import com.calnolio.lisa.widgets.processlogger.ProcessLogElement;
import com.calnolio.lisa.widgets.processlogger.ProcessLoggerErrorLevel;
import com.calnolio.lisa.widgets.processlogger.ProcessLoggerTask;
import com.calnolio.lisa.widgets.processlogger.ui.ProcessLoggerDetailsButton;
import com.calnolio.lisa.widgets.processlogger.ui.ProcessLoggerExecutionPanel;
import com.calnolio.lisa.widgets.tabbedpane.DefaultLNTabbedPaneModel;
import com.calnolio.lisa.widgets.tabbedpane.LNTabbedPane;
import com.calnolio.lisa.widgets.tabbedpane.LNTabbedPaneModelEvent;
import com.calnolio.lisa.widgets.tabbedpane.LNTabbedPaneModelListener;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import java.awt.Container;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import javax.swing.JComponent;
import javax.swing.SwingConstants;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.ui_x.XWindow;
import ln.ui_x.dialog.DialogBuilder;

import calnolio.api.dashboard.DashboardPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base class for program execution dialogs. Provides a ProcessLogger panel for logging during
 * execution and optional configuration tabs.
 *
 */
public abstract class AbstractIDEProgramExecutionDialogCreator
{

    /**
     * Root content handed to the DialogBuilder, also used to find the enclosing dialog to cancel
     * or repack.
     */
    private final LNPanel mainPanel;
    private final DefaultLNTabbedPaneModel tabbedPaneModel;

    private final LNTabbedPane tabbedPane;
    private final LNPanel informationPanel;
    /**
     * Dashboards are tracked here as well as in the tab model so they can be killed when the
     * dialog closes.
     */
    private final List<DashboardPanel> dashboardPanels;

    /**
     * Run in registration order before the commit or cancel hook, whichever way the dialog closes.
     */
    private final List<Runnable> closeListeners;

    private final LNButton cancelButton;
    private final ProcessLoggerDetailsButton detailsButton;
    private final LNButton restartButton;
    /**
     * Assigned in createConfigurationPanel during initGUI, so it is null before initGUI runs.
     */
    private ProcessLoggerExecutionPanel executionPanel;
    private final EditButtonToolbarPanel editToolbar;
    private final UIContext uiContext;
    /**
     * Set by every added tab and cleared on disposal; isErrorState depends on it.
     */
    private boolean hasConfigurationTab;
    /**
     * Set only by the restart button and never cleared in this class.
     */
    private boolean restarting;
    /**
     * Null hides the restart button; onRestartClicked runs it after the dialog has been cancelled.
     */
    private Runnable restartTask;

    protected static DialogBuilder createBuilder(
            UIContext uiContext,
            XWindow aOwner,
            Data messageTitle,
            boolean modal,
            AbstractIDEProgramExecutionDialogCreator creator)
    {
        // The onCancel and onCommit handlers receive the dialog's own cancel or commit step as a
        // Runnable and run it last, after listeners and clean-up.
        return DialogBuilder.forSimple(uiContext)
                .owner(aOwner)
                .content(creator.mainPanel)
                .modal(modal)
                .title(messageTitle)
                .onCancel(creator::cancelDialog)
                .onCommit(creator::commitDialog);
    }

    protected AbstractIDEProgramExecutionDialogCreator(UIContext uiContext)
    {

        this.mainPanel = new LNPanel();
        this.tabbedPaneModel = new DefaultLNTabbedPaneModel();
        this.tabbedPane = new LNTabbedPane(this.tabbedPaneModel, SwingConstants.TOP);

        this.informationPanel = new LNPanel();
        this.dashboardPanels = new ArrayList<>();

        this.closeListeners = new ArrayList<>();

        this.cancelButton = new LNButton(UIText.DE("Abbrechen"));


        // The execution panel is read lazily through a method reference because it does not exist
        // yet. The resize callback repacks the enclosing dialog only if one is found.
        this.detailsButton = new ProcessLoggerDetailsButton(
                this::getExecutionPanel,
                () -> Optional.ofNullable(LNSwingUtilities.getXDialogAncestorOrNull(this.mainPanel))
                        .ifPresent(XWindow::pack));

        this.restartButton = new LNButton(UIText.DE("Neu starten"));

        this.hasConfigurationTab = false;
        this.restarting = false;

        // Cancels the enclosing dialog, which reaches cancelDialog when the dialog was built with
        // createBuilder.
        this.cancelButton.addActionListener(actionEvent -> LNSwingUtilities.getXDialogAncestor(this.mainPanel)
                .cancel());

        this.uiContext = uiContext;

        // The toolbar asks for the selected dashboard on demand instead of holding a fixed one.
        this.editToolbar = new EditButtonToolbarPanel(this::getCurrentDashboardPanel);
    }


    protected abstract ProcessLoggerExecutionPanel createProcessLoggerExecutionPanel() throws LicenseException;


    protected void initGUI() throws LicenseException
    {
        VerticalFormFlowLayout layout = VerticalFormFlowLayout.createDefault(this.mainPanel);

        // Both start hidden; addConfigurationTab shows the tabbed pane, while nothing in this
        // class shows the information panel.
        this.tabbedPane.setVisible(false);
        this.informationPanel.setVisible(false);

        layout.addCrunchableAndFillableRow(createConfigurationPanel(), 60);
        layout.addRow(createButtonPanel());

        this.tabbedPaneModel.addLNTabbedPaneModelListener(
                new LNTabbedPaneModelListener()
                {
                    @Override
                    public void modelWillChange(LNTabbedPaneModelEvent event)
                            throws VetoException
                    {
                        // Throwing VetoException rejects the tab change while the toolbar reports
                        // that the current tab cannot be left.
                        if (!editToolbar.canChangeTab())
                        {
                            throw new VetoException();
                        }

                    }


                    @Override
                    public void modelChanged(LNTabbedPaneModelEvent event)
                    {
                        editToolbar.updateEditModeButtons();

                    }
                }
        );
        // Initial refresh so the buttons match the state before any tab change event arrives.
        this.editToolbar.updateEditModeButtons();
    }


    protected void commit()
    {
        // default implementation does nothing
    }


    protected void cancel()
    {
        // default implementation does nothing
    }


    public UIContext getUIContext()
    {
        return uiContext;
    }

    protected LNPanel getMainPanel()
    {
        return mainPanel;
    }

    public final void addConfigurationTab(@NotNull JComponent component, @NotNull Data title)
    {
        this.tabbedPaneModel.addTab(component, title);
        // Any added tab makes ERROR and ABORTED_BY_USER results keep the cancel label instead of
        // OK when execution stops.
        this.hasConfigurationTab = true;
        this.tabbedPane.setVisible(true);
    }

    public final void onClose(Runnable listener)
    {
        this.closeListeners.add(listener);
    }

    protected LNPanel getInformationPanel()
    {
        return this.informationPanel;
    }

    protected final void addDashboardPanel(DashboardPanel dashboardPanel, @NotNull Data title)
    {
        this.dashboardPanels.add(dashboardPanel);
        // A dashboard is also a tab, so adding one sets hasConfigurationTab and shows the tabbed
        // pane.
        addConfigurationTab(dashboardPanel, title);
        editToolbar.addMainStageListener(dashboardPanel);
    }

    protected final void executeForDashboardPanels(Consumer<DashboardPanel> action)
    {
        this.dashboardPanels.forEach(action);
    }

    /**
     * Disables the close button and the configuration tabs. Runs on the event dispatch thread.
     */
    protected final void disableCloseButtonAndConfigurationPanel()
    {
        // Off the event dispatch thread the method re-invokes itself through invokeAndWait, so the
        // caller blocks until the widgets are disabled. Interruption or a failure inside the call
        // is rethrown as IllegalStateException.
        if (LNSwingUtilities.isEventDispatchThread())
        {
            this.cancelButton.setEnabled(false);
            LNSwingUtilities.updateUsability(this.tabbedPane, null, false);
        }
        else
        {
            try
            {
                LNSwingUtilities.invokeAndWait(this::disableCloseButtonAndConfigurationPanel);
            }
            catch (InterruptedException | InvocationTargetException e)
            {
                throw new IllegalStateException(e);
            }
        }

    }

    /**
     * Sets the restart task; the "restart" button is visible only while the task is not null.
     *
     * @param restartTask task to execute when the restart button is fired
     */
    protected final void setRestartTask(@Nullable Runnable restartTask)
    {
        this.restartTask = restartTask;
        // Callable before or after initGUI; createButtonPanel applies the same visibility rule
        // when the button is laid out.
        this.restartButton.setVisible(this.restartTask != null);
    }

    /**
     * Method which allows the subclass to check the dialog was closed by restarting.
     *
     * @return {@code true} if the "restart" button was clicked
     */
    protected final boolean isRestarting()
    {
        return this.restarting;
    }


    private InnerFormPanel createButtonPanel()
    {
        InnerFormPanel panel = new InnerFormPanel();

        HorizontalFormFlowLayout layout = HorizontalFormFlowLayout.createEmbeddedDefault(panel);
        layout.addColumn(this.detailsButton);
        layout.addColumn(this.restartButton);
        layout.addFillableColumn(this.cancelButton, FormAlignment.EAST);

        // Stays hidden until the execution panel's visibility callback shows it.
        this.detailsButton.setVisible(false);
        this.restartButton.setVisible(this.restartTask != null);

        this.restartButton.addActionListener(event -> onRestartClicked());

        return panel;
    }

    private void onRestartClicked()
    {
        // Set before cancelling so that the cancel hook and close listeners already see
        // isRestarting return true.
        this.restarting = true;

        // Cancelling runs cancelDialog, which runs the close listeners and the cancel hook while
        // the dashboard panels are still alive, then disposes them and aborts the execution.
        LNSwingUtilities.getXDialogAncestor(this.mainPanel).cancel();

        // run restart after dialog clean-up
        this.restartTask.run();
    }

    private InnerFormPanel createConfigurationPanel() throws LicenseException
    {
        // The edit toolbar is placed beside the tabs as the pane's first extra component.
        this.tabbedPane.setAdditionalFirstComponent(this.editToolbar);

        InnerFormPanel panel = new InnerFormPanel();

        VerticalFormFlowLayout configLayout = VerticalFormFlowLayout.createEmbeddedDefault(panel);

        configLayout.addCrunchableRow(this.tabbedPane, 60);
        configLayout.addRow(this.informationPanel);

        // The subclass factory runs here, before the button panel, the tab listener and the
        // toolbar refresh in initGUI, so a LicenseException skips all of those.
        this.executionPanel = createProcessLoggerExecutionPanel();
        // The execution panel decides when details are available, and this callback toggles the
        // details button accordingly.
        this.executionPanel.setDetailButtonVisibilityCallback(
                this.detailsButton::setVisible);
        configLayout.addFillableRow(this.executionPanel, 1.0);

        return panel;
    }


    private ProcessLoggerExecutionPanel getExecutionPanel()
    {
        return this.executionPanel;
    }


    @Nullable
    private DashboardPanel getCurrentDashboardPanel()
    {
        Container currentTab = this.tabbedPaneModel.getCurrentTab();
        // Tabs that are not dashboards give null; a null current tab also gives null, because
        // instanceof is false for null.
        return currentTab instanceof DashboardPanel
                ? (DashboardPanel) currentTab
                : null;
    }

    private void cancelDialog(@NotNull Runnable doCancel)
    {

        // Listeners and the cancel hook run while the dashboards are still alive. Disposal
        // follows, then the execution is asked to abort, and only then does the dialog's own
        // cancel step run.
        this.closeListeners.forEach(Runnable::run);
        cancel();

        disposeDashboardPanels();

        // Depends on initGUI having run, since executionPanel is assigned there.
        this.executionPanel.pleaseAbort();

        doCancel.run();

    }

    /**
     * Same order as cancelDialog but without aborting the execution.
     */
    private void commitDialog(@NotNull Runnable doCommit)
    {

        this.closeListeners.forEach(Runnable::run);
        commit();

        disposeDashboardPanels();

        doCommit.run();

    }

    private void disposeDashboardPanels()
    {
        // Clearing after killing means a later close does not kill the same dashboards again. The
        // tabs stay in the model; only the pane is hidden.
        this.dashboardPanels.forEach(DashboardPanel::kill);
        this.dashboardPanels.clear();

        // From here on isErrorState returns false until another tab is added, so a later stop
        // labels the button OK.
        this.hasConfigurationTab = false;
        this.tabbedPane.setVisible(false);
    }


    /**
     * Connects a process-logger task to the dialog: starting is gated by the edit toolbar, and
     * stopping relabels and re-enables the cancel button.
     */
    protected class ProcessLoggerExecutionPanelHook implements ProcessLoggerExecutionPanel.Hook
    {

        private final ProcessLoggerTask task;


        public ProcessLoggerExecutionPanelHook(ProcessLoggerTask task)
        {
            this.task = task;
        }

        @Override
        public boolean canStart()
        {
            return editToolbar.canChangeTab();
        }


        @Override
        public void stopped(boolean didStart)
        {
            // didStart is not consulted; the label depends only on the task's final log element.
            updateRestartButton(this.task.getProcessLogElement());
        }


        private void updateRestartButton(ProcessLogElement element)
        {
            // Example: with a configuration tab, ERROR or ABORTED_BY_USER keeps the cancel label;
            // with no tab, even ERROR gives OK.
            if (isErrorState(element))
            {
                cancelButton.setText(UIText.DE("Abbrechen"));
            }
            else
            {
                cancelButton.setText(UIText.DE("OK"));
            }
            // Re-enabled in both branches, since disableCloseButtonAndConfigurationPanel may have
            // disabled it while the task ran.
            cancelButton.setEnabled(true);

        }


        private boolean isErrorState(ProcessLogElement element)
        {
            return hasConfigurationTab && (element.getErrorLevel() == ProcessLoggerErrorLevel.ERROR
                    || element.getErrorLevel() == ProcessLoggerErrorLevel.ABORTED_BY_USER);
        }

    }


}
