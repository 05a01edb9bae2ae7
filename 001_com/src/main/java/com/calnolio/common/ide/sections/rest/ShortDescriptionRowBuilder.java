/*
 * Adds a row to an IDE row panel with the caption "Beschreibung:" and a new ShortDescriptionPanel
 * for the given model, filling the row horizontally. It keeps no state, so the single ROW_BUILDER
 * instance can be shared by every caller.
 */
package com.calnolio.common.ide.sections.rest;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.rows.IDERowPanel;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.layout.FormAlignment;

import ln.base_data.i18n.UIText;

public class ShortDescriptionRowBuilder implements RowBuilder {

    public static final ShortDescriptionRowBuilder ROW_BUILDER = new ShortDescriptionRowBuilder();

    @Override
    public void create(IDERowPanel panel, IDEContext ctx, IDEDPSectionModel model) {
        panel.addRow(LNLabel.createCaption(UIText.DE("Beschreibung:")),
                new ShortDescriptionPanel(ctx, model),
                FormAlignment.HORIZONTAL_FILL);
    }
}
