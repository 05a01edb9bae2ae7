/*
 * Adds a spanning row for conditional execution. A "Bedingte Ausführung" checkbox on
 * "keyConditionalExecutionProperty" sits beside an inner panel. That panel holds a FIELD-node
 * picker for "keyConditionReferenceProperty" and a TRUE/FALSE selector for
 * "keyExecuteOnTrueProperty". The inner panel is visible only while the checkbox value is TRUE. A
 * listener handles changes, and one direct call sets the starting state.
 */
package com.calnolio.common.ide.sections.tasks.advancedconfiguration;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.NodeReferencePanel;
import com.calnolio.common.ide.sections.rows.IDERowPanel;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.components.DefaultMainComponent;
import com.calnolio.lisa.panelwidgets.PanelComboBoxModel;
import com.calnolio.lisa.panelwidgets.PanelDataField;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.field.datafield.renderinghints.BoolCheckBoxRenderingHint;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;
import ln.base_data.other.UserDefinedDataType;
import ln.base_locale.BaseLocaleManager;

public class ConditionalExecutionRowBuilder implements RowBuilder {

    @Override
    public void create(IDERowPanel panel, IDEContext context, IDEDPSectionModel model) {

        PanelDataField field = new PanelDataField(context, UserDefinedDataType.valueOf(Bool.TYPE));

        BoolCheckBoxRenderingHint.setLabelText(field, UIText.DE("Bedingte Ausführung"));
        field.setModelAndKey(model, "keyConditionalExecutionProperty");

        // The reference picker accepts only nodes of class type FIELD. It is used to select the
        // variable whose value is tested.
        NodeReferencePanel nodeReferencePanel = NodeReferencePanel.createPanel(context, model,
                "keyConditionReferenceProperty", NodeClassType.FIELD);

        PanelComboBoxModel booleanComboBoxModel = new PanelComboBoxModel(model,
                "keyExecuteOnTrueProperty");

        // The selector offers exactly two items, TRUE then FALSE, and writes the chosen one to
        // "keyExecuteOnTrueProperty".
        booleanComboBoxModel.setItemList(new Bool[]{Bool.TRUE, Bool.FALSE});
        ListSelectionField listSelectionField = new ListSelectionField(booleanComboBoxModel);
        // Each cell shows the Bool formatted with the locale's data format context, not its
        // toString text. Any non-Bool value, such as null, gets empty text. The component from the
        // superclass is still returned so selection colours and focus are kept.
        listSelectionField.setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
                    boolean cellHasFocus) {

                Component ret = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

                if (value instanceof Bool) {
                    setText(((Bool) value).format(BaseLocaleManager.getDataFormatContext()).stringValue());
                } else {
                    setText(null);
                }

                return ret;
            }
        });

        // The field is activated here because the row wraps the outer panel in
        // DefaultMainComponent rather than an activatable component.
        listSelectionField.activate();

        // Inside the inner panel, each caption sits in cell (0, n) and its editor in cell (1, n),
        // giving two label-editor pairs.
        InnerFormPanel conditionalPanel = new InnerFormPanel();
        FormLayout conditionalPanelLayout = FormLayout.createEmbeddedDefault(conditionalPanel);
        conditionalPanelLayout.add(0, 0, LNLabel.createCaption(UIText.DE("Variable:")), FormAlignment.LABEL_WEST);
        conditionalPanelLayout.add(1, 0, nodeReferencePanel);
        conditionalPanelLayout.add(0, 1, LNLabel.createCaption(UIText.DE("Ausführen, wenn:")), FormAlignment.LABEL_WEST);
        conditionalPanelLayout.add(1, 1, listSelectionField);

        InnerFormPanel outerPanel = new InnerFormPanel();
        FormLayout layout = FormLayout.createEmbeddedDefault(outerPanel);
        // The outer panel puts the checkbox at (0,0) and the conditional panel at (1,0), so the
        // condition inputs appear to the side of the checkbox.
        layout.add(0, 0, field, FormAlignment.LABEL_WEST);
        layout.add(1, 0, conditionalPanel);

        // The Bool cast assumes the property always holds a Bool, both on change and when reading
        // the current value below.
        model.getPropertyChangeFacade().addPropertyChangeListener("keyConditionalExecutionProperty", evt -> {
            conditionalPanel.setVisible(((Bool)evt.getNewValue()).isTrue());
        });
        conditionalPanel.setVisible(((Bool)model.get("keyConditionalExecutionProperty")).isTrue());

        panel.addRow(null, new DefaultMainComponent(outerPanel), FormAlignment.WEST);
    }

    /**
     * The shared instance used by the builder lists of AdvancedTaskConfigurationTab.
     */
    static final RowBuilder instance = new ConditionalExecutionRowBuilder();
}
