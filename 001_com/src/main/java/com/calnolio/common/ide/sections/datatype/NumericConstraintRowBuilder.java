/*
 * Adds the minimum and maximum rows from MinMaxConstraintRowBuilder, then a "Darstellung" row with
 * a check box bound to "showAsPercent". All three rows are filed under NUMERIC instead of MIN_MAX.
 * Because super.create runs first, the form order is minimum, maximum, display.
 */
package com.calnolio.common.ide.sections.datatype;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.datatype.ConstraintConfigurationType;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.rows.IDERowPanel;
import com.calnolio.common.ide.sections.rows.components.DefaultMainComponent;
import com.calnolio.lisa.panelwidgets.PanelDataField;

import ln.base_data.other.Bool;
import ln.base_data.other.UserDefinedDataType;

import static com.calnolio.common.ide.nodes.datatype.ConstraintConfigurationType.NUMERIC;
import static com.calnolio.lisa.widgets.LNLabel.createCaption;
import static com.calnolio.lisa.widgets.field.datafield.renderinghints.BoolCheckBoxRenderingHint.setLabelText;
import static com.calnolio.lisa.widgets.layout.FormAlignment.WEST;
import static ln.base_data.i18n.UIText.DE;

/**
 * Rows for numeric constraint configurations.
 */
public class NumericConstraintRowBuilder extends MinMaxConstraintRowBuilder {
    @Override
    public void create(IDERowPanel rowPanel, IDEContext ideContext, IDEDPSectionModel sectionModel) {
        super.create(rowPanel, ideContext, sectionModel);

        // A Bool-typed field bound to "showAsPercent". setLabelText supplies the text shown beside
        // its check box.
        PanelDataField showAsPercent = new PanelDataField(ideContext, UserDefinedDataType.valueOf(Bool.TYPE));
        showAsPercent.setModelAndKey(sectionModel, "showAsPercent");
        setLabelText(showAsPercent, DE("Als Prozentzahl visualisieren"));

        // Uses getRowKey() rather than a constant, so this row joins the same NUMERIC group as the
        // inherited rows.
        rowPanel.addRow(getRowKey(),
                createCaption(DE("Darstellung:")),
                new DefaultMainComponent(showAsPercent),
                WEST);
    }

    /**
     * The parent's addMinMaxRow also calls getRowKey, so this override moves the inherited minimum
     * and maximum rows under NUMERIC too.
     */
    @Override
    protected ConstraintConfigurationType getRowKey() {
        return NUMERIC;
    }
}
