/*
 * Builds the detail-panel section for a dimension element. In detail-panel mode it puts an
 * activation checkbox beside the type label and inserts a configuration tab first. That tab holds
 * two rows, each a checkbox with a name label and field, all bound to keys of the shared section
 * model. One listener watches both checkboxes: it clears the name of any unchecked row in the
 * model and then shows or hides the labels and fields. The constructor attaches the listener after
 * the first visibility pass, and kill detaches it.
 */
package com.calnolio.common.dom.script.sections.datamodel;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.detailpanel.DefaultDOMDPSection;
import com.calnolio.common.dom.script.sections.ConfigurationDPSectionTab;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.panelwidgets.PanelCheckBox;
import com.calnolio.lisa.panelwidgets.PanelStringField;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.ui_scaling.dto.UIScaleContext;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import ln.base_data.i18n.UIText;

public class AnalysisServicesDimensionElementDPSection extends DefaultDOMDPSection
{
    /**
     * The four model keys used here belong to whichever node the model currently shows. The tab
     * itself keeps no copies of their values.
     */
    private static class UnknownMemberConfigurationTab extends ConfigurationDPSectionTab
    {
        private final PanelCheckBox unknownMemberCheckBox = new PanelCheckBox(UIText.DE("Unknown Member ist sichtbar"));
        private final LNLabel unknownMemberLabel = LNLabel.createCaption(UIText.DE("Name:"));
        private final PanelStringField unknownMemberField = new PanelStringField();
        private final PanelCheckBox allMemberCheckBox = new PanelCheckBox(UIText.DE("All-Element festlegen"));
        private final LNLabel allMemberLabel = LNLabel.createCaption(UIText.DE("Name:"));
        private final PanelStringField allMemberField = new PanelStringField();
        private final DOMDPSectionModel model;

        /**
         * A single listener serves both checkboxes, and it checks both on every change. For
         * example, if the first box is unchecked while the second stays checked, only
         * "unknownMemberName" is set to null and "allMemberName" keeps its value.
         */
        private final PropertyChangeListener selectionListener = new PropertyChangeListener()
        {
            @Override
            public void propertyChange(PropertyChangeEvent evt)
            {
                if (!unknownMemberCheckBox.isSelected())
                {
                    model.set("unknownMemberName", null);
                }
                if (!allMemberCheckBox.isSelected())
                {
                    model.set("allMemberName", null);
                }
                updateVisibility();
            }
        };

        /**
         * setModelAndKey ties each widget to one model key, so edits flow into the model without
         * extra code. The grid puts the checkbox in column 0, the label in column 1 and the field
         * in column 2, with one row per setting.
         */
        private UnknownMemberConfigurationTab(DOMDPSectionModel model)
        {
            this.model = model;

            unknownMemberCheckBox.setModelAndKey(model, "unknownMemberVisible");
            unknownMemberField.setModelAndKey(model, "unknownMemberName");
            allMemberCheckBox.setModelAndKey(model, "setAllMemberName");
            allMemberField.setModelAndKey(model, "allMemberName");

            add(0, 0, unknownMemberCheckBox);
            add(1, 0, unknownMemberLabel, FormLayout.LABEL_WEST);
            add(2, 0, unknownMemberField, FormLayout.HORIZONTAL_FILL);

            add(0, 1, allMemberCheckBox);
            add(1, 1, allMemberLabel, FormLayout.LABEL_WEST);
            add(2, 1, allMemberField, FormLayout.HORIZONTAL_FILL);

            // Column 2 takes any spare width, so the name fields stretch and the checkboxes and
            // labels do not.
            addColToFillIfSpaceAvailable(2);

            // Visibility is set from the current model values before the listeners exist. A box
            // that opens unchecked therefore hides its row without setting that name to null.
            updateVisibility();

            unknownMemberCheckBox.getPropertyChangeFacade().addPropertyChangeListener("property/selected", selectionListener);
            allMemberCheckBox.getPropertyChangeFacade().addPropertyChangeListener("property/selected", selectionListener);
        }

        /**
         * After any scale change, each checkbox again gets the minimum height of the name field in
         * its own row.
         */
        @Override
        public void uiScaleContextChanged(UIScaleContext context)
        {
            super.uiScaleContextChanged(context);
            unknownMemberCheckBox.setMinimumHeightLike(unknownMemberField);
            allMemberCheckBox.setMinimumHeightLike(allMemberField);
        }

        @Override
        protected void kill()
        {
            unknownMemberCheckBox.getPropertyChangeFacade().removePropertyChangeListener("property/selected", selectionListener);
            allMemberCheckBox.getPropertyChangeFacade().removePropertyChangeListener("property/selected", selectionListener);
        }

        private void updateVisibility()
        {
            unknownMemberLabel.setVisible(unknownMemberCheckBox.isSelected());
            unknownMemberField.setVisible(unknownMemberCheckBox.isSelected());
            allMemberLabel.setVisible(allMemberCheckBox.isSelected());
            allMemberField.setVisible(allMemberCheckBox.isSelected());
        }

    }

    /**
     * Outside detail-panel mode, only the base section is built, with no activation checkbox and
     * no configuration tab. Index 0 puts the tab ahead of those the base class adds.
     */
    public AnalysisServicesDimensionElementDPSection(DOMUIContext context, DOMDPSectionModel model, DOMGUIController.Mode mode)
    {
        super(context, model, HelpID.create("ScriptDesigner.ASDimension"), mode);
        if (mode.isDPSection())
        {
            PanelCheckBox activationCheckBox = new PanelCheckBox(UIText.DE("aktiviert"));
            activationCheckBox.setModelAndKey(model, "activated");
            addComponentNextToTypeLabel(activationCheckBox, FormAlignment.EAST);
            insertTab(0, new UnknownMemberConfigurationTab(model));
        }
    }
}
