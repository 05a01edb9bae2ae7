/*
 * Adds the task parameter rows. An "Aufgabe parametrisieren" checkbox on
 * "keyParameterizedProperty" comes first, then an input parameter list editor. A one-row output
 * list follows only when the task's usage is INPUT_AND_OUTPUT. Each list and its caption start
 * visible or hidden from the current checkbox value. A listener per list then follows later
 * changes of that value.
 */
package com.calnolio.common.ide.sections.tasks.advancedconfiguration;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.tasks.TaskNode;
import com.calnolio.common.ide.nodes.tasks.parameter.TaskParameterUsage;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.rows.IDERowPanel;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.components.DefaultActivatableComponent;
import com.calnolio.common.ide.sections.rows.components.DefaultMainComponent;
import com.calnolio.common.ide.sections.tasks.TaskParameterListEditorModel;
import com.calnolio.lisa.panelwidgets.PanelDataField;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.field.datafield.renderinghints.BoolCheckBoxRenderingHint;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.listeditor.ListEditor;

import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;
import ln.base_data.other.UserDefinedDataType;

public class TaskParameterRowBuilder implements RowBuilder {

    /**
     * Replaced on each addParameterRow call, so it holds the model of the parameter row added
     * last.
     */
    private TaskParameterListEditorModel listEditorModel;
    /**
     * Row limit passed for the output parameter list.
     */
    public static final int MAX_ROWS = 1;

    @Override
    public void create(IDERowPanel panel, IDEContext context, IDEDPSectionModel model) {

        TaskNode taskNode = (TaskNode) model.getCurrentNode();
        // Usage is resolved from the current node, cast to TaskNode, through the context's node
        // resolver. The same check in AdvancedTaskConfigurationTab decides whether this builder
        // runs at all.
        TaskParameterUsage usage = taskNode.getTaskParameterUsage(context.getExternalAccessManager().getNodeResolver());

        PanelDataField field = new PanelDataField(context, UserDefinedDataType.valueOf(Bool.TYPE));

        BoolCheckBoxRenderingHint.setLabelText(field, UIText.DE("Aufgabe parametrisieren"));
        field.setModelAndKey(model, "keyParameterizedProperty");
        panel.addRow(null, new DefaultMainComponent(field), FormAlignment.WEST);

        // The input list gets Integer.MAX_VALUE as its row limit, so it is in practice unbounded.
        addParameterRow(panel, context, model, "inputParameterList", LNLabel
                .createCaption(UIText.DE("Eingabe:")),
                ((Bool) model.get("keyParameterizedProperty")).isTrue(), Integer.MAX_VALUE);
        // With INPUT_AND_OUTPUT both lists appear, in input then output order. Any other usage
        // shows only the input list.
        if (usage.equals(TaskParameterUsage.INPUT_AND_OUTPUT)) {
            addParameterRow(panel, context, model, "outputParameterList", LNLabel
                    .createCaption(UIText.DE("Ausgabe:")),
                    ((Bool) model.get("keyParameterizedProperty")).isTrue(),
                    MAX_ROWS);
        }
    }

    private void addParameterRow(IDERowPanel panel, IDEContext context, IDEDPSectionModel model, String listKey,
            LNLabel label, boolean visible, int maxRows) {
        ListEditor listEditor = new ListEditor();
        // Each list gets its own TaskParameterListEditorModel over the given list key and row
        // limit.
        listEditorModel = new TaskParameterListEditorModel(context, model, listKey, maxRows);
        listEditor.setModel(listEditorModel);
        // The starting visibility is set directly because the listener below reacts only to later
        // changes of the property.
        label.setVisible(visible);
        listEditor.setVisible(visible);

        model.getPropertyChangeFacade().addPropertyChangeListener("keyParameterizedProperty", event -> {
            label.setVisible(((Bool) event.getNewValue()).isTrue());
            listEditor.setVisible(((Bool) event.getNewValue()).isTrue());
        });

        // HORIZONTAL_FILL lets the editor stretch across the row. DefaultActivatableComponent ties
        // the editor to its model for tab activation.
        panel.addRow(label, new DefaultActivatableComponent(listEditor, listEditorModel),
                FormAlignment.HORIZONTAL_FILL);

    }

    /**
     * The shared instance placed in WITH_PARAMETER_ROW_BUILDER.
     */
    static final RowBuilder instance = new TaskParameterRowBuilder();
}
