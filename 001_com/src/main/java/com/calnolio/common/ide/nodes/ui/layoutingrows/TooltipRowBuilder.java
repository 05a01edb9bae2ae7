/*
 * Adds a row captioned "Tooltip:", aligned west, whose editor is the shared individual-text
 * component. That component receives the section model and three key names for the tooltip, the
 * individual tooltip and the text reference. Only the key strings link the component to its
 * values, so they must match the entries the section model holds.
 */
package com.calnolio.common.ide.nodes.ui.layoutingrows;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.rows.IDERowPanel;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.widgets.IDEIndividualTextPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.layout.FormAlignment;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

/**
 * this class creates the row to edit the tooltip
 */
final class TooltipRowBuilder implements RowBuilder {

    @Override
    public void create(IDERowPanel rowPanel, IDEContext context, IDEDPSectionModel sectionModel) {
        LNLabel label = LNLabel.createCaption((Data) UIText.DE("Tooltip:"));

        rowPanel.addRow(label,
                IDEIndividualTextPanel.createIndividualTextComponent(context, sectionModel,
                        "keyTooltip",
                        "keyIndividualTooltip",
                        "keyTooltipTextReference"),
                FormAlignment.WEST);
    }
}
