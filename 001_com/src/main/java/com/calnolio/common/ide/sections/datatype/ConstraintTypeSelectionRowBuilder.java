/*
 * Adds one form row with a combo box for choosing the constraint type of a user-defined data type,
 * registered under the CONSTRAINT_TYPE row key.
 */
package com.calnolio.common.ide.sections.datatype;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.datatype.UserDefinedDataTypeConstraintConfiguration;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.rows.IDERowPanel;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.components.DefaultActivatableMainComponent;
import com.calnolio.lisa.panelwidgets.PanelComboBoxModel;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;

import static com.calnolio.common.ide.nodes.datatype.ConstraintConfigurationType.CONSTRAINT_TYPE;
import static com.calnolio.lisa.widgets.LNLabel.createCaption;
import static com.calnolio.lisa.widgets.layout.FormAlignment.WEST;
import static ln.base_data.i18n.UIText.DE;

/**
 * Builder to add row for the {@link UserDefinedDataTypeConstraintConfiguration.ConstraintType}-selection.
 */
public class ConstraintTypeSelectionRowBuilder implements RowBuilder {
    @Override
    public void create(IDERowPanel rowPanel, IDEContext ideContext, IDEDPSectionModel sectionModel) {
        // Ties the combo box to the "constraintType" key of the section model, the key that
        // ValueListRowBuilder and the configuration tab's listeners read.
        PanelComboBoxModel constraintCbm = new PanelComboBoxModel(sectionModel, "constraintType");
        // Offers every value of the ConstraintType enum, in declaration order.
        constraintCbm.setItemList(UserDefinedDataTypeConstraintConfiguration.ConstraintType.values());
        // The CONSTRAINT_TYPE key lets the configuration tab show or hide this caption and field
        // together, based on the base data type.
        rowPanel.addRow(CONSTRAINT_TYPE,
                createCaption(DE("Typ:")),
                new DefaultActivatableMainComponent(new ListSelectionField(constraintCbm)),
                WEST);
    }
}
