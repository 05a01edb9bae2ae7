/*
 * A panel that decides where an action shows its target. The choices are the current stage, a
 * specific stage chosen from the script's UI tree (stored under "keyStageElement"), or a new
 * dialog, as three radio buttons on "keyStageType". The factory builds it only when the current
 * DOM root is a Script. Listeners then set visibility: the whole panel and its separate caption
 * follow the action type's stage flag, the dialog option shows only for PERFORM_SCENE, and the
 * stage field shows only while the selected-stage option is chosen.
 */
package com.calnolio.common.dom.dashboard.sections.actionpanels;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMTreeSelectionField;
import com.calnolio.common.dom.base.node.AbstractDOMRootNode;
import com.calnolio.common.dom.dashboard.elements.ui.ActionElement;
import com.calnolio.common.dom.dashboard.elements.ui.StageElement;
import com.calnolio.common.dom.dashboard.elements.ui.actionconfiguration.StageActionConfiguration;
import com.calnolio.common.dom.script.elements.Script;
import com.calnolio.lisa.panelwidgets.PanelRadioButtonModel;
import com.calnolio.lisa.selection.SelectionException;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.button.LNRadioButton;
import com.calnolio.lisa.widgets.combobox.TreeSelectionField;
import com.calnolio.lisa.widgets.combobox.TreeSelectionFieldTreePath;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormGap;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.layout.VerticalFormFlowLayout;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.Nullable;

final class StageActionPanel extends InnerFormPanel {
    private final TreeSelectionField stageField;

    private final LNLabel stageLabel = LNLabel.createCaption(UIText.DE("Bühne:"));

    /**
     * Returns null unless the current DOM root is a Script, because the stage tree comes from that
     * script.
     */
    @Nullable
    public static StageActionPanel createPanel(DOMUIContext context, DOMDPSectionModel model) {
        final AbstractDOMRootNode currentDOMRoot = context.getCurrentDOMSection().getCurrentDOMRoot();
        return currentDOMRoot instanceof Script ? new StageActionPanel(model, (Script) currentDOMRoot) : null;
    }

    private StageActionPanel(DOMDPSectionModel model, Script script) {
        // Only the model is needed here; the field writes the validated stage into it.
        this.stageField = new DOMTreeSelectionField(model, "keyStageElement", createValidator(), script.getRootElementUI());

        buildLayout(model);
    }

    /**
     * The caption is not added to this panel's layout, so callers place it; its visibility follows
     * the action type.
     */
    final LNLabel getStageLabel() {
        return stageLabel;
    }

    final void deactivateStageField() {
        stageField.deactivate();
    }

    private void buildLayout(DOMDPSectionModel model) {
        // All three buttons write one key with distinct StageType values; grouping keeps exactly
        // one selected.
        final LNRadioButton currentStageCb = new LNRadioButton(UIText.DE("Aktuelle Bühne"),
                new PanelRadioButtonModel(model, "keyStageType", StageActionConfiguration.StageType.CURRENT_STAGE));

        final LNRadioButton selectedStageCb = new LNRadioButton(UIText.DE("Bühne festlegen"),
                new PanelRadioButtonModel(model, "keyStageType", StageActionConfiguration.StageType.SELECTED_STAGE));

        final LNRadioButton newStageDialogCb = new LNRadioButton(UIText.DE("Als Dialog anzeigen"),
                new PanelRadioButtonModel(model, "keyStageType", StageActionConfiguration.StageType.NEW_DIALOG));

        LNSwingUtilities.groupRadioButtons(new LNRadioButton[]{currentStageCb, selectedStageCb, newStageDialogCb});

        // Top part, i.e. all three radio buttons
        final InnerFormPanel innerRadioPanel = new InnerFormPanel();
        // The shared controller keeps column 0 the same width in both sub-layouts, so the radio
        // buttons line up vertically.
        final FormLayout.ColumnWidthController widthController = new FormLayout.ColumnWidthController();
        final FormLayout subFormLayout = FormLayout.createNoGap(innerRadioPanel);
        subFormLayout.setColumnWidthController(0, widthController);
        subFormLayout.add(0, 0, currentStageCb);
        subFormLayout.add(0, 1, selectedStageCb);
        // The stage field sits next to its own radio button in row 1 and takes the remaining
        // width.
        subFormLayout.add(1, 1, stageField, FormAlignment.HORIZONTAL_FILL);
        subFormLayout.add(0, 2, newStageDialogCb);
        subFormLayout.setHideMode(FormLayout.HideMode.REMOVE_NOTHING);

        // A small horizontal gap separates the selected-stage button from its field.
        subFormLayout.setHorizontalGapBefore(stageField, FormGap.MINOR_GAP);

        // The second sub-panel also uses the shared column-0 width controller, so its row lines up
        // with the radio column above.
        final InnerFormPanel innerDialogPanel = new InnerFormPanel();
        final FormLayout subDialogLayout = FormLayout.createNoGap(innerDialogPanel);
        subDialogLayout.setColumnWidthController(0, widthController);
        subDialogLayout.add(0, 0, newStageDialogCb);

        final VerticalFormFlowLayout overallLayout = VerticalFormFlowLayout.createNoGap(this);
        overallLayout.addRow(innerRadioPanel);
        overallLayout.addRow(innerDialogPanel);

        // The stage field is shown only while the selected-stage option is chosen; otherwise it is
        // hidden.
        HistoryPanel.addPropertyListener(model, "keyStageType", ev -> stageField.setVisible(selectedStageCb.isSelected()));
        HistoryPanel.addPropertyListener(model, "keySelectedFormatType", ev -> {
            final ActionElement.ActionType actionType = (ActionElement.ActionType) ev.getNewValue();
            // The dialog option appears only for PERFORM_SCENE; the panel as a whole follows the
            // action type's stage configuration flag.
            newStageDialogCb.setVisible(actionType == ActionElement.ActionType.PERFORM_SCENE);
            setVisible(actionType.getHasStageConfigurations());
            stageLabel.setVisible(actionType.getHasStageConfigurations());
        });
    }

    private static DOMTreeSelectionField.AbstractValidator createValidator() {
        return new DOMTreeSelectionField.AbstractValidator() {
            @Override
            public void validateSelection(TreeSelectionFieldTreePath path) throws SelectionException {
                final Object obj = path.getTreePath().getLastPathComponent();
                // instanceof is used, so subclasses of StageElement are also accepted, unlike the
                // exact class check in the scene validator; anything else is rejected with a
                // message.
                if (!(obj instanceof StageElement)) {
                    throw new SelectionException(UIText.DE("Bitte wählen Sie eine Bühne!"));
                }
            }
        };
    }

}
