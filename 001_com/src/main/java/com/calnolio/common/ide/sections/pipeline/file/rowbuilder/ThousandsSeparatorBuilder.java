/*
 * Adds the thousands-separator row, which edits the "thousandsSeparator" key of the section model
 * through a text field. In checkbox mode a "useThousandsSeparator" checkbox precedes the field,
 * and a model listener shows the field only while the checkbox is set. Without a checkbox, a
 * caption label precedes the text field. In both modes, the components in the row are handed to
 * ConnectionTypeUsability, so CALNOLIO_READ and CALNOLIO_WRITE connections disable them.
 */
package com.calnolio.common.ide.sections.pipeline.file.rowbuilder;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.pipeline.file.CSVColumnFormatRowKey;
import com.calnolio.common.ide.sections.rows.IDERowPanel;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.components.DefaultMainComponent;
import com.calnolio.lisa.panelwidgets.PanelDataField;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.field.datafield.renderinghints.BoolCheckBoxRenderingHint;
import com.calnolio.lisa.widgets.layout.FormAlignment;

import java.util.Set;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.i18n.UIName;
import ln.base_data.other.Bool;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.VarChar;

/**
 * Build a row to set thousands separator.
 */
public class ThousandsSeparatorBuilder implements RowBuilder {

    /**
     * If true the panel contains the mode for RowBuilder with the checkbox. If false only the text Field is provided.
     */
    private final boolean withCheckbox;

    /**
     * Constructor.
     *
     * @param withCheckbox
     *            If true the panel contains the mode for RowBuilder with the checkbox. If false only the text Field is
     *            provided.
     *
     */
    public ThousandsSeparatorBuilder(boolean withCheckbox) {
        this.withCheckbox = withCheckbox;
    }

    @Override
    public void create(IDERowPanel panel, IDEContext ideContext, IDEDPSectionModel dpSectionModel) {
        final PanelDataField tfThousandsSeparator = new PanelDataField(ideContext,
                UserDefinedDataType.valueOf((DataType) VarChar.TYPE));
        tfThousandsSeparator.setModelAndKey(dpSectionModel, "thousandsSeparator");

        // In checkbox mode the checkbox takes the label position of the row, so no separate
        // caption is created.
        if (withCheckbox) {
            final PanelDataField tfThousandsSeparatorActivate = new PanelDataField(ideContext,
                    UserDefinedDataType.valueOf((DataType) Bool.TYPE));
            tfThousandsSeparatorActivate
                    .addRenderingHint(new BoolCheckBoxRenderingHint((Data) UIName.DE("Tausendertrennzeichen:")));
            tfThousandsSeparatorActivate.setModelAndKey(dpSectionModel, "useThousandsSeparator");

            // The predicate passed with the row gives true only when the incoming flag is true and
            // the model's "useThousandsSeparator" Bool is true; an unchecked box therefore yields
            // false regardless of the input.
            panel.addRow(CSVColumnFormatRowKey.THOUSANDS_SEPARATOR,
                    usable -> usable && ((Bool) dpSectionModel.get("useThousandsSeparator")).booleanValue(),
                    new DefaultMainComponent(tfThousandsSeparatorActivate),
                    new DefaultMainComponent(tfThousandsSeparator), FormAlignment.WEST);
            // The listener runs once on registration and again on every change, so the field's
            // initial visibility already matches the stored checkbox value.
            dpSectionModel.registerAndExecutePropertyChangeListener("useThousandsSeparator",
                    event -> tfThousandsSeparator
                            .setVisible(((Bool) dpSectionModel.get("useThousandsSeparator")).booleanValue()));
            // Both the checkbox and the text field are disabled for CALNOLIO_READ and CALNOLIO_WRITE
            // connections.
            ConnectionTypeUsability.bindUsability(panel, dpSectionModel,
                    Set.of(tfThousandsSeparatorActivate, tfThousandsSeparator));

        } else {
            // Without a checkbox the separator field is always visible, so no listener on
            // "useThousandsSeparator" is registered.
            LNLabel tfThousandsSeparatorLabel = LNLabel.createCaption((Data) UIName.DE("Tausendertrennzeichen:"));

            panel.addRow(CSVColumnFormatRowKey.THOUSANDS_SEPARATOR, tfThousandsSeparatorLabel,
                    new DefaultMainComponent(tfThousandsSeparator), FormAlignment.WEST);
            ConnectionTypeUsability.bindUsability(panel, dpSectionModel, Set.of(tfThousandsSeparator));
        }
    }

}
