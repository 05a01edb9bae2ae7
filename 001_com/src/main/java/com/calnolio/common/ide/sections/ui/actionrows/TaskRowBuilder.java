/*
 * Builds two rows under ActionRowKey.TASK: a reference panel for choosing a task node and, below
 * it, a list editor for the values of that task's input parameters. Both are attached to the model
 * later through LateModelBinder with the "keySelectedActionType" binding key. A change listener on
 * the task reference property re-checks whether the selected task has input parameters and shows
 * or hides the label and editor while activating or deactivating the editor model accordingly. The
 * second row's visibility callback uses the same check combined with the action type being
 * selected.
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
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.listeditor.ListEditor;

import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;

/**
 * RowBuilder that creates the UI for the configuration of the task.
 */
public class TaskRowBuilder implements RowBuilder {
    
	@Override
    public void create(IDERowPanel panel, IDEContext context, final IDEDPSectionModel model) {
		// create action row
		LNLabel callTitleLabel = LNLabel.createCaption(UIText.DE("Aufgabe:"));
        NodeReferencePanel taskRef = NodeReferencePanel.createPanel(context, null, null, NodeClassType.TASK);
        // The task panel is bound later to the MAIN timing's reference property.
        LateModelBinder.bind(ActionRowKey.TASK, "keySelectedActionType", taskRef, model, 
        		TaskTiming.MAIN.getReferencePropertyKey(), NodeReferencePanel::setModelAndKey);
        panel.addRow(ActionRowKey.TASK, callTitleLabel, new DefaultMainComponent(taskRef), FormAlignment.WEST);
        
        // create task parameter configuration rows
        LNLabel parameterLabel = LNLabel.createCaption(UIText.DE("Eingabe:"));
		// Rows come from the MAIN parameter-list property, the task is read from the MAIN
		// reference property, and only input parameters are offered.
		TaskParameterValueListEditorModel parameterValueListEditorModel = new TaskParameterValueListEditorModel(
				context, model, 
				TaskTiming.MAIN.getParameterListPropertyKey(), TaskTiming.MAIN.getReferencePropertyKey(), 
				TaskParameterHandler::getInputParameterList);
        ListEditor parameterValueListEditor = new ListEditor();
        // The rows are fixed by the task's parameters, so moving, adding and removing are turned
        // off, matching the model's refusal to create rows.
        parameterValueListEditor.setMoveAvailable(false);
        parameterValueListEditor.setAddAndRemoveAvailable(false);
        LateModelBinder.bind(ActionRowKey.TASK, "keySelectedActionType", model, parameterValueListEditor, parameterValueListEditorModel);
        // Installed through the late binder on the reference property, so it reacts whenever
        // another task is chosen.
        LateModelBinder.installChangeListener(ActionRowKey.TASK, "keySelectedActionType", model, TaskTiming.MAIN.getReferencePropertyKey(), event -> {
	        // visibility of row depends on selected (input) parameters of the selected task
    		boolean paramVisibility = hasInputParameters(model, context.getExternalAccessManager().getNodeResolver());
    		parameterValueListEditorModel.setActive(paramVisibility);
    		parameterLabel.setVisible(paramVisibility);
    		parameterValueListEditor.setVisible(paramVisibility);
        });
		// The parameter row is shown only when this action type is selected and the task has at
		// least one input parameter.
		IDERowPanel.RowVisibilityCallback rowVisibilityCallback = isSelectedActionType -> isSelectedActionType && hasInputParameters(model, context.getExternalAccessManager().getNodeResolver());
	    panel.addRow(ActionRowKey.TASK, rowVisibilityCallback, parameterLabel, new DefaultMainComponent(parameterValueListEditor),	    		
	    		FormAlignment.WEST);
	}
	
	/**
	 * @param model the section model
	 * @param nodeResolver needed to get the selected {@link TaskNode} from the model
	 * @return {@code true} when the currently selected {@link TaskNode} has input parameters
	 */
	private boolean hasInputParameters(IDEDPSectionModel model, @NotNull NodeResolver nodeResolver) {
		// Reads the task straight from the model; no task selected gives false, and a task with
		// zero input parameters also gives false.
		TaskNode selectedTaskNode = (TaskNode) model.get(TaskTiming.MAIN.getReferencePropertyKey());
		return selectedTaskNode != null && ! selectedTaskNode.getTaskParameterHandler(nodeResolver).getInputParameterList().isEmpty();
	}
}
