/*
 * Adds a "Kontext:" row to a section panel with three checkboxes for RQL, SQL and view ("Ansicht")
 * support. Each checkbox is bound to a Bool property of the section model. DataStructureRowBuilder
 * listens to these same three properties to show or hide columns of its field list.
 */
package com.calnolio.common.ide.nodes.datastructure;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.rows.IDERowPanel;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.lisa.panelwidgets.PanelDataField;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.field.datafield.renderinghints.BoolCheckBoxRenderingHint;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.VerticalFormFlowLayout;

import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;

/**
 * Builds the row each time create is called; the fields are bound to the section model only, with
 * no state kept in the builder.
 */
public class ContextRowBuilder implements RowBuilder {

    @Override
    public void create(IDERowPanel rowPanel, IDEContext ctx, IDEDPSectionModel sectionModel) {
        // All three fields are Bool fields, shown as checkboxes by the rendering hints added
        // below.
        PanelDataField rqlField = new PanelDataField(ctx, Bool.TYPE);
        PanelDataField sqlField = new PanelDataField(ctx, Bool.TYPE);
        PanelDataField viewField = new PanelDataField(ctx, Bool.TYPE);

        rqlField.addRenderingHint(new BoolCheckBoxRenderingHint(UIText.DE("RQL")));
        // The model key is what links this checkbox to the RQL column group in the field list
        // editor.
        rqlField.setModelAndKey(sectionModel, "propertyRQLSupported");
        sqlField.addRenderingHint(new BoolCheckBoxRenderingHint(UIText.DE("SQL")));
        sqlField.setModelAndKey(sectionModel, "propertySQLSupported");
        viewField.addRenderingHint(new BoolCheckBoxRenderingHint(UIText.DE("Ansicht")));
        viewField.setModelAndKey(sectionModel, "propertyViewSupported");

        InnerFormPanel innerPanel = new InnerFormPanel();
        // Stacks the three checkboxes vertically in an embedded form panel so they fill a single
        // row of the section.
        VerticalFormFlowLayout layout = VerticalFormFlowLayout.createEmbeddedDefault(innerPanel);
        layout.addRow(rqlField);
        layout.addRow(sqlField);
        layout.addRow(viewField);

        // The inner panel is created once and handed to the row through a supplier that always
        // returns that same instance.
        rowPanel.addRow(LNLabel.createCaption(UIText.DE("Kontext:")), () -> innerPanel, FormAlignment.WEST);
    }

}
