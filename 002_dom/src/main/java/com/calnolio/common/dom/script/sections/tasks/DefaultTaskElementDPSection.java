/*
 * Builds the detail panel shared by script tasks: an "aktiviert" checkbox next to the type label,
 * an error-handling choice, optional input and output parameter editors, and a
 * conditional-execution block. The widgets are bound to keys of the section model, and everything
 * beyond creating the activated checkbox happens only when the GUI mode is a detail-panel section.
 * Property-change listeners keep the activated checkbox's usability, the parameter rows'
 * visibility and the condition panel in step with the model and the toggles. kill deactivates the
 * condition's tree selection field, which exists only in that mode.
 */
package com.calnolio.common.dom.script.sections.tasks;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.detailpanel.DOMTreeSelectionField;
import com.calnolio.common.dom.base.detailpanel.DefaultDOMDPSection;
import com.calnolio.common.dom.dashboard.elements.AbstractUIRootNode;
import com.calnolio.common.dom.script.elements.properties.BooleanElementValidator;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.panelwidgets.PanelCheckBox;
import com.calnolio.lisa.panelwidgets.PanelCheckBoxModel;
import com.calnolio.lisa.panelwidgets.PanelComboBoxModel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.button.LNCheckBox;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.listeditor.ListEditor;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.source.api.ErrorHandling;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DefaultTaskElementDPSection extends DefaultDOMDPSection {

    /**
     * Chooses which parameter editors appear: NONE adds no parameter rows, INPUT adds the toggle
     * and the input list, and INPUT_AND_OUTPUT adds the output list as well.
     */
    public enum TaskParameterUsage {
        NONE,
        INPUT,
        INPUT_AND_OUTPUT
    }

    private final PanelCheckBox activatedCheckBox;

    public DefaultTaskElementDPSection(DOMUIContext uiContext, DOMDPSectionModel dpSectionModel, @Nullable HelpID helpID,
            DOMGUIController.Mode guiMode, DOMGUIController.Options... options) {
        // Delegates with TaskParameterUsage.NONE, so sections built through this constructor show
        // no parameter rows.
        this(uiContext, dpSectionModel, helpID, guiMode, TaskParameterUsage.NONE, options);
    }

    public DefaultTaskElementDPSection(DOMUIContext domuiContext, DOMDPSectionModel dpSectionModel, @Nullable HelpID helpID,
            DOMGUIController.Mode guiMode, @NotNull TaskParameterUsage parameterUsage, DOMGUIController.Options... options) {
        super(domuiContext, dpSectionModel, helpID, guiMode, options);
        activatedCheckBox = new PanelCheckBox(UIText.DE("aktiviert"));

        if (guiMode.isDPSection()) {
            activatedCheckBox.setModelAndKey(dpSectionModel, "activated");

            // The checkbox is usable only while "isAncestorActivated" holds. This call covers only
            // the state at construction, so the listener below repeats it on every change of that
            // key.
            activatedCheckBox.setUsable((Boolean) dpSectionModel.get("isAncestorActivated"));
            dpSectionModel.getPropertyChangeFacade().addPropertyChangeListener("isAncestorActivated",
                    new PropertyChangeListener() {
                        @Override
                        public void propertyChange(PropertyChangeEvent evt) {
                            activatedCheckBox.setUsable((Boolean) dpSectionModel.get("isAncestorActivated"));
                        }
                    });

            addComponentNextToTypeLabel(activatedCheckBox, FormAlignment.EAST);

            // Rows are added in the order error handling, parameters, conditional execution, and
            // appear in the general panel in that order.
            addErrorHandlingRow(dpSectionModel);

            addParameterRows(domuiContext, dpSectionModel, parameterUsage);

            addConditionalExecutionRows(dpSectionModel, domuiContext);
        }
    }

    @Override
    public void kill() {
        super.kill();

        // executionElementField is created only in addConditionalExecutionRows, which runs only in
        // detail-panel section mode. In other modes it stays null, so the same mode test guards
        // this call.
        if (getMode().isDPSection()) {
            executionElementField.deactivate();
        }
    }

    private void addErrorHandlingRow(DOMDPSectionModel dpSectionModel) {
        PanelComboBoxModel errorHandlingModel = new PanelComboBoxModel(dpSectionModel, "errorHandling");
        // Offers every ErrorHandling constant as a choice.
        errorHandlingModel.setItemList(ErrorHandling.values());
        ListSelectionField errorHandlingSelectionField = new ListSelectionField();
        errorHandlingSelectionField.setModel(errorHandlingModel);
        errorHandlingSelectionField.activate();
        addGeneralPanelRow(LNLabel.createCaption(UIText.DE("Fehlerbehandlung:")), FormAlignment.LABEL_WEST,
                errorHandlingSelectionField, FormAlignment.WEST);
    }

    private void addParameterRows(DOMUIContext domuiContext, DOMDPSectionModel dpSectionModel,
            TaskParameterUsage parameterUsage) {
        if (parameterUsage == TaskParameterUsage.NONE) {
            return;
        }
        // The toggle starts checked when either list already holds entries. Both keys are read
        // even for INPUT usage, so the model must return a List for "outputParameterList" too, and
        // a null there fails here. Example: an empty input list and a one-entry output list give a
        // checked toggle, with the rows shown.
        boolean activateParameters = !((List) dpSectionModel.get("inputParameterList")).isEmpty()
                || !((List) dpSectionModel.get("outputParameterList")).isEmpty();
        LNCheckBox activateParameterCheckBox = new LNCheckBox(UIText.DE("Aufgabe parametrisieren"));
        activateParameterCheckBox.setSelected(activateParameters);
        addGeneralPanelRow(0, activateParameterCheckBox, FormAlignment.WEST);

        addParameterEditor(domuiContext, dpSectionModel, activateParameterCheckBox, activateParameters, UIText.DE("Eingabe:"),
                "inputParameterList");
        if (parameterUsage == TaskParameterUsage.INPUT_AND_OUTPUT) {
            addParameterEditor(domuiContext, dpSectionModel, activateParameterCheckBox, activateParameters, UIText.DE("Ausgabe:"),
                    "outputParameterList");
        }
    }

    private void addParameterEditor(DOMUIContext domuiContext, DOMDPSectionModel dpSectionModel,
            final LNCheckBox activateParameterCheckBox, boolean activateParameters, @NotNull Data label, final String key) {
        final LNLabel inputLabel = LNLabel.createCaption(label);
        final ListEditor inputListEditor = new ListEditor();
        inputListEditor.setModel(new TaskParameterListEditorModel(domuiContext, dpSectionModel, key));
        addGeneralPanelRow(inputLabel, FormAlignment.LABEL_WEST, inputListEditor, FormAlignment.HORIZONTAL_FILL);

        // Initial visibility follows the toggle's starting state; the listener below handles later
        // clicks.
        setParameterRowVisible(inputLabel, inputListEditor, activateParameters);

        // Each parameter editor registers its own listener on the shared toggle, so one click
        // shows or hides both rows and, on uncheck, clears both lists.
        activateParameterCheckBox.getPropertyChangeFacade().addPropertyChangeListener("property/selected",
                new PropertyChangeListener() {
                    @Override
                    public void propertyChange(PropertyChangeEvent evt) {
                        setParameterRowVisible(inputLabel, inputListEditor, activateParameterCheckBox.isSelected());
                        if (!activateParameterCheckBox.isSelected()) {
                            ((List) dpSectionModel.get(key)).clear();
                            dpSectionModel.firePropertyChange(key);
                        }
                    }
                });
    }

    private static void setParameterRowVisible(LNLabel label, ListEditor listEditor, boolean visible) {
        label.setVisible(visible);
        listEditor.setVisible(visible);
    }

    /**
     * Instance initializers run after the superclass constructor and before the constructor body,
     * wherever they appear in the class, so this checkbox already exists when
     * addConditionalExecutionRows binds it.
     */
    private final PanelCheckBox conditionalCheckBox = new PanelCheckBox(UIText.DE("Bedingte Ausführung"));
    private InnerFormPanel conditionalPanel;
    private DOMTreeSelectionField executionElementField;

    private void addConditionalExecutionRows(DOMDPSectionModel dpSectionModel, DOMUIContext domuiContext) {
        PanelCheckBoxModel conditionModel = new PanelCheckBoxModel(dpSectionModel, "hasConditionalExecution", true, false);
        conditionalCheckBox.setModel(conditionModel);

        // Re-evaluates the panel's visibility whenever "hasConditionalExecution" changes in the
        // model.
        dpSectionModel.getPropertyChangeFacade().addPropertyChangeListener("hasConditionalExecution",
                new PropertyChangeListener() {
                    @Override
                    public void propertyChange(PropertyChangeEvent evt) {
                        updateConditionalVisibility();
                    }
                });

        PanelComboBoxModel executeOnTrueModel = new PanelComboBoxModel(dpSectionModel, "executeOnTrue");
        // Offers exactly the two values true and false for "executeOnTrue".
        executeOnTrueModel.setItemList(new Boolean[] { true, false });
        ListSelectionField executeOnTrueSelectionField = new ListSelectionField(executeOnTrueModel);
        executeOnTrueSelectionField.activate();

        AbstractUIRootNode domRoot = (AbstractUIRootNode) domuiContext.getCurrentDOMSection().getCurrentDOMRoot();
        // The variable is picked from the current UI root's variable folders and checked by
        // BooleanElementValidator. The root must be an AbstractUIRootNode, or the cast above
        // fails.
        executionElementField = new DOMTreeSelectionField(dpSectionModel, "booleanElementForExecution",
                new BooleanElementValidator(), domRoot.getVariableRootFolderElements());

        // conditionalPanel holds the variable row and the "Ausführen, wenn" row and is the part
        // that gets hidden. executionPanel places the checkbox to its left, so the checkbox stays
        // visible.
        conditionalPanel = new InnerFormPanel();
        FormLayout conditionalPanelLayout = FormLayout.createEmbeddedDefault(conditionalPanel);

        InnerFormPanel executionPanel = new InnerFormPanel();
        FormLayout executionLayout = FormLayout.createEmbeddedDefault(executionPanel);

        conditionalPanelLayout.add(0, 0, LNLabel.createCaption(UIText.DE("Variable:")));
        conditionalPanelLayout.add(1, 0, executionElementField);
        conditionalPanelLayout.add(0, 1, LNLabel.createCaption(UIText.DE("Ausführen, wenn:")));
        conditionalPanelLayout.add(1, 1, executeOnTrueSelectionField);

        executionLayout.add(0, 0, conditionalCheckBox, FormLayout.LABEL_WEST);
        executionLayout.add(1, 0, conditionalPanel);
        
        // The whole block occupies one general-panel row that fills the width.
        addGeneralPanelRow(executionPanel, FormAlignment.HORIZONTAL_FILL);

        // Sets the starting visibility, because the listener reacts only to later changes.
        updateConditionalVisibility();
    }

    private void updateConditionalVisibility() {
        // Only the nested panel is hidden, never the checkbox that toggles it.
        conditionalPanel.setVisible(conditionalCheckBox.isSelected());
    }

}
