/*
 * Builds the history row of an action section: radio buttons choosing whether a scene is added to
 * the history or replaces it, plus a clear-history checkbox shown only for the replace choice.
 * With an action type key, the widgets are handed to LateModelBinder. The caption and buttons then
 * follow whether the current action type lists the history row. Without a key, the buttons, a
 * ButtonGroup and the checkbox are wired straight to the model.
 */
package com.calnolio.common.ide.sections.ui.actionrows;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.ui.actionconfigurations.ActionType;
import com.calnolio.common.ide.nodes.ui.actionconfigurations.SpecialActionTypes;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.rows.IDERowPanel;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.components.DefaultMainComponent;
import com.calnolio.common.ide.util.LateModelBinder;
import com.calnolio.lisa.panelwidgets.PanelDataField;
import com.calnolio.lisa.panelwidgets.PanelRadioButtonModel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.button.LNRadioButton;
import com.calnolio.lisa.widgets.field.datafield.renderinghints.BoolCheckBoxRenderingHint;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormGap;
import com.calnolio.lisa.widgets.layout.FormLayout;

import java.util.HashMap;
import java.util.Map;

import javax.swing.ButtonGroup;

import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;
import ln.base_data.other.UserDefinedDataType;

public class HistoryRowBuilder implements RowBuilder {
    
    /**
     * Model key holding the selected ActionType; when null, create takes the stand-alone branch
     * and binds the widgets directly against the model.
     */
    private final String actionTypeKey;
    
    public HistoryRowBuilder(String actionTypeKey) {
        this.actionTypeKey = actionTypeKey;
    }
    
    @Override
    public void create(IDERowPanel rowPanel, IDEContext context, IDEDPSectionModel model) {
        LNLabel rowCaption = LNLabel.createCaption(UIText.DE("Historie:"));
        
        // One radio button per HistoryType value, keyed by that value so the binder and the layout
        // can look the buttons up; each button shows the value's toData() form.
        Map<SpecialActionTypes.HistoryType, LNRadioButton> buttonMap = new HashMap<>();
        for (SpecialActionTypes.HistoryType type : SpecialActionTypes.HistoryType.values()) {
            buttonMap.put(type, new LNRadioButton(type.toData()));
        }
        // Boolean field stored under keyClearHistory and rendered as a labelled checkbox.
        PanelDataField clearHistoryField = new PanelDataField(context, UserDefinedDataType.valueOf(Bool.TYPE));
        BoolCheckBoxRenderingHint.setLabelText(clearHistoryField, UIText.DE("Historie löschen"));
        
        InnerFormPanel formPanel = new InnerFormPanel();
        FormLayout herLayout = FormLayout.createEmbeddedDefault(formPanel);
        
        if (actionTypeKey != null) {
            // The whole button map is passed with keyHistoryType, so each button is paired with
            // its own HistoryType value.
            LateModelBinder.bind(ActionRowKey.HISTORY, actionTypeKey, buttonMap, model, "keyHistoryType");
            LateModelBinder.bind(ActionRowKey.HISTORY, actionTypeKey, clearHistoryField, model, "keyClearHistory", PanelDataField::setModelAndKey);
            // Shows the clear-history box only while REPLACE_SCENE is selected; switching to
            // ADD_SCENE hides it.
            LateModelBinder.installChangeListener(ActionRowKey.HISTORY, actionTypeKey, model, "keyHistoryType",
                    e -> clearHistoryField.setVisible(e.getNewValue() == SpecialActionTypes.HistoryType.REPLACE_SCENE));
            // On keyStageType changes, the ActionType stored under actionTypeKey decides whether
            // its row keys include HISTORY. The caption and buttons are shown or hidden together.
            // The cast assumes that property holds an ActionType.
            LateModelBinder.installChangeListener(ActionRowKey.HISTORY, actionTypeKey, model, "keyStageType", e -> {
                boolean historyVisible = ((ActionType) model.get(actionTypeKey)).getRowKeys().contains(ActionRowKey.HISTORY);
                rowCaption.setVisible(historyVisible);
                formPanel.setVisible(historyVisible);
            });
        }
        else {    // stand-alone
            // Stand-alone: only ADD_SCENE and REPLACE_SCENE get radio models and a shared
            // ButtonGroup, so selecting one deselects the other. Buttons for any further
            // HistoryType values are neither bound nor laid out.
            buttonMap.get(SpecialActionTypes.HistoryType.ADD_SCENE).setModel(
                    new PanelRadioButtonModel(model, "keyHistoryType", SpecialActionTypes.HistoryType.ADD_SCENE));
            buttonMap.get(SpecialActionTypes.HistoryType.REPLACE_SCENE).setModel(
                    new PanelRadioButtonModel(model, "keyHistoryType", SpecialActionTypes.HistoryType.REPLACE_SCENE));
            ButtonGroup buttonGroup = new ButtonGroup();
            buttonGroup.add(buttonMap.get(SpecialActionTypes.HistoryType.ADD_SCENE));
            buttonGroup.add(buttonMap.get(SpecialActionTypes.HistoryType.REPLACE_SCENE));
            clearHistoryField.setModelAndKey(model, "keyClearHistory");
            model.registerAndExecutePropertyChangeListener("keyHistoryType", e ->
                    clearHistoryField.setVisible(e.getNewValue() == SpecialActionTypes.HistoryType.REPLACE_SCENE));
        }
        // The add button sits above the replace button in column 0, with the clear-history box
        // beside replace in column 1. No gap before row 1 keeps the two radio buttons together,
        // and column 1 takes any spare width.
        herLayout.add(0, 0, buttonMap.get(SpecialActionTypes.HistoryType.ADD_SCENE));
        herLayout.add(0, 1, buttonMap.get(SpecialActionTypes.HistoryType.REPLACE_SCENE));
        herLayout.add(1, 1, clearHistoryField);
        herLayout.setVerticalGapBefore(1, FormGap.NO_GAP);
        herLayout.addColumnToFillIfSpaceAvailable(1);
        herLayout.setHideMode(FormLayout.HideMode.REMOVE_NOTHING);
        
        // The row is registered under ActionRowKey.HISTORY, the same key passed to the binder
        // calls above.
        rowPanel.addRow(ActionRowKey.HISTORY, rowCaption, new DefaultMainComponent(formPanel), FormAlignment.WEST);
    }
    
}
