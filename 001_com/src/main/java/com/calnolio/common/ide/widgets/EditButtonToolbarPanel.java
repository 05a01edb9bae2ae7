/*
 * A toolbar of edit, commit and abort buttons that drives the controller of the dashboard panel's
 * current main stage, which is looked up anew through the supplier on each use. The buttons call
 * enterEditMode, commit and abort through applyToStageController, which treats a missing stage or
 * controller as success. Visibility follows the main-stage events registered in
 * addMainStageListener. The toolbar is visible only when the stage has an edit mode and the panel
 * configuration gives it no stage bar with its own edit controls. updateEditModeButtons turns the
 * controller state into which buttons are usable.
 */
package com.calnolio.common.ide.widgets;

import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNButton;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.layout.HorizontalFormFlowLayout;

import java.util.function.Function;
import java.util.function.Supplier;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.text.Text;

import calnolio.api.dashboard.DashboardElement;
import calnolio.api.dashboard.DashboardPanel;
import calnolio.api.dashboard.DashboardStage;
import calnolio.api.dashboard.StageController;
import calnolio.api.dashboard.configuration.SceneConfiguration;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EditButtonToolbarPanel extends InnerFormPanel
{
	private final LNButton editButton = LNButton.createToolbarButton(Text.NIL, Symbol.EDIT_16, UIText.DE("Bearbeitungsmodus aktivieren"));
	private final LNButton commitButton = LNButton.createToolbarButton(Text.NIL, Symbol.COMMIT_16, UIText.DE("Änderungen speichern"));
	private final LNButton abortButton = LNButton.createToolbarButton(Text.NIL, Symbol.ABORT_16, UIText.DE("Änderungen verwerfen"));
	private final LNLabel statusLabel = LNLabel.createEmptyText();

	/**
	 * Queried on every use instead of being stored as a panel; it may return null, which
	 * currentStage treats as having no stage.
	 */
	private final Supplier<DashboardPanel> panelSupplier;

	/** Creates the main panel. */
	public EditButtonToolbarPanel(Supplier<DashboardPanel> panelSupplier)
	{
		this.panelSupplier = panelSupplier;
		InnerFormPanel buttonPanel = new InnerFormPanel();
		HorizontalFormFlowLayout hffl = HorizontalFormFlowLayout.createForToolBarButtons(buttonPanel);
		hffl.addColumn(this.editButton);
		hffl.addColumn(this.commitButton);
		hffl.addColumn(this.abortButton);

		editButton.addActionListener((e) -> enterEditing());
		commitButton.addActionListener((e) -> commitChanges());
		abortButton.addActionListener((e) -> abortChanges());

		FormLayout formLayout = FormLayout.createNoGap(this);
		formLayout.add(0, 0, buttonPanel, FormAlignment.BOTH_FILL);
	}

	public final void addMainStageListener(DashboardPanel dashboardPanel)
	{
		dashboardPanel.addMainStageListener(this::updateVisibility, this::updateVisibility);
		// The buttons follow the edit state of the main stage the panel shows.
		DashboardStage mainStage = dashboardPanel.getCurrentMainStage();
		// With no current stage at registration time, no state listener is added here.
		if (mainStage != null)
			mainStage.getStageController().addStateListener(state -> updateEditModeButtons());
	}

	public void updateEditModeButtons()
	{
		DashboardStage currentStage = currentStage();
		updateVisibility(currentStage);
		// With no stage the buttons keep their last usability and only the visibility update runs,
		// which hides the toolbar.
		if (currentStage != null)
		{
			// In edit mode the buttons follow the controller's state, so commit is usable once a
			// change is reported.
			if (currentStage.getStageController().hasEditMode() && currentStage.getStageController().isEditing())
				updateButtonStates(currentStage.getStageController().getState());
			else
				updateButtonStates(StageController.State.VIEW);
		}
	}

	/**
	 * Asks the controller whether the scene may change; with no panel, stage or controller the
	 * answer is true, so the tab change goes ahead.
	 */
	public boolean canChangeTab()
	{
		return applyToStageController(StageController::canChangeScene);
	}

	private void updateVisibility(DashboardStage primaryStage)
	{
		setVisible(
				primaryStage != null &&
						primaryStage.getStageController().hasEditMode() &&
						!primaryStage.hasStageBarWithEditControls(panelSupplier.get().getDashboardPanelConfig()));
	}

	/**
	 * A NIL name is shown as a single space rather than as the NIL text.
	 */
	private void setStatusText(@NotNull Data name)
	{
		if (name.isNIL())
			this.statusLabel.setText(Text.valueOf(" "));
		else
			this.statusLabel.setText(name);
	}

	private boolean enterEditing()
	{
		return applyToStageController(StageController::enterEditMode);
	}

	private boolean commitChanges()
	{
		return applyToStageController(StageController::commit);
	}

	private boolean abortChanges()
	{
		return applyToStageController(StageController::abort);
	}

	@Nullable
	private DashboardStage currentStage()
	{
		final DashboardPanel panel = this.panelSupplier.get();
		return panel == null ? null : panel.getCurrentMainStage();
	}

	/**
	 * Returns true when there is no controller to ask, otherwise the function's result; for
	 * example, commit with no current stage reports true without doing anything.
	 */
	private boolean applyToStageController(@NotNull final Function<StageController, Boolean> function)
	{
		DashboardStage currentStage = currentStage();
		final StageController controller = currentStage == null ? null : currentStage.getStageController();
		return controller == null || function.apply(controller);
	}

	/**
	 * Unlike the stage overload, the edit-mode check here uses the element's layout configuration,
	 * while the stage-bar check still uses the current main stage; this overload also shows the
	 * current scene's name as status.
	 */
	private void updateVisibility(DashboardElement<? extends SceneConfiguration> element)
	{
		final DashboardStage primaryStage = currentStage();
		this.setVisible(primaryStage != null &&
				element.getLayoutConfiguration().hasEditMode() &&
				!primaryStage.hasStageBarWithEditControls(panelSupplier.get().getDashboardPanelConfig()));
		if (primaryStage != null)
			setStatusText(primaryStage.getCurrentScene().getName());
	}

	/**
	 * Example: VIEW makes only edit usable, EDIT_WITHOUT_CHANGES only abort, and EDIT_WITH_CHANGES
	 * commit and abort; any other state leaves all three unusable.
	 */
	private void updateButtonStates(StageController.State state)
	{
		this.editButton.setUsable(state == StageController.State.VIEW);
		this.commitButton.setUsable(state == StageController.State.EDIT_WITH_CHANGES);
		this.abortButton.setUsable(state == StageController.State.EDIT_WITH_CHANGES || state == StageController.State.EDIT_WITHOUT_CHANGES);
	}
}
