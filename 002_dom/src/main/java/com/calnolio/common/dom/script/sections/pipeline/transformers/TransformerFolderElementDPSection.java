/*
 * Detail section for a transformer folder, using an input-equals-output tab for input and output.
 * In detail-panel mode it adds a conditional-execution row: a check box bound to
 * "hasConditionalExecution", next to a condition panel. The condition panel holds a variable
 * picker for "booleanElementForExecution", limited by BooleanElementValidator to the current
 * root's variable folders, and a true/false combo bound to "executeOnTrue". The condition panel is
 * visible only while the check box is selected. A model listener keeps it in step, and one call at
 * the end of construction sets its first state.
 */
package com.calnolio.common.dom.script.sections.pipeline.transformers;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionTab;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.detailpanel.DOMTreeSelectionField;
import com.calnolio.common.dom.dashboard.elements.AbstractUIRootNode;
import com.calnolio.common.dom.script.elements.properties.BooleanElementValidator;
import com.calnolio.common.dom.script.sections.pipeline.InputEqualsOutputTab;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.panelwidgets.PanelCheckBox;
import com.calnolio.lisa.panelwidgets.PanelCheckBoxModel;
import com.calnolio.lisa.panelwidgets.PanelComboBoxModel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import static ln.base_data.i18n.UIText.DE;

public class TransformerFolderElementDPSection extends AbstractTransformerDPSection {

    /**
     * Stays null outside detail-panel mode. updateConditionVisibility is only reached from code
     * run in that mode.
     */
    private InnerFormPanel conditionPanel;

    private PanelCheckBox conditionalCheckBox = new PanelCheckBox(DE("Bedingte Ausführung"));

    public TransformerFolderElementDPSection(DOMUIContext uiContext, DOMDPSectionModel sm, DOMGUIController.Mode mode, DOMGUIController.Options... options)
    {
        super(uiContext, sm, HelpID.create("ScriptDesigner.TransformerFolder"), mode, options);

        if (mode.isDPSection()) {
            // Writes TRUE to the model when checked and FALSE when unchecked.
            PanelCheckBoxModel chkBoxModel = new PanelCheckBoxModel(sm, "hasConditionalExecution", Boolean.TRUE, Boolean.FALSE);
            conditionalCheckBox.setModel(chkBoxModel);

            // Follows model changes, so the panel also reacts when the value is set by something
            // other than the check box.
            sm.getPropertyChangeFacade().addPropertyChangeListener("hasConditionalExecution", new PropertyChangeListener() {
                @Override
                public void propertyChange(PropertyChangeEvent propertyChangeEvent) {
                    updateConditionVisibility();
                }
            });

            PanelComboBoxModel executeOnModel = new PanelComboBoxModel(sm, "executeOnTrue");
            // The combo items are the two Boolean values themselves, stored as they are under
            // "executeOnTrue".
            executeOnModel.setItemList(new Boolean[] {true, false});
            ListSelectionField executeOnSelection = new ListSelectionField(executeOnModel);
            executeOnSelection.activate();

            // The cast requires the current root to be an AbstractUIRootNode; any other root type
            // throws ClassCastException here.
            AbstractUIRootNode currentDOMRoot = (AbstractUIRootNode) uiContext.getCurrentDOMSection().getCurrentDOMRoot();
            DOMTreeSelectionField booleanSelection = new DOMTreeSelectionField(sm, "booleanElementForExecution", new BooleanElementValidator(), currentDOMRoot.getVariableRootFolderElements());

            conditionPanel = new InnerFormPanel();
            FormLayout l = FormLayout.createEmbeddedDefault(conditionPanel);
            l.add(0, 0, LNLabel.createCaption(DE("Variable:")));
            l.add(1, 0, booleanSelection);
            l.add(0, 1, LNLabel.createCaption(DE("Ausführen, wenn:")));
            l.add(1, 1, executeOnSelection);

            InnerFormPanel conditionalPanel = new InnerFormPanel();
            FormLayout conditionalLayout = FormLayout.createEmbeddedDefault(conditionalPanel);
            conditionalLayout.add(0, 0, conditionalCheckBox, FormLayout.LABEL_WEST);
            conditionalLayout.add(1, 0, conditionPanel);
            addGeneralPanelRow(conditionalPanel, FormAlignment.HORIZONTAL_FILL);

            // Sets the first visibility from the loaded model value, because the listener only
            // reacts to later changes.
            updateConditionVisibility();
        }
    }

    @Override
    protected DOMDPSectionTab createInputOutputTab(DOMUIContext domCtx, DOMDPSectionModel sectionModel) {
        return new InputEqualsOutputTab(sectionModel, domCtx);
    }

    private void updateConditionVisibility() {
        conditionPanel.setVisible(conditionalCheckBox.isSelected());
    }
}
