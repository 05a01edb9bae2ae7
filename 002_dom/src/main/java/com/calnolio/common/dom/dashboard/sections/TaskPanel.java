/*
 * Form panel for picking a task and editing its input parameter values in a section model, under
 * the keys passed in. Only a Script root node gets a task tree field, read from the script's task
 * root, plus a parameter list editor. Otherwise handleLayout adds nothing. The constructor does
 * not lay out components; handleLayout does. The panel registers no model listener, so updatePanel
 * refreshes the link, the editor model and the input row after the task value changes. The static
 * handleParameterChanges trims and converts a parameter value map to match a task's input
 * parameters.
 */
package com.calnolio.common.dom.dashboard.sections;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMTreeTableModel;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.section.DOMNavigationPoint;
import com.calnolio.common.dom.base.section.DefaultDomNodeTreeCellRenderer;
import com.calnolio.common.dom.dashboard.elements.AbstractUIRootNode;
import com.calnolio.common.dom.script.elements.Script;
import com.calnolio.common.dom.script.elements.tasks.TaskableElement;
import com.calnolio.common.dom.script.elements.tasks.parameter.TaskParameter;
import com.calnolio.common.dom.script.sections.tasks.TaskParameterSelectionListEditorModel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNHyperlink;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.combobox.DefaultPopupSizeController;
import com.calnolio.lisa.widgets.combobox.TreeSelectionField;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.listeditor.EmptyListEditorModel;
import com.calnolio.lisa.widgets.listeditor.ListEditor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

public class TaskPanel extends InnerFormPanel
{
    /**
     * Null when the root node is not a Script. deactivateTaskSelectionField and handleLayout check
     * for that.
     */
    private TreeSelectionField taskSelectionField;
    /**
     * Add, remove, move and print are switched off only on the Script path. Otherwise the editor
     * is never placed by handleLayout.
     */
    private final ListEditor parameterEditor = new ListEditor();
    private final LNHyperlink gotoTaskLink = new LNHyperlink(UIText.DE("Gehe zu Aufgabe"));
    private final LNLabel inputLabel = LNLabel.createCaption(UIText.DE("Eingabe:"));
    private final DOMDPSectionModel sectionModel;
    private final DOMUIContext context;
    /**
     * Model key holding the selected TaskableElement, or null when none is chosen.
     */
    private final String taskKey;
    /**
     * Model key that the parameter editor model uses for the parameter values.
     */
    private final String valueKey;

    public TaskPanel(final DOMDPSectionModel dpSectionModel, final DOMUIContext context, AbstractUIRootNode rootNode,
                     String taskKey, String valueKey)
    {
        this.sectionModel = dpSectionModel;
        this.context = context;
        this.taskKey = taskKey;
        this.valueKey = valueKey;

        //task selection field
        if (rootNode instanceof Script)
        {
            DOMTreeTableModel tableModel = new DOMTreeTableModel(((Script) rootNode).getTaskRoot());
            final TaskElementSelectionFieldModel taskSelectionFieldModel = new TaskElementSelectionFieldModel(tableModel);
            // Selection is delegated to the section model under taskKey, so choosing a task in the
            // field stores it there.
            taskSelectionFieldModel.setObjectSelectionDelegate(sectionModel, taskKey);
            taskSelectionField = new TreeSelectionField(taskSelectionFieldModel);
            taskSelectionField.setPopupSizeController(new DefaultPopupSizeController());
            taskSelectionField.setRenderer(new DefaultDomNodeTreeCellRenderer());
            taskSelectionField.activate();

            //configure ListEditor
            parameterEditor.setAddAndRemoveAvailable(false);
            parameterEditor.setMoveAvailable(false);
            parameterEditor.setPrintAvailable(false);
            updateParameterEditor();
        }
        // Runs for both root types. With no selected task, the input label and editor start
        // hidden.
        updateInputVisibility();
        //hyperlink visible only if something is selected
        gotoTaskLink.setVisible(sectionModel.get(taskKey) != null);

        gotoTaskLink.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // The link is visible only when taskKey holds a value, so a click normally finds a
                // selection.
                AbstractDOMNode selected = (AbstractDOMNode) dpSectionModel.get(taskKey);
                context.navigateTo(new DOMNavigationPoint(selected.getElementID(), context, false));
            }
        });
    }

    public void deactivateTaskSelectionField()
    {
        if (taskSelectionField != null)
        {
            taskSelectionField.deactivate();
        }
    }

    public void handleLayout()
    {
        FormLayout layout = FormLayout.createEmbeddedDefault(this);
        // Without a task field, nothing is added and the panel stays empty.
        if (taskSelectionField != null)
        {
            LNLabel taskLabel = LNLabel.createCaption(UIText.DE("Aufgabe:"));
            layout.add(0, 0, taskLabel, FormAlignment.LABEL_WEST);
            layout.add(1, 0, taskSelectionField);
            layout.add(2, 0, gotoTaskLink);

            layout.add(0, 1, inputLabel, FormAlignment.LABEL_WEST);
            // The parameter editor spans columns 1 and 2, under the field and the link of row 0.
            layout.add(1, 1, 2, 1, parameterEditor);
        }
    }

    public void updatePanel()
    {
        updateTaskHyperlinkVisibility();
        updateParameterEditor();
        //adjust visibility
        updateInputVisibility();
    }

    public void updateTaskHyperlinkVisibility()
    {
        gotoTaskLink.setVisible(sectionModel.get(taskKey) != null);
    }

    /**
     * Removes entries that are not input parameters of the given element and converts the remaining
     * values to the data types of their parameters.
     *
     * @param element the task element whose input parameters are used
     * @param inputParameterMap parameter values by parameter name
     */
    public static void handleParameterChanges(TaskableElement element, Map<String, Data> inputParameterMap)
    {
        List<TaskParameter> parameter = element.getTaskParameterHandler().getInputParameter();
        // A copy of the map's keys. The loops below remove entries from the map while working
        // through this copy, which would fail with a standard map if its own key view were
        // iterated instead. Keys left in the copy after the first loop are not input parameters.
        Set<String> keys = new HashSet<>(inputParameterMap.keySet());
        for (TaskParameter procParam : parameter)
        {
            if (keys.contains(procParam.getName()))
            {
                // Matched names are taken out of the copy, so the second loop keeps them in the
                // map.
                keys.remove(procParam.getName());
                if (procParam.getDataTypeBuilder() == null)
                {
                    //removes invalid parameter
                    inputParameterMap.remove(procParam.getName());
                    continue;
                }
                //convert value to the parameter's data type
                inputParameterMap.put(procParam.getName(), procParam.getDataTypeBuilder().getDataType().accept(inputParameterMap.get(procParam.getName())));
            }
        }
        // Example: map {a, b, c} with input parameters a (with type builder) and b (without). Then
        // a is converted, b is removed in the first loop, and c, left in keys, is removed here,
        // leaving only a.
        for (String key : keys)
        {
            inputParameterMap.remove(key);
        }
    }

    private void updateInputVisibility()
    {
        TaskableElement newCommandElement = (TaskableElement) sectionModel.get(taskKey);
        // The input row shows only when a task is selected and has at least one input parameter.
        boolean parameterAvailable = newCommandElement != null && !newCommandElement.getTaskParameterHandler().getInputParameter().isEmpty();
        inputLabel.setVisible(parameterAvailable);
        parameterEditor.setVisible(parameterAvailable);
    }

    private void updateParameterEditor()
    {
        TaskableElement newCommandElement = (TaskableElement) sectionModel.get(taskKey);
        // Same condition as updateInputVisibility, so a visible editor always has a parameter
        // model and a hidden one has an empty model.
        if (newCommandElement != null && !newCommandElement.getTaskParameterHandler().getInputParameter().isEmpty())
        {
            parameterEditor.setModel(new TaskParameterSelectionListEditorModel(newCommandElement, context, sectionModel, valueKey));
        }
        else
        {
            parameterEditor.setModel(new EmptyListEditorModel());
        }
    }
}
