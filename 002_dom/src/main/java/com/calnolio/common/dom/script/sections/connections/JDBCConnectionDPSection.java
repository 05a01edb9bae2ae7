package com.calnolio.common.dom.script.sections.connections;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.detailpanel.DOMTreeSelectionField;
import com.calnolio.common.dom.base.detailpanel.DefaultDOMDPSection;
import com.calnolio.common.dom.script.sections.ConfigurationDPSectionTab;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.panelwidgets.PanelCheckBox;
import com.calnolio.lisa.widgets.layout.FormGap;

import ln.base_data.i18n.UIText;

/**
 * <h1>jdbc connection DP section.</h1>
 *
 * <p>Shows the jdbc connection tab for a data provider or a mapping script element.</p>
 */
public class JDBCConnectionDPSection extends DefaultDOMDPSection {

    /**
     * jdbc tab.
     */
    private static class JDBCConnectionTab extends ConfigurationDPSectionTab {

        private final ConnectionInformationPanel connectionPanel;

        /**
         * The validator comes from the caller, so each data provider or mapping element decides
         * which selections are allowed.
         */
        JDBCConnectionTab(final DOMUIContext ctx,
                          final DOMDPSectionModel model,
                          final DOMTreeSelectionField.Validator validator){
            // The chosen connection is stored in the model under "connectionConfig".
            connectionPanel = new ConnectionInformationPanel(ctx, model, validator, "connectionConfig");
            // The field initialiser below runs before this constructor body, so readOnlyCheckBox
            // is already set here even though it is declared later.
            readOnlyCheckBox.setModelAndKey(model, "readOnly");

            add(0, 0, connectionPanel);
            add(0, 1, readOnlyCheckBox);
            setVerticalGapBefore(readOnlyCheckBox, FormGap.GAP_BETWEEN_HORIZONTAL_RADIO_BUTTONS);
        }

        private final PanelCheckBox readOnlyCheckBox = new PanelCheckBox(
                UIText.DE("Verbindung erlaubt nur Leseoperationen"));

        @Override
        protected void kill() {
            connectionPanel.deactivate();
        }
    }

    /**
     * Creates an {@link JDBCConnectionDPSection} for a {@link DOMDPSectionModel} and a given {@link DOMTreeSelectionField.Validator}.
     *
     * @param ctx       The {@link DOMUIContext}.
     * @param model     The {@link DOMDPSectionModel}.
     * @param helpId    The {@link HelpID}.
     * @param viewMode  The {@link DOMGUIController.Mode}.
     * @param validator the {@link DOMTreeSelectionField.Validator} for the selection
     */
    public JDBCConnectionDPSection(final DOMUIContext ctx,
            final DOMDPSectionModel model, final HelpID helpId, final DOMGUIController.Mode viewMode,
            final DOMTreeSelectionField.Validator validator) {
        super(ctx, model, helpId, viewMode);
        if (viewMode.isDPSection()) {
            // The tab is added only in DP section mode and placed first.
            insertTab(0, new JDBCConnectionTab(ctx, model, validator));
        }
    }
}
