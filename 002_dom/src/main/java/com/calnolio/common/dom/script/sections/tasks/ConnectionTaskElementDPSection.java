/*
 * Adds a "Verbindung" tab in front of the default task tabs, holding a connection chooser bound to
 * the model key "connection" and given ConnectionElement as its element class. The tab exists only
 * in detail-panel section mode.
 */
package com.calnolio.common.dom.script.sections.tasks;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.script.elements.connections.ConnectionElement;
import com.calnolio.common.dom.script.sections.ConfigurationDPSectionTab;
import com.calnolio.common.dom.script.sections.pipeline.providers.ConnectionElementField;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.widgets.LNLabel;

import ln.base_data.i18n.UIText;

/**
 * This is the container class for the connection task specific functionality. It extends base class for the task specific functionality
 * to add the connection select field.
 */
public class ConnectionTaskElementDPSection extends DefaultTaskElementDPSection {

    private static class ConnectionTab extends ConfigurationDPSectionTab {

        private ConnectionElementField connectionField;

        private ConnectionTab(DOMUIContext context, DOMDPSectionModel model) {
            // The chosen connection is kept in the section model under "connection"; the field is
            // handed ConnectionElement.class as the element type.
            connectionField = new ConnectionElementField(context, model, "connection", ConnectionElement.class);

            add(0,0, LNLabel.createCaption(UIText.DE("Verbindung:")));
            add(1, 0, connectionField);
        }

        @Override
        protected void kill() {
        }
    }

    public ConnectionTaskElementDPSection(DOMUIContext context, DOMDPSectionModel model, HelpID helpID, DOMGUIController.Mode guiMode,
            DOMGUIController.Options... options) {
        super(context, model, helpID, guiMode, options);
        // Other modes skip the tab and keep only what the default section builds; in section mode,
        // index 0 places it first.
        if (guiMode.isDPSection()) {
            insertTab(0, new ConnectionTab(context, model));
        }
    }
}
