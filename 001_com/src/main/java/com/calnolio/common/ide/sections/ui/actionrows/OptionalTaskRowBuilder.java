/*
 * Builds the rows for an optional task run before or after an action, driven by a TaskTiming that
 * supplies the caption and the model property keys. A checkbox enables the task. Beneath it come a
 * task reference and an input-parameter list, and for BEFORE timing only, a conditional-execution
 * checkbox with output comparison values. Each widget appears only when its prerequisites hold:
 * the task is enabled, a task is referenced, and that task has input or output parameters. All
 * rows share the key set through setRowKey, so that call belongs before create.
 */
package com.calnolio.common.ide.sections.ui.actionrows;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.tasks.TaskNode;
import com.calnolio.common.ide.nodes.tasks.parameter.TaskParameterHandler;
import com.calnolio.common.ide.nodes.ui.utils.TaskTiming;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.NodeReferencePanel;
import com.calnolio.common.ide.sections.rows.IDERowPanel;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.components.DefaultMainComponent;
import com.calnolio.common.ide.util.LateModelBinder;
import com.calnolio.lisa.panelwidgets.PanelDataField;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.field.datafield.renderinghints.BoolCheckBoxRenderingHint;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.listeditor.ListEditor;

import java.beans.PropertyChangeListener;

import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;
import ln.base_data.other.UserDefinedDataType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OptionalTaskRowBuilder implements RowBuilder {
    
    /**
     * Supplies the checkbox caption and the property keys for the enabled flag, the task reference
     * and the parameter list used throughout create.
     */
    private final TaskTiming timing;
    private final String actionTypeKey;
    
    /**
     * Key under which every row here is added and bound; it stays null until setRowKey runs.
     */
    private Object rowKey;
    
    public OptionalTaskRowBuilder(TaskTiming timing, @Nullable String actionTypeKey) {
        this.timing = timing;
        this.actionTypeKey = actionTypeKey;
    }
    
    @Override
    public void create(IDERowPanel rowPanel, IDEContext context, IDEDPSectionModel model) {
        PanelDataField executeTaskField = new PanelDataField(context, UserDefinedDataType.valueOf(Bool.TYPE));
        BoolCheckBoxRenderingHint.setLabelText(executeTaskField, timing.getCaption());
        if (actionTypeKey != null) {
            LateModelBinder.bind(rowKey, actionTypeKey, executeTaskField, model, timing.getEnabledPropertyKey(), PanelDataField::setModelAndKey);
        } else {
            executeTaskField.setModelAndKey(model, timing.getEnabledPropertyKey());
        }

        // The enabled checkbox row is added without a visibility callback, unlike the rows that
        // follow it.
        rowPanel.addRow(rowKey, null, new DefaultMainComponent(executeTaskField), FormAlignment.WEST);    // row header
        
        LNLabel rowCaption = LNLabel.createCaption(UIText.DE("Aufgabe:"));
        // Reference panel limited to TASK nodes and created without a model; the model is attached
        // through the binder or setModelAndKey below.
        NodeReferencePanel rowPanelTask = NodeReferencePanel.createPanel(context, null, null, NodeClassType.TASK);
        // Caption and task panel follow the enabled flag; the cast expects the property to hold a
        // Bool.
        PropertyChangeListener executeTaskListener = event -> {
            boolean executeTask = ((Bool) event.getNewValue()).booleanValue();
            rowCaption.setVisible(executeTask);
            rowPanelTask.setVisible(executeTask);
        };
        if (actionTypeKey != null) {
            LateModelBinder.bind(rowKey, actionTypeKey, rowPanelTask, model, timing.getReferencePropertyKey(), NodeReferencePanel::setModelAndKey);
            LateModelBinder.installChangeListener(rowKey, actionTypeKey, model, timing.getEnabledPropertyKey(), executeTaskListener);
        } else {    // stand-alone
            rowPanelTask.setModelAndKey(model, timing.getReferencePropertyKey());
            model.registerAndExecutePropertyChangeListener(timing.getEnabledPropertyKey(), executeTaskListener);
        }
        // The task row shows only when the stage flag passed in is true and the enabled flag is
        // set; for example, stage true with the flag false keeps it hidden.
        IDERowPanel.RowVisibilityCallback rowInputVisibilityCallback = stage -> stage && ((Bool) model.get(timing.getEnabledPropertyKey())).booleanValue();
        rowPanel.addRow(rowKey, rowInputVisibilityCallback, rowCaption, new DefaultMainComponent(rowPanelTask), FormAlignment.WEST);

        LNLabel rowCaptionInputList = LNLabel.createCaption(UIText.DE("Eingabe:"));
        // Reads values from the parameter-list key and the task from the reference key, taking the
        // entries from each task's input parameter list.
        TaskParameterValueListEditorModel valueListModel = new TaskParameterValueListEditorModel(context, model,
                timing.getParameterListPropertyKey(), timing.getReferencePropertyKey(), TaskParameterHandler::getInputParameterList);
        ListEditor inputList = new ListEditor();
        // Entries mirror the task's parameters, so moving, adding and removing are turned off.
        inputList.setMoveAvailable(false);
        inputList.setAddAndRemoveAvailable(false);
        // Re-checks whether the referenced task has input parameters; setActive toggles the list
        // model together with the caption and list widget.
        PropertyChangeListener inputListVisibilityListener = e -> {
            boolean hasInputList = hasInputParameters(model, context.getExternalAccessManager().getNodeResolver());
            valueListModel.setActive(hasInputList);
            rowCaptionInputList.setVisible(hasInputList);
            inputList.setVisible(hasInputList);
        };
        if (actionTypeKey != null) {
            // The same listener is installed for the reference key and the parameter-list key, so
            // choosing another task or changing values re-evaluates visibility.
            LateModelBinder.bind(rowKey, "keySelectedActionType", model, inputList, valueListModel);
            LateModelBinder.installChangeListener(rowKey, "keySelectedActionType", model, timing.getReferencePropertyKey(),
                    inputListVisibilityListener);
            LateModelBinder.installChangeListener(rowKey, "keySelectedActionType", model, timing.getParameterListPropertyKey(),
                    inputListVisibilityListener);
        }
        else {    // stand-alone
            inputList.setModel(valueListModel);
            // Stand-alone: the parameter-list listener is only added, while the reference listener
            // goes through registerAndExecutePropertyChangeListener.
            model.getPropertyChangeFacade().addPropertyChangeListener(timing.getParameterListPropertyKey(), inputListVisibilityListener);
            model.registerAndExecutePropertyChangeListener(timing.getReferencePropertyKey(), inputListVisibilityListener);
        }
        // For example, with no task referenced or a task whose input list is empty, the input row
        // stays hidden even when stage is true.
        IDERowPanel.RowVisibilityCallback rowEnabledCallbackInputList = stage -> stage && hasInputParameters(model, context.getExternalAccessManager().getNodeResolver());
        rowPanel.addRow(rowKey, rowEnabledCallbackInputList, rowCaptionInputList, new DefaultMainComponent(inputList), FormAlignment.WEST);
        
        // Only BEFORE timing adds conditional execution, whose comparison values against the
        // task's output parameters are stored under keyConditionValueList.
        if (timing == TaskTiming.BEFORE) {
            assert actionTypeKey == "keySelectedActionType";
            PanelDataField conditionalActionField = new PanelDataField(context, UserDefinedDataType.valueOf(Bool.TYPE));
            BoolCheckBoxRenderingHint.setLabelText(conditionalActionField, UIText.DE("Aktion nur ausführen, wenn..."));
            LateModelBinder.bind(rowKey, "keySelectedActionType", conditionalActionField, model,
                    "keyConditionalExecution", PanelDataField::setModelAndKey);
            // The conditional checkbox row appears only when the referenced task has output
            // parameters.
            IDERowPanel.RowVisibilityCallback rowVisibilityCallback = stage -> stage && hasOutputParameters(model, context.getExternalAccessManager().getNodeResolver());
            rowPanel.addRow(rowKey, rowVisibilityCallback, (LNLabel) null, new DefaultMainComponent(conditionalActionField), FormAlignment.WEST);
            LNLabel rowCaptionConditionValues = LNLabel.createCaption(UIText.DE("Ausgabe:"));
            // Second list model over the same task reference, taking its entries from the output
            // parameter list.
            TaskParameterValueListEditorModel compareValueListModel = new TaskParameterValueListEditorModel(
                    context, model, "keyConditionValueList", timing.getReferencePropertyKey(),
                    TaskParameterHandler::getOutputParameterList);
            ListEditor compareValueList = new ListEditor();
            compareValueList.setMoveAvailable(false);
            compareValueList.setAddAndRemoveAvailable(false);
            LateModelBinder.bind(rowKey, "keySelectedActionType", model, compareValueList, compareValueListModel);
            // The checkbox shows when outputs exist, while the comparison list, its model and its
            // caption need outputs plus keyConditionalExecution true. For example, outputs present
            // with the flag false leave the checkbox visible and the list hidden.
            PropertyChangeListener compareVisibilityListener = e -> {
                boolean hasOutputParameters = hasOutputParameters(model, context.getExternalAccessManager().getNodeResolver());
                conditionalActionField.setVisible(hasOutputParameters);
                boolean checkConditions = hasOutputParameters && ((Bool) model.get("keyConditionalExecution")).booleanValue();
                compareValueListModel.setActive(checkConditions);
                compareValueList.setVisible(checkConditions);
                rowCaptionConditionValues.setVisible(checkConditions);
            };
            // Visibility is re-evaluated on changes to the task reference, the comparison values
            // or the conditional flag.
            LateModelBinder.installChangeListener(rowKey, "keySelectedActionType", model, timing.getReferencePropertyKey(),
                    compareVisibilityListener);
            LateModelBinder.installChangeListener(rowKey, "keySelectedActionType", model,
                    "keyConditionValueList", compareVisibilityListener);
            LateModelBinder.installChangeListener(rowKey, "keySelectedActionType", model, "keyConditionalExecution",
                    compareVisibilityListener);
            // Same rule as the listener above, combined with the stage flag.
            IDERowPanel.RowVisibilityCallback rowCompareEnabledCallback = stage -> stage && hasOutputParameters(model, context.getExternalAccessManager().getNodeResolver()) &&
                    ((Bool) model.get("keyConditionalExecution")).booleanValue();
            rowPanel.addRow(rowKey, rowCompareEnabledCallback, rowCaptionConditionValues, new DefaultMainComponent(compareValueList), FormAlignment.WEST);
        }
    }

    @Override
    public void setRowKey(Object rowKey) {
        this.rowKey = rowKey;
    }
    
    /**
     * True only when a TaskNode is referenced and its parameter handler, resolved with
     * nodeResolver, reports a non-empty input list; a null reference gives false.
     */
    private boolean hasInputParameters(IDEDPSectionModel model, @NotNull NodeResolver nodeResolver) {
        TaskNode referencedTask = (TaskNode) model.get(timing.getReferencePropertyKey());
        return referencedTask != null && !referencedTask.getTaskParameterHandler(nodeResolver).getInputParameterList().isEmpty();
    }
    
    /**
     * Output counterpart of hasInputParameters: false for a null reference or an empty output
     * list.
     */
    private boolean hasOutputParameters(IDEDPSectionModel model, @NotNull NodeResolver nodeResolver) {
        TaskNode referencedTask = (TaskNode) model.get(timing.getReferencePropertyKey());
        return referencedTask != null && !referencedTask.getTaskParameterHandler(nodeResolver).getOutputParameterList().isEmpty();
    }
}
