/*
 * Lets the user choose how performing a scene affects the history: add the scene, or replace the
 * current scene with an optional clear-history check box. The two radio buttons share the
 * "keyHistoryType" model key, and the check box writes "keyISClearHistory". Three listeners on the
 * section model drive visibility. The check box shows only for replacing the current scene, and
 * the whole panel with its caption shows only when the selected action type is performing a scene
 * and the stage type is not a new dialog. Each listener runs once on the current model value
 * before it is registered, so the first state matches the model.
 */
package com.calnolio.common.dom.dashboard.sections.actionpanels;

import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.dashboard.elements.ui.ActionElement;
import com.calnolio.common.dom.dashboard.elements.ui.actionconfiguration.PerformSceneConfiguration;
import com.calnolio.common.dom.dashboard.elements.ui.actionconfiguration.StageActionConfiguration;
import com.calnolio.lisa.panelwidgets.PanelCheckBox;
import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.panelwidgets.PanelRadioButtonModel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.button.LNRadioButton;
import com.calnolio.lisa.widgets.layout.VerticalFormFlowLayout;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

/**
 * This represents the HistoryPanel, visible in the {@link ActionConfigurationTab} and allows to
 * set the history type of a {@link PerformSceneConfiguration}
 */
final class HistoryPanel extends InnerFormPanel {

	private final LNLabel historyLabel;

	HistoryPanel(final DOMDPSectionModel dpSectionModel) {
		historyLabel = LNLabel.createCaption((Data) UIText.DE("Historie:"));

		buildLayout(dpSectionModel);
	}

	@Override
	public void setVisible(boolean visible) {
		// The caption sits outside this panel in the tab's label column, so it is shown or hidden
		// together with the panel.
		historyLabel.setVisible(visible);
		super.setVisible(visible);
	}

	/**
	 * Calls the listener once with a synthetic event whose old value is null and whose new value
	 * is the current model value, then registers it for later changes of that key.
	 */
	static void addPropertyListener(final PanelModel panelModel, final String key, final PropertyChangeListener propertyChangeListener) {
		//changes should be initially reflected.
		propertyChangeListener.propertyChange(new PropertyChangeEvent(panelModel, key, null, panelModel.get(key)));
		panelModel.getPropertyChangeFacade().addPropertyChangeListener(key, propertyChangeListener);
	}

	void release() {
	}

	LNLabel getHistoryLabel() {
		return historyLabel;
	}

	private void buildLayout(final DOMDPSectionModel dpSectionModel) {
		final LNRadioButton addSceneRadio = new LNRadioButton((Data) UIText.DE("Szene hinzufügen"),
			new PanelRadioButtonModel(dpSectionModel, "keyHistoryType", PerformSceneConfiguration.HistoryType.ADD_SCENE));
		final LNRadioButton replaceCurrentSceneRadio = new LNRadioButton((Data) UIText.DE("Aktuelle Szene ersetzen"),
			new PanelRadioButtonModel(dpSectionModel, "keyHistoryType", PerformSceneConfiguration.HistoryType.REPLACE_CURRENT_SCENE));
		final PanelCheckBox clearHistorieRadio = new PanelCheckBox((Data) UIText.DE("Historie löschen"), dpSectionModel, "keyISClearHistory");

		// Grouping makes the two radio buttons mutually exclusive; both write the same key with
		// different history types.
		LNSwingUtilities.groupRadioButtons(new LNRadioButton[]{addSceneRadio, replaceCurrentSceneRadio});

		final VerticalFormFlowLayout formLayout = VerticalFormFlowLayout.createNoGap(this);
		formLayout.addRow(addSceneRadio);
		// The replace option and the clear-history check box share the second row, since the check
		// box only applies to that option.
		formLayout.addRow(InnerFormPanel.createWithHorizontalEmbeddedDefault(new Component[]{replaceCurrentSceneRadio, clearHistorieRadio}));

		addPropertyListener(dpSectionModel, "keyHistoryType", new PropertyChangeListener() {
			@Override
			public void propertyChange(final PropertyChangeEvent evt) {
				clearHistorieRadio.setVisible(evt.getNewValue() == PerformSceneConfiguration.HistoryType.REPLACE_CURRENT_SCENE);
			}
		});
		addPropertyListener(dpSectionModel, "keySelectedFormatType", new PropertyChangeListener() {
			@Override
			public void propertyChange(final PropertyChangeEvent evt) {
				// The stage type is read straight from the model because this event only carries
				// the new action type.
				final boolean visible = evt.getNewValue() == ActionElement.ActionType.PERFORM_SCENE
						&& dpSectionModel.get("keyStageType") != StageActionConfiguration.StageType.NEW_DIALOG;
				HistoryPanel.this.setVisible(visible);
				historyLabel.setVisible(visible);
			}
		});
		addPropertyListener(dpSectionModel, "keyStageType", new PropertyChangeListener() {
			@Override
			public void propertyChange(final PropertyChangeEvent evt) {
				final boolean visible = dpSectionModel.get("keySelectedFormatType") == ActionElement.ActionType.PERFORM_SCENE
						&& evt.getNewValue() != StageActionConfiguration.StageType.NEW_DIALOG;
				HistoryPanel.this.setVisible(visible);
				// When the stage type hides the panel, the history type is reset to adding a scene
				// so a hidden replace setting is not kept; the action-type listener above does not
				// reset it.
				if (!visible) {
					dpSectionModel.set("keyHistoryType", PerformSceneConfiguration.HistoryType.ADD_SCENE);
				}
			}
		});
	}
}
