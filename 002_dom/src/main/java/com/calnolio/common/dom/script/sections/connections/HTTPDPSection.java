/*
 * Builds the detail panel section for an HTTP script element, which in DP section mode gets a
 * connection tab in front of the default tabs. The tab holds a connection selection panel bound to
 * the model key connectionElement and a read-only checkbox bound to readOnly. A static validator
 * limits the selection to HTTP connection fields, and kill deactivates the selection field when
 * the tab is discarded.
 */
package com.calnolio.common.dom.script.sections.connections;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.data.ParameterDataType;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.detailpanel.DOMTreeSelectionField;
import com.calnolio.common.dom.base.detailpanel.DefaultDOMDPSection;
import com.calnolio.common.dom.script.elements.properties.FieldValueElement;
import com.calnolio.common.dom.script.sections.ConfigurationDPSectionTab;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.panelwidgets.PanelCheckBox;
import com.calnolio.lisa.selection.SelectionException;
import com.calnolio.lisa.widgets.combobox.TreeSelectionFieldTreePath;
import com.calnolio.lisa.widgets.layout.FormGap;

import ln.base_data.connection.HTTPConnectionConfig;
import ln.base_data.i18n.UIText;

/**
 * <h1>HTTP DP section.</h1>
 *
 * <p>Shows the HTTP connection tab for a HTTP script element.</p>
 */
public class HTTPDPSection extends DefaultDOMDPSection {

    /**
     * HTTP tab.
     */
    private static final class HTTPConnectionTab extends ConfigurationDPSectionTab {

        /**
         * The validator is shared by all tab instances, keeps no state and only inspects the
         * selection passed in.
         */
        private static final DOMTreeSelectionField.AbstractValidator validator = new DOMTreeSelectionField.AbstractValidator() {

            @Override
            public void validateSelection(final TreeSelectionFieldTreePath selection) throws SelectionException {
                final Object selected = selection.getTreePath().getLastPathComponent();
                // The last path component must be a FieldValueElement whose parameter data type is
                // the identical instance returned for HTTPConnectionConfig.TYPE, and any other
                // node throws a SelectionException asking for an HTTP connection.
                if (!(selected instanceof FieldValueElement && (
                        ((FieldValueElement) selected).getParameterDataType()
                                == ParameterDataType.getParameterDataTypeFor(HTTPConnectionConfig.TYPE)))) {
                    throw new SelectionException(UIText.DE("Bitte wählen Sie eine HTTP-Verbindung!"));
                }
            }
        };

        private final ConnectionInformationPanel connectionPanel;
        private final PanelCheckBox readOnlyCheckBox = new PanelCheckBox(
                UIText.DE("Verbindung erlaubt nur Leseoperationen"));

        private HTTPConnectionTab(final DOMUIContext ctx, final DOMDPSectionModel model) {
            connectionPanel = new ConnectionInformationPanel(ctx, model, validator, "connectionElement");
            // Only the read-only checkbox is bound here, and no listener changes its enabled
            // state.
            readOnlyCheckBox.setModelAndKey(model, "readOnly");

            add(0, 0, connectionPanel);
            add(0, 1, readOnlyCheckBox);
            // The gap is placed before the checkbox and separates it from the connection panel in
            // row 0.
            setVerticalGapBefore(readOnlyCheckBox, FormGap.GAP_BETWEEN_HORIZONTAL_RADIO_BUTTONS);
        }

        @Override
        protected void kill() {
            connectionPanel.deactivate();
        }
    }

    /**
     * Creates an {@link HTTPDPSection} for a {@link DOMDPSectionModel}.
     *
     * @param ctx      The context
     * @param model    The model
     * @param viewMode {@link DOMGUIController.Mode}
     * @param helpId   The {@link HelpID}
     */
    public HTTPDPSection(final DOMUIContext ctx, final DOMDPSectionModel model,
            final DOMGUIController.Mode viewMode, final HelpID helpId) {
        super(ctx, model, helpId, viewMode);
        // In any other view mode the section keeps only the tabs created by the superclass.
        if (viewMode.isDPSection()) {
            insertTab(0, new HTTPConnectionTab(ctx, model));
        }
    }
}
