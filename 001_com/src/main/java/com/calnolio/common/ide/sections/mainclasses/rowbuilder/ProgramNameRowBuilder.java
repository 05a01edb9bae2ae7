/*
 * Adds a single display-name row holding a UIName-typed field that reads and writes the
 * "propertyProgramName" key of the section model. The row fills in both directions. Unlike the URI
 * and app ID builders, it registers no usability callback for its field.
 */
package com.calnolio.common.ide.sections.mainclasses.rowbuilder;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.rows.IDERowPanel;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.components.DefaultMainComponent;
import com.calnolio.lisa.panelwidgets.PanelDataField;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.layout.FormAlignment;

import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;
import ln.base_data.other.UserDefinedDataType;

public class ProgramNameRowBuilder implements RowBuilder {

    @Override
    public void create(IDERowPanel panel, IDEContext context, IDEDPSectionModel model) {
        PanelDataField uiName = new PanelDataField(context, UserDefinedDataType.valueOf(UIName.TYPE));
        uiName.setModelAndKey(model, "propertyProgramName");

        panel.addRow(LNLabel.createCaption(UIText.DE("Anzeigename:")), new DefaultMainComponent(uiName), FormAlignment.BOTH_FILL);
    }
}
