package com.calnolio.common.ide.sections.mainclasses.rowbuilder;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.rows.IDERowPanel;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.components.HorizontalRowComponent;
import com.calnolio.lisa.panelwidgets.PanelDataField;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.layout.FormAlignment;

import ln.base_data.i18n.UIText;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.Text;

/**
 * A {@link RowBuilder} for a text field in which the user can enter the warehouse version that an application is
 * used with. The row is added under the row key set via {@link #setRowKey(Object)}.
 */
public class FWHVersionRowBuilder implements RowBuilder {

    private Object rowKey;

    @Override
    public void create(IDERowPanel rowPanel, IDEContext globalContext, IDEDPSectionModel model) {
        // This field holds the warehouse version bound to fwhVersion.
        PanelDataField fwhVersionField = new PanelDataField(globalContext, UserDefinedDataType.valueOf(Text.TYPE));
        fwhVersionField.setModelAndKey(model, "fwhVersion");
        // Uses the key from setRowKey; if create runs before setRowKey, the key is null.
        rowPanel.addRow(rowKey, null,
                new HorizontalRowComponent(LNLabel.createCaption(UIText.DE(
                        "Version des Sampleco.Data Depot:")),
                        fwhVersionField), FormAlignment.WEST);
    }

    @Override
    public void setRowKey(Object rowKey) {
        this.rowKey = rowKey;
    }

}
