package com.calnolio.common.ide.sections.rest.service;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.rows.IDERowPanel;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.components.DefaultMainComponent;
import com.calnolio.lisa.panelwidgets.PanelCheckBox;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.layout.FormAlignment;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

/**
 * A row builder for a checkbox for the write access of a service node.
 */
public class RunInWriteTransactionBuilder implements RowBuilder {

    /**
     * A {@link RowBuilder} instance to create a write access row in REST Service nodes.
     */
    public static final RowBuilder ROW_BUILDER = new RunInWriteTransactionBuilder();

    @Override
    public void create(IDERowPanel rowPanel, IDEContext context, IDEDPSectionModel sectionModel) {
        // The checkbox reads and writes the boolean stored under runInWriteTransactionKey in the
        // section model.
        PanelCheckBox checkBox = new PanelCheckBox(sectionModel, "runInWriteTransactionKey");

        // The checkbox row uses horizontal fill like the other service rows.
        rowPanel.addRow(LNLabel.createCaption((Data) UIText.DE("Schreibzugriff:")), new DefaultMainComponent(checkBox), FormAlignment.HORIZONTAL_FILL);
    }
}
