/*
 * Builds a detail-panel tab, entirely in its constructor, that binds form widgets to keys of the
 * section model. The rows are, in order: timing rows for scene init and close, a check box that
 * turns edit mode on, four optional task references, a mandatory boolean field reference and two
 * more check boxes. Every label and widget after the edit-mode check box goes into one shared
 * list. A listener on the edit-mode key shows or hides that list whenever the key changes.
 * activate and deactivate do nothing because all bindings are made once here.
 */
package com.calnolio.common.ide.sections.visuals.tabs;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.tasks.TaskNode;
import com.calnolio.common.ide.nodes.ui.elements.IDESceneNode;
import com.calnolio.common.ide.nodes.ui.utils.TaskTiming;
import com.calnolio.common.ide.nodes.variables.IDEFieldNode;
import com.calnolio.common.ide.sections.AbstractIDEDetailPanelTab;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.IDEDetailPanelTab;
import com.calnolio.common.ide.sections.NodeReferencePanel;
import com.calnolio.common.ide.sections.rows.IDERowInnerFormPanel;
import com.calnolio.common.ide.sections.ui.actionrows.OptionalTaskRowBuilder;
import com.calnolio.common.ide.text.IDEMessages;
import com.calnolio.lisa.panelwidgets.PanelDataField;
import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.field.datafield.renderinghints.BoolCheckBoxRenderingHint;
import com.calnolio.lisa.widgets.layout.FormAlignment;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;
import ln.base_data.other.UserDefinedDataType;

import org.jetbrains.annotations.NotNull;

/**
 * IDE tab that offers to configure a scene's visual edit mode
 */
public class SceneVisualEditModeConfigurationTab extends AbstractIDEDetailPanelTab {
    /**
     * The constructor reference acts as the factory that creates this tab from a context and a
     * section model.
     */
    public static final IDEDetailPanelTab.TabMetaInfo TAB_META_INFO = SceneVisualEditModeConfigurationTab::new;

    public SceneVisualEditModeConfigurationTab(IDEContext context, IDEDPSectionModel sectionModel) {
        super(context, sectionModel, UIText.DE("Konfiguration"), true);
        // The init-scene and close-scene timings each get an optional task row, and both rows go
        // into one inner form panel built by createTimingButtonsRow.
        addRowWithLabel(LNLabel.createCaption(UIText.DE("Ein- und Ausblenden:")),
                createTimingButtonsRow(context, sectionModel, TaskTiming.INIT_SCENE, TaskTiming.CLOSE_SCENE),
                FormAlignment.WEST);
        // The Bool type is wrapped as a user-defined data type so the field can show as a check
        // box whose text is set by the rendering hint below.
        PanelDataField hasEditModeField = new PanelDataField(context, UserDefinedDataType.valueOf((DataType) Bool.TYPE));
        BoolCheckBoxRenderingHint.setLabelText(hasEditModeField, UIText.DE("Bearbeitungsfunktionen aktivieren"));
        // This key must match the one read in updateEditModeVisibility and the one the listener at
        // the end of the constructor is registered for.
        hasEditModeField.setModelAndKey(sectionModel, "sceneVisualPropertyHasEditMode");
        // The check box is not added to editModeComponents, so it stays visible while the rows it
        // controls are hidden and edit mode can be switched on again.
        addSpannedRow(hasEditModeField, FormAlignment.WEST);
        // Collects every component to show only when edit mode is on. The calls below fill it, and
        // the visibility listener reads it, so a new edit-mode row must add both its label and its
        // widget here.
        List<JComponent> editModeComponents = new ArrayList<>();
        // The four task rows differ only in caption and model key; each one adds its label and its
        // reference panel to editModeComponents.
        addTaskReferenceRow(context, sectionModel, editModeComponents, UIText.DE("Bearbeiten:"),
                "sceneVisualPropertyEnterEditModeTaskReference");
        addTaskReferenceRow(context, sectionModel, editModeComponents, UIText.DE("Validieren:"),
                "sceneVisualPropertyValidateTaskReference");
        addTaskReferenceRow(context, sectionModel, editModeComponents, UIText.DE("Speichern:"),
                "sceneVisualPropertyCommitTaskReference");
        addTaskReferenceRow(context, sectionModel, editModeComponents, UIText.DE("Abbrechen:"),
                "sceneVisualPropertyAbortTaskReference");
        // Unlike the task rows, this reference is mandatory and accepts only field nodes that
        // IDESceneNode.isBoolField approves with the current node resolver.
        NodeReferencePanel dataChangedNodeReferencePanel = new NodeReferencePanel.Builder(
                NodeReferencePanel.NodeReferencePanelMode.MANDATORY, NodeClassType.FIELD)
                .modelAndKey(sectionModel, "sceneVisualPropertyDataChangedNodeReference")
                .hintMessage(IDEMessages.textFieldWithDataType(context.getFormatter(), Bool.TYPE))
                .nodeClasses(IDEFieldNode.class)
                .nodeConstraint(node -> IDESceneNode.isBoolField((IDEFieldNode) node, context.getExternalAccessManager().getNodeResolver()))
                .build(context);
        LNLabel dataChangedNodeLabel = LNLabel.createCaption(UIText.DE("Daten wurden geändert:"));
        // The label and panel are added to the list by hand, because addRowWithLabel does not
        // record them for the visibility toggle.
        editModeComponents.add(dataChangedNodeLabel);
        editModeComponents.add(dataChangedNodeReferencePanel);
        addRowWithLabel(dataChangedNodeLabel, dataChangedNodeReferencePanel);
        PanelDataField enterEditOnShowField = new PanelDataField(context, UserDefinedDataType.valueOf((DataType) Bool.TYPE));
        BoolCheckBoxRenderingHint.setLabelText(enterEditOnShowField, UIText.DE("Beim Einblenden der Szene Bearbeitungsmodus betreten"));
        enterEditOnShowField.setModelAndKey(sectionModel, "sceneVisualPropertyEnterEditOnShow");
        editModeComponents.add(enterEditOnShowField);
        addSpannedRow(enterEditOnShowField, FormAlignment.WEST);
        PanelDataField backOnCommitOrAbortField = new PanelDataField(context, UserDefinedDataType.valueOf((DataType) Bool.TYPE));
        BoolCheckBoxRenderingHint.setLabelText(backOnCommitOrAbortField, UIText.DE("Nach erfolgreichem Speichern oder Abbrechen zurück im Verlauf"));
        backOnCommitOrAbortField.setModelAndKey(sectionModel, "sceneVisualPropertyNavigateBackOnCommitOrAbort");
        editModeComponents.add(backOnCommitOrAbortField);
        addSpannedRow(backOnCommitOrAbortField, FormAlignment.WEST);
        // add a listener to the edit mode toggle that shows or hides the associated components
        sectionModel.registerAndExecutePropertyChangeListener("sceneVisualPropertyHasEditMode", e -> updateEditModeVisibility(sectionModel, editModeComponents));
    }

    @Override
    public void activate() {
        // nothing to do here
    }

    @Override
    public void deactivate() {
        // nothing to do here
    }

    /**
     * Adds a row for selecting a task reference
     */
    private void addTaskReferenceRow(IDEContext context, PanelModel panelModel, List<JComponent> outputList, @NotNull Data labelCaption, String modelKey) {
        // Both the label and the panel go into outputList so that hiding edit mode hides the whole
        // row, not just the panel.
        LNLabel keyLabel = LNLabel.createCaption(labelCaption);
        outputList.add(keyLabel);
        // These rows are optional and accept only task nodes that
        // IDESceneNode.hasBoolOutputParameter approves; the hint tells the user that a boolean
        // return type is expected.
        NodeReferencePanel taskRefPanel = new NodeReferencePanel.Builder(NodeReferencePanel.NodeReferencePanelMode.OPTIONAL, NodeClassType.TASK)
                .modelAndKey(panelModel, modelKey)
                .nodeClasses(TaskNode.class)
                .nodeConstraint(node -> IDESceneNode.hasBoolOutputParameter((TaskNode) node, context.getExternalAccessManager().getNodeResolver()))
                .hintMessage(IDEMessages.textTaskReturnDataType(context.getFormatter(), Bool.TYPE))
                .build(context);
        outputList.add(taskRefPanel);
        addRowWithLabel(keyLabel, taskRefPanel);
    }

    private void updateEditModeVisibility(PanelModel panelModel, List<JComponent> editModeComponents) {
        // The value under the edit-mode key must be a Bool. Any other type fails the cast, and a
        // null value fails at isTrue.
        boolean hasEditMode = ((Bool) panelModel.getValue("sceneVisualPropertyHasEditMode")).isTrue();
        // All collected components get the same visibility. For example, a false value hides all
        // eleven components added in the constructor: four labels and four panels from the task
        // rows, the data-changed label and panel, and the two trailing check boxes.
        for (JComponent comp : editModeComponents) {
            comp.setVisible(hasEditMode);
        }
    }

    // row builders

    private InnerFormPanel createTimingButtonsRow(IDEContext context, IDEDPSectionModel sectionModel,
                                                  TaskTiming... timings) {
        // All timing rows share one form panel, so they appear together in the single labelled
        // row.
        IDERowInnerFormPanel formPanel = new IDERowInnerFormPanel();
        for (TaskTiming timing : timings) {
            // One builder per timing adds its row to formPanel in argument order; the two timings
            // passed in give two rows.
            OptionalTaskRowBuilder builder = new OptionalTaskRowBuilder(timing, null);
            builder.create(formPanel, context, sectionModel);
        }
        return formPanel;
    }
}
