/*
 * Overview panel, titled "Übersicht", whose only content is the short description row added by
 * ShortDescriptionRowBuilder. OVERVIEW_PANEL_META_INFO uses the constructor as its factory, and
 * getJComponent returns the panel itself, since it already is a Swing component.
 */
package com.calnolio.common.ide.sections.rest;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.IDEDetailPanelOverviewPanel;
import com.calnolio.common.ide.sections.rows.IDERowFormPanel;

import javax.swing.JComponent;

import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;

public class URIOverviewDetailPanel extends IDERowFormPanel implements IDEDetailPanelOverviewPanel {

    public static final IDEDetailPanelOverviewPanel.OverviewPanelMetaInfo OVERVIEW_PANEL_META_INFO = URIOverviewDetailPanel::new;

    public URIOverviewDetailPanel(final IDEContext context, IDEDPSectionModel model) {
        super(UIText.DE("Übersicht"), true);

        ShortDescriptionRowBuilder.ROW_BUILDER.create(this, context, model);
    }

    @Override
    @NotNull
    public JComponent getJComponent() {
        return this;
    }
}
