/*
 * Builds the "Felder" row of a service section as a tabbed pane with one tab for the request
 * structure and one for the response structure. Each tab is built from the same context and
 * section model but a different container type. The row's main component forwards activation and
 * deactivation to both tabs.
 */
package com.calnolio.common.ide.sections.rest.service;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.ConfigurationContainer;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.rows.IDERowPanel;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.components.RowMainComponent;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.tabbedpane.DefaultLNTabbedPaneModel;
import com.calnolio.lisa.widgets.tabbedpane.LNTabbedPane;

import java.awt.Component;

import ln.base_data.Data;
import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;

/**
 * A row to define input and output structures of rql service nodes, shown in a request tab and a response tab.
 */
public class FieldsRowBuilder implements RowBuilder {

    /**
     * A {@link RowBuilder} instance to create a fields row in REST Service nodes.
     */
    public static final RowBuilder ROW_BUILDER = new FieldsRowBuilder();

    @Override
    public void create(IDERowPanel rowPanel, IDEContext context, IDEDPSectionModel sectionModel) {
        DefaultLNTabbedPaneModel tabbedPaneModel = new DefaultLNTabbedPaneModel();
        LNTabbedPane tabbedPane = new LNTabbedPane(tabbedPaneModel, 1);

        // The container type decides which of the section model's entry lists and type properties
        // each tab edits.
        RequestResponseTab requestTab = new RequestResponseTab(context, sectionModel, (Data) UIName.DE("Request"), ConfigurationContainer.ContainerType.REQUEST);
        RequestResponseTab responseTab = new RequestResponseTab(context, sectionModel, (Data) UIName.DE("Response"), ConfigurationContainer.ContainerType.RESPONSE);
        // Tabs are added in this order, so the request tab comes first.
        tabbedPaneModel.addTab(requestTab, requestTab.getTabTitle());
        tabbedPaneModel.addTab(responseTab, responseTab.getTabTitle());

        // Both tabs are activated and deactivated together, whichever one is selected, so neither
        // goes stale while it is hidden.
        rowPanel.addRow(LNLabel.createCaption((Data) UIText.DE("Felder:")), new RowMainComponent() {
            @Override
            public void activate() {
                requestTab.activate();
                responseTab.activate();
            }

            @Override
            public void deactivate() {
                requestTab.deactivate();
                responseTab.deactivate();
            }

            // Returns the same pane instance on every call.
            @Override
            public Component getComponent() {
                return tabbedPane;
            }
        }, FormAlignment.HORIZONTAL_FILL);
    }
}
