package com.calnolio.common.dom.script.sections.connections;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.detailpanel.DefaultDOMDPSection;
import com.calnolio.common.dom.script.elements.properties.FileElementValidator;
import com.calnolio.common.dom.script.sections.ConfigurationDPSectionTab;
import com.calnolio.lisa.help.HelpID;

/**
 * <h1>Excel workbook DP section.</h1>
 *
 * <p>Shows the connection tab for an Excel workbook.</p>
 */
public class ExcelWorkbookDPSection extends DefaultDOMDPSection {

    /**
     * Connection information tab.
     */
    private static class ConnectionInfoTab extends ConfigurationDPSectionTab {

        private final ConnectionInformationPanel connectionPanel;

        private ConnectionInfoTab(final DOMUIContext ctx, final DOMDPSectionModel model) {
            // The file element is stored in the model under "fileName", and only selections
            // accepted by FileElementValidator are allowed.
            connectionPanel = new ConnectionInformationPanel(ctx, model, new FileElementValidator(),
                    "fileName");
            add(0, 0, connectionPanel);
        }

        /**
         * Releases the selection field when the tab is discarded.
         */
        @Override
        protected void kill() {
            connectionPanel.deactivate();
        }
    }

    /**
     * Creates an {@link ExcelWorkbookDPSection} for a {@link DOMDPSectionModel}.
     *
     * @param ctx      The context
     * @param model    The model
     * @param viewMode {@link DOMGUIController.Mode}
     */
    public ExcelWorkbookDPSection(final DOMUIContext ctx, final DOMDPSectionModel model,
            final DOMGUIController.Mode viewMode) {
        super(ctx, model, HelpID.create("ScriptDesigner.ExcelConnection"), viewMode);
        if (viewMode.isDPSection()) {
            // The tab is added only in DP section mode and placed first.
            insertTab(0, new ConnectionInfoTab(ctx, model));
        }
    }
}
