/*
 * Builds two rows that configure when a visual is editable. The first row is a combobox bound to
 * "visualEnabledPolicy" that offers every EnabledPolicy value. The second row has two radio
 * buttons that choose whether editability comes from a fixed boolean ("visualEnable") or from a
 * reference to a boolean field ("visualEnableNodeReference"). Choosing one source shows its
 * editor, hides the other and resets the other property, so after a switch only one source stays
 * set. The starting choice depends on whether a reference is already stored.
 */
package com.calnolio.common.ide.sections.visuals;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.variables.IDEFieldNode;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.NodeReferencePanel;
import com.calnolio.common.ide.sections.rows.IDERowPanel;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.components.DefaultActivatableComponent;
import com.calnolio.common.ide.sections.rows.components.DefaultMainComponent;
import com.calnolio.common.ide.util.IDEPredicates;
import com.calnolio.lisa.panelwidgets.PanelComboBoxModel;
import com.calnolio.lisa.panelwidgets.PanelDataField;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.button.LNRadioButton;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import java.awt.event.ItemEvent;

import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;
import ln.base_data.other.UserDefinedDataType;
import ln.ui_node.EnabledPolicy;

public class DisabledConfigurationRowBuilder implements RowBuilder {

  @Override
  public void create(IDERowPanel currentRowPanel, IDEContext ideContext, IDEDPSectionModel sectionModel) {
    PanelComboBoxModel enabledPolicyModel = new PanelComboBoxModel(sectionModel, "visualEnabledPolicy");
    enabledPolicyModel.setItemList(EnabledPolicy.values());
    ListSelectionField enabledPolicyField = new ListSelectionField(enabledPolicyModel);
    currentRowPanel.addRow(LNLabel.createCaption(UIText.DE("Editierbarkeit:")), new DefaultActivatableComponent(enabledPolicyField, enabledPolicyField), FormAlignment.WEST);

    InnerFormPanel enablePanelContainer = new InnerFormPanel();
    FormLayout fl = FormLayout.createEmbeddedDefault(enablePanelContainer);
    LNRadioButton enableValueRB = new LNRadioButton(UIText.DE("Wert"));
    LNRadioButton enableNodeReferenceRB = new LNRadioButton(UIText.DE("Referenz"));

    PanelDataField enableValueField = new PanelDataField(ideContext, UserDefinedDataType.valueOf(Bool.TYPE));
    enableValueField.setModelAndKey(sectionModel, "visualEnable");

    // Only FIELD nodes whose data type filters as Bool can be referenced.
    NodeReferencePanel enableReferenceField = NodeReferencePanel.createPanel(ideContext, sectionModel, "visualEnableNodeReference", NodeClassType.FIELD, IDEPredicates.filterDataType(ideContext.getExternalAccessManager().getNodeResolver(), Bool.TYPE));

    // Each radio button gets at least the height of the editor beside it, so the buttons line up
    // with their rows.
    enableValueRB.setMinimumHeightLike(enableValueField);
    enableNodeReferenceRB.setMinimumHeightLike(enableReferenceField);

    // Grouping makes the two buttons mutually exclusive, so selecting one deselects the other and
    // fires its item event.
    LNSwingUtilities.groupRadioButtons(enableValueRB, enableNodeReferenceRB);

    // The first argument is the column: the radio buttons go in column 0 and their editors in
    // column 1, in rows 0 and 1.
    fl.add(0, 0, enableValueRB);
    fl.add(1, 0, enableValueField);

    fl.add(0, 1, enableNodeReferenceRB);
    fl.add(1, 1, enableReferenceField);

    enableValueRB.addItemListener(e -> {
      if (e.getStateChange() == ItemEvent.SELECTED) {
        enableValueField.setVisible(true);
        enableReferenceField.setVisible(false);
        // Switching to a fixed value drops any stored field reference.
        sectionModel.set("visualEnableNodeReference", null);
      }
    });

    enableNodeReferenceRB.addItemListener(e -> {
      if (e.getStateChange() == ItemEvent.SELECTED) {
        enableValueField.setVisible(false);
        enableReferenceField.setVisible(true);
        // Switching to a reference resets the fixed value to Bool.NIL.
        sectionModel.set("visualEnable", Bool.NIL);
      }
    });

    // The property must hold an IDEFieldNode or null. Null means the fixed-value mode.
    IDEFieldNode enableNodeReference = (IDEFieldNode) sectionModel.getValue("visualEnableNodeReference");

    // The listeners are attached before this starting selection, so a selection event raised here
    // already sets which editor is visible.
    if (enableNodeReference == null) {
      enableValueRB.setSelected(true);
    } else {
      enableNodeReferenceRB.setSelected(true);
    }

    // The empty caption places the radio-button panel under the policy row's main column.
    currentRowPanel.addRow(LNLabel.createEmptyText(), new DefaultMainComponent(enablePanelContainer), FormAlignment.WEST);
  }
}
