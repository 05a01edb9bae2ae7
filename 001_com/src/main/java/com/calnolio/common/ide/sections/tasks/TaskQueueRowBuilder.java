/*
 * Builds the detail rows that let the user choose how a task queue orders its tasks. A pair of
 * radio buttons writes the "propertyManualOrder" Bool of the section model. A node list editor
 * over "propertyReferencedTasks" holds the chosen tasks. The editor and its caption are shown only
 * while that Bool is TRUE. A property listener keeps them in step, and one explicit call sets the
 * starting state.
 */
package com.calnolio.common.ide.sections.tasks;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.tasks.TaskGroupNode;
import com.calnolio.common.ide.nodes.tasks.TaskNode;
import com.calnolio.common.ide.nodes.util.NodeReferenceComplexProperty;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.rows.IDERowPanel;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.components.DefaultActivatableComponent;
import com.calnolio.common.ide.widgets.listeditormodel.NodeListEditorModel;
import com.calnolio.lisa.panelwidgets.PanelRadioButtonModel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.button.LNRadioButton;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.listeditor.ListEditor;

import javax.swing.ButtonGroup;

import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;

public class TaskQueueRowBuilder implements RowBuilder {

    /**
     * Holds the shared, locked column and node settings for the task list, so each call to create
     * only needs to bind a fresh model with build. The type parameters tie it to TaskNode entries
     * inside a TaskGroupNode, referenced through NodeReferenceComplexProperty.
     */
    private static final NodeListEditorModel.Builder<TaskGroupNode, TaskNode, NodeReferenceComplexProperty<TaskNode>> taskListBuilder
            = NodeListEditorModel.<TaskGroupNode, TaskNode, NodeReferenceComplexProperty<TaskNode>>builder()
                    .masterColumnTitle(UIText.DE("Aufgabe"))
                    .nodeClassType(NodeClassType.TASK)
                    .nodeClass(TaskNode.class)
                    .setPredicateConstructor(TaskGroupNode::createCirclePredicate)
                    .lock();

    @Override
    public void create(IDERowPanel panel, IDEContext context, IDEDPSectionModel model) {

        LNLabel executionOrderLabel = LNLabel.createCaption(UIText.DE("Ausführungsreihenfolge:"));
        LNRadioButton particularOrderButton = new LNRadioButton(UIText.DE("Reihenfolge der untergeordneten Elemente"));
        LNRadioButton manualOrderButton = new LNRadioButton(UIText.DE("Manuell angeben"));

        // The two radio buttons sit in a gap-free inner form at cells (0,0) and (0,1), so the
        // whole choice fills a single row of the panel.
        InnerFormPanel radiobuttonPanel = new InnerFormPanel();
        FormLayout layout = FormLayout.createNoGap(radiobuttonPanel);
        layout.add(0, 0, particularOrderButton);
        layout.add(0, 1, manualOrderButton);
        // Both button models are built over the same key with opposite Bool values. The
        // ButtonGroup below lets only one of them be selected at a time.
        manualOrderButton.setModel(new PanelRadioButtonModel(model, "propertyManualOrder", Bool.TRUE));
        particularOrderButton.
                setModel(new PanelRadioButtonModel(model, "propertyManualOrder", Bool.FALSE));
        ButtonGroup group = new ButtonGroup();
        group.add(manualOrderButton);
        group.add(particularOrderButton);

        panel.addRow(executionOrderLabel, () -> radiobuttonPanel, FormAlignment.WEST);

        LNLabel taskTableLabel = LNLabel.createCaption(UIText.DE("Aufgabentabelle:"));

        // A new list model is built for each create call from the shared builder, bound to this
        // context, this section model and the "propertyReferencedTasks" key.
        NodeListEditorModel taskListModel = taskListBuilder.build(context, model, "propertyReferencedTasks");

        ListEditor taskListEditor = new ListEditor(taskListModel);

        // The listener reacts only to later changes of "propertyManualOrder". The call that
        // follows applies the value already present, so the table starts hidden when that value is
        // FALSE.
        model.getPropertyChangeFacade().addPropertyChangeListener("propertyManualOrder", (e) -> {
            updateVisibility(taskTableLabel, taskListEditor, (Bool) e.getNewValue());
        });
        updateVisibility(taskTableLabel, taskListEditor, (Bool) model.get("propertyManualOrder"));

        // DefaultActivatableComponent pairs the editor with its list model, which lets the owning
        // panel activate and deactivate them together.
        panel.addRow(taskTableLabel, new DefaultActivatableComponent(taskListEditor, taskListModel),
                FormAlignment.WEST);
    }

    /**
     * The label and the editor always share one visibility. Each is shown exactly when the given
     * Bool reports isTrue.
     */
    private void updateVisibility(LNLabel label, ListEditor editor, Bool visible) {
        label.setVisible(visible.isTrue());
        editor.setVisible(visible.isTrue());
    }
}
