/*
 * Builds the confirmation rows of an action: a checkbox stored under "keyConfirmation", and a
 * second row where radio buttons choose between a custom text and a task reference. Every widget
 * is created without a model and bound through LateModelBinder, which is given
 * ActionRowKey.CONFIRMATION, "keySelectedActionType", the model key and the setter. Two change
 * listeners keep the second row in step with the model: the checkbox shows or hides it, and the
 * selected confirmation type shows either the text field or the task picker.
 */
package com.calnolio.common.ide.sections.ui.actionrows;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.ui.actionconfigurations.SpecialActionTypes.ConfirmationType;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.NodeReferencePanel;
import com.calnolio.common.ide.sections.rows.IDERowPanel;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.components.DefaultMainComponent;
import com.calnolio.common.ide.util.LateModelBinder;
import com.calnolio.lisa.panelwidgets.PanelDataField;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.button.LNRadioButton;
import com.calnolio.lisa.widgets.field.datafield.renderinghints.BoolCheckBoxRenderingHint;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormGap;
import com.calnolio.lisa.widgets.layout.FormLayout;

import java.util.HashMap;
import java.util.Map;

import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;
import ln.base_data.other.UserDefinedDataType;

public class ConfirmationRowBuilder implements RowBuilder
{
    @Override
    public void create(IDERowPanel rowPanel, IDEContext context, IDEDPSectionModel actionModel)
    {
        PanelDataField confirmationField = new PanelDataField(context, UserDefinedDataType.valueOf(Bool.TYPE));
        confirmationField.addRenderingHint(new BoolCheckBoxRenderingHint(UIText.DE("Aktion durch Sicherheitsabfrage schützen")));

        LateModelBinder.bind(ActionRowKey.CONFIRMATION, "keySelectedActionType", confirmationField, actionModel,
                "keyConfirmation", PanelDataField::setModelAndKey);

        // No label is passed; the checkbox shows its own text from the rendering hint.
        rowPanel.addRow(ActionRowKey.CONFIRMATION, null, new DefaultMainComponent(confirmationField), FormAlignment.WEST);

        LNLabel confirmationTypeLabel = LNLabel.createCaption(UIText.DE("Text:"));
        Map<ConfirmationType, LNRadioButton> radioButtonMap = new HashMap<>();
        radioButtonMap.put(ConfirmationType.TEXT, new LNRadioButton(UIText.DE("Individuell festlegen")));
        radioButtonMap.put(ConfirmationType.TASK, new LNRadioButton(UIText.DE("Aufgabe")));

        PanelDataField confirmationTextField = new PanelDataField(context, UserDefinedDataType.valueOf(UIText.TYPE));
        // Created with a null model and key; the binding below supplies "keyConfirmationTask".
        NodeReferencePanel confirmationTaskPanel = NodeReferencePanel.createPanel(context, null, null, NodeClassType.TASK);

        LateModelBinder.bind(ActionRowKey.CONFIRMATION, "keySelectedActionType", confirmationTaskPanel, actionModel,
                "keyConfirmationTask", NodeReferencePanel::setModelAndKey);

        // The map ties each ConfirmationType to its radio button, so the selected button decides
        // the value stored under "keyConfirmationType".
        LateModelBinder.bind(ActionRowKey.CONFIRMATION, "keySelectedActionType", radioButtonMap, actionModel,
                "keyConfirmationType");

        LateModelBinder.bind(ActionRowKey.CONFIRMATION, "keySelectedActionType", confirmationTextField, actionModel,
                "keyConfirmationText", PanelDataField::setModelAndKey);

        InnerFormPanel confirmationFormArea = new InnerFormPanel();

        // Two-column grid: radio buttons go in column 0 and the text field and task picker beside
        // them in column 1. A small gap comes before the task line, and column 1 takes any spare
        // width.
        FormLayout confirmationFormLayout = FormLayout.createEmbeddedDefault(confirmationFormArea);
        confirmationFormLayout.add(0, 0, radioButtonMap.get(ConfirmationType.TEXT), FormAlignment.NORTHWEST);
        confirmationFormLayout.add(1, 0, confirmationTextField, FormAlignment.HORIZONTAL_FILL);
        confirmationFormLayout.add(0, 1, radioButtonMap.get(ConfirmationType.TASK), FormAlignment.NORTHWEST);
        confirmationFormLayout.add(1, 1, confirmationTaskPanel, FormAlignment.WEST);
        confirmationFormLayout.setVerticalGapBefore(1, FormGap.MINOR_GAP);
        confirmationFormLayout.addColumnToFillIfSpaceAvailable(1);

        LateModelBinder.installChangeListener(ActionRowKey.CONFIRMATION, "keySelectedActionType", actionModel,
                "keyConfirmation", evt ->
                {
                    // The new value must be a non-null Bool; true shows the caption and the form
                    // area, false hides both.
                    boolean confirmation = ((Bool) evt.getNewValue()).booleanValue();

                    confirmationTypeLabel.setVisible(confirmation);
                    confirmationFormArea.setVisible(confirmation);
                });

        LateModelBinder.installChangeListener(ActionRowKey.CONFIRMATION, "keySelectedActionType", actionModel,
                "keyConfirmationType", evt ->
                {
                    ConfirmationType confirmationType = (ConfirmationType) evt.getNewValue();

                    // TEXT shows only the text field and TASK shows only the task picker; any
                    // other value, null included, hides both.
                    confirmationTextField.setVisible(confirmationType == ConfirmationType.TEXT);
                    confirmationTaskPanel.setVisible(confirmationType == ConfirmationType.TASK);
                });

        // The condition adds the stored "keyConfirmation" value to the incoming flag, so this row
        // counts only while the checkbox is checked.
        rowPanel.addRow(ActionRowKey.CONFIRMATION,
                activeActionTypes -> activeActionTypes && ((Bool) actionModel.get("keyConfirmation")).booleanValue(),
                confirmationTypeLabel, new DefaultMainComponent(confirmationFormArea), FormAlignment.HORIZONTAL_FILL);

    }
}
