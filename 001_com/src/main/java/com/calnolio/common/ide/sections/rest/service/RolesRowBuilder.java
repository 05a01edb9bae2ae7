/*
 * Adds a "Rollen" row to a service section that holds a list editor for the service's role
 * references. The editor sits in its own embedded form panel, which the row wraps as its main
 * component.
 */
package com.calnolio.common.ide.sections.rest.service;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.rest.RQLServiceNode;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.rows.IDERowPanel;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.components.DefaultMainComponent;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormGap;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.listeditor.ListEditor;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

/**
 * Builds a row with a list of all roles for the RQLServiceNode.
 */
public class RolesRowBuilder implements RowBuilder {

    /**
     * The row builder for a RQLServiceNode.
     */
    public static final RowBuilder ROW_BUILDER = new RolesRowBuilder();

    @Override
    public void create(IDERowPanel rowPanel, IDEContext context, IDEDPSectionModel sectionModel) {
        // The section's current node must be an RQLServiceNode, or the cast throws a
        // ClassCastException.
        ListEditor rolesListEditor = new ListEditor(new RolesListEditorModel((RQLServiceNode) sectionModel.getCurrentNode(), context, sectionModel));

        InnerFormPanel formPanel = new InnerFormPanel();
        FormLayout layout = FormLayout.createEmbeddedDefault(formPanel);
        layout.add(0, 0, rolesListEditor, FormAlignment.HORIZONTAL_FILL);
        // Removes the vertical gap before form row 1 so nothing is added below the editor.
        layout.setVerticalGapBefore(1, FormGap.NO_GAP);

        rowPanel.addRow(LNLabel.createCaption((Data) UIText.DE("Rollen:")), new DefaultMainComponent(formPanel), FormAlignment.HORIZONTAL_FILL);
    }
}
