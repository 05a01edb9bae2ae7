/*
 * Builds one form row with a two-option radio panel bound to the model key
 * "propertyUnlimitedUsages", where Bool.TRUE stands for no limit and Bool.FALSE comes with a
 * numeric field bound to "propertyNumberOfUsages". The numeric field's data type is an Int32
 * restricted by a MinMaxDataConstraint between AbstractMainClass.MINIMUM_NUMBER_OF_DATABASES and
 * MAXIMUM_NUMBER_OF_DATABASES, so the range lives in the type rather than in the panel.
 */
package com.calnolio.common.ide.sections.mainclasses.rowbuilder;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.mainclasses.AbstractMainClass;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.rows.IDERowPanel;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.components.DefaultMainComponent;
import com.calnolio.common.ide.widgets.RadioButtonPanelBuilder;
import com.calnolio.lisa.panelwidgets.PanelDataField;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.layout.FormAlignment;

import ln.base_data.constraints.MinMaxDataConstraint;
import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;
import ln.base_data.num.Int32;
import ln.base_data.other.Bool;
import ln.base_data.other.UserDefinedDataType;

/**
 * A {@link RowBuilder} for a radio button panel in which the user can choose whether the number of databases a
 * {@link AbstractMainClass} can be used for is limited or not. Option for limitation offers a field to enter the
 * respective limit.
 */
public class DatabaseUsageRowBuilder implements RowBuilder {

    @Override
    public void create(IDERowPanel rowPanel, IDEContext globalContext, IDEDPSectionModel model) {
        // The limits are taken from AbstractMainClass constants, so changing the allowed number of
        // databases there changes what this field accepts without touching this builder.
        UserDefinedDataType<Int32> numAppUsagesDataType = UserDefinedDataType.valueOf(Int32.TYPE, new MinMaxDataConstraint<>(
                AbstractMainClass.MINIMUM_NUMBER_OF_DATABASES, true,
                AbstractMainClass.MAXIMUM_NUMBER_OF_DATABASES, true));
        PanelDataField numAppUsagesField = new PanelDataField(globalContext, numAppUsagesDataType);
        numAppUsagesField.setModelAndKey(model, "propertyNumberOfUsages");

        // The numeric field is attached only to the Bool.FALSE option, so it belongs to "Maximale
        // Anzahl festlegen"; the chosen Bool is written to propertyUnlimitedUsages through the
        // model.
        InnerFormPanel usageRadioPanel = new RadioButtonPanelBuilder<>(model, "propertyUnlimitedUsages",
                FormAlignment.WEST)
                .setAdjustRadioButtons(true)
                .addRadioButton(UIName.DE("Unbegrenzt"), Bool.TRUE)
                .addRadioButton(UIName.DE("Maximale Anzahl festlegen"), Bool.FALSE, numAppUsagesField)
                .build();

        // The caption and the radio panel form a single row, stretched with HORIZONTAL_FILL.
        rowPanel.addRow(
                LNLabel.createCaption(UIText.DE("Verwendung je Datenbank:")),
                new DefaultMainComponent(usageRadioPanel),
                FormAlignment.HORIZONTAL_FILL);
    }

}
