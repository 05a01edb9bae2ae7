/*
 * Builds the action tab of a detail panel from up to five sub-panels; every one may be absent
 * except the history panel. The constructor creates the panels from the section model. initGui
 * then lays them out row by row into the form layout it is given, keeps the next free row in
 * currentRow, and places the scrolling detail panel into the tab's own layout. initGui must run
 * before addGeneralPanelRow or getFormLayout are used, since both depend on the state it sets, and
 * kill deactivates each panel that was created.
 */
package com.calnolio.common.dom.dashboard.sections.actionpanels;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionTab;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.scroll.LNScrollPane;

import javax.swing.JComponent;

import ln.base_data.i18n.UIName;
import ln.base_data.other.Symbol;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This class represents the "Action" tab within the corresponding panel, displaying all configurable
 * parameters and values of an action, e.g. scene values or history settings.
 */
public final class ActionConfigurationTab extends DOMDPSectionTab {

	private FormLayout formLayout;
	/**
	 * Next free row in the form layout; set by initGui and advanced by every row added after that.
	 */
	private int currentRow;

	@Nullable
	private final StageActionPanel stagePanel;

	private final HistoryPanel historyPanel;

	@Nullable
	private final TaskActionPanel sceneOptionsPanel;

	@Nullable
	private final ProtectionPanel valuePanel;

	@Nullable
	private final SceneActionPanel scenePassPanel;

	public ActionConfigurationTab(final DOMUIContext uiContext, final DOMDPSectionModel sectionModel) {
		scenePassPanel = SceneActionPanel.createPanel(uiContext, sectionModel);
		stagePanel = StageActionPanel.createPanel(uiContext, sectionModel);
		historyPanel = new HistoryPanel(sectionModel);
		valuePanel = ProtectionPanel.createPanel(uiContext, sectionModel);
		sceneOptionsPanel = TaskActionPanel.create(uiContext, sectionModel);
	}

	@Override
	@NotNull
	public UIName getTabName() {
		return UIName.DE("Aktion");
	}

	@Override
	@NotNull
	public Symbol getSymbol() {
		return Symbol.NIL;
	}

	/**
	 * Puts the label in column 0 and the component in column 1 of the same row, then advances
	 * currentRow; with currentRow at 3 both go into row 3 and the next row becomes 4.
	 */
	public void addGeneralPanelRow(final LNLabel label, final FormAlignment labelAlignment, final JComponent component, final FormAlignment componentAlignment) {
		add(0, currentRow, label, labelAlignment);
		add(1, currentRow++, component, componentAlignment);
	}

	public void initGui(final LNScrollPane detailPanel, final FormLayout formLayout, final int currentRow) {
		this.formLayout = formLayout;
		this.currentRow = currentRow;
		if (valuePanel != null) {
			// The protect check box spans both columns on its own row and the protection panel
			// follows on the next row in column 1, so a start row of 0 leaves currentRow at 2.
			this.formLayout.add(0, this.currentRow++, 2, 1, valuePanel.getProtectCheckBox());
			this.formLayout.add(1, this.currentRow++, valuePanel, FormAlignment.HORIZONTAL_FILL);
		}

		if (stagePanel != null) {
			addGeneralPanelRow(stagePanel.getStageLabel(), FormAlignment.LABEL_WEST, stagePanel, FormAlignment.WEST);
		}
		addGeneralPanelRow(historyPanel.getHistoryLabel(), FormAlignment.LABEL_WEST, historyPanel, FormAlignment.WEST);

		if (sceneOptionsPanel != null) {
			add(0, this.currentRow++, 2, 1, sceneOptionsPanel);
		}

		if (scenePassPanel != null) {
			addGeneralPanelRow(scenePassPanel.getSceneLabel(), FormAlignment.LABEL_WEST, scenePassPanel, FormAlignment.WEST);
			final SceneActionPanel.ScenePassValuesPanel passValuePanel = scenePassPanel.getPassValuePanel();
			addGeneralPanelRow(passValuePanel.getValuesLabel(), FormAlignment.NORTH, passValuePanel, FormAlignment.WEST);
		}

		// The detail panel goes into the layout returned by the superclass, not the one stored
		// above, and fills the tab in both directions.
		super.getFormLayout().add(0, 0, detailPanel, FormAlignment.BOTH_FILL);
		super.getFormLayout().addColumnToFillIfSpaceAvailable(detailPanel);
		super.getFormLayout().addRowToFillIfSpaceAvailable(detailPanel);
	}

	@Override
	public FormLayout getFormLayout() {
		// Returns the layout handed to initGui rather than the superclass layout, and is null
		// until initGui has run.
		return formLayout;
	}

	@NotNull
	@Override
	protected Text getTooltip() {
		return Text.NIL;
	}

	@Override
	protected void kill() {
		// Only panels that were created are deactivated; the history panel is always released.
		if (sceneOptionsPanel != null) {
			sceneOptionsPanel.deactivateFields();
		}
		if (stagePanel != null) {
			stagePanel.deactivateStageField();
		}
		historyPanel.release();
		if (scenePassPanel != null) {
			scenePassPanel.deactivateSceneField();
		}
		if (valuePanel != null) {
			valuePanel.deactivate();
		}
	}
}
