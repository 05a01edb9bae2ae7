/*
 * Builds a mandatory reference row for picking a data model node, stored in the section model
 * under "propDataModelReferenceKey". The section's current node supplies a data model container.
 * That container's data model class both narrows the selectable nodes and chooses the caption.
 */
package com.calnolio.common.ide.sections.tasks.connection;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.datamodel.DataModelHolder;
import com.calnolio.common.ide.nodes.datamodel.jdbc.JDBCDataModelNode;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.NodeReferencePanel;
import com.calnolio.common.ide.sections.rows.IDERowPanel;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.components.DefaultMainComponent;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.layout.FormAlignment;

import java.util.Arrays;

import ln.base_data.i18n.UIText;

public class DataModelReferenceRowBuilder implements RowBuilder {
    
    public static final RowBuilder ROW_BUILDER = new DataModelReferenceRowBuilder();

    @Override
    public void create(IDERowPanel rowPanel, IDEContext context, IDEDPSectionModel model) {

        // This row may only be used in sections whose current node is a DataModelHolder, otherwise
        // the cast throws ClassCastException.
        DataModelHolder dataModelHolder = (DataModelHolder) model.getCurrentNode();

        // Both JDBC and analysis data model node types are listed. The nodeClasses call below then
        // narrows the choice to the single class the container expects.
        NodeReferencePanel.Builder builder = new NodeReferencePanel.Builder(NodeReferencePanel.NodeReferencePanelMode.MANDATORY,
                Arrays.asList(NodeClassType.JDBC_DATA_MODEL, NodeClassType.ANALYSIS_DATA_MODEL))
                .modelAndKey(model, "propDataModelReferenceKey");

        NodeReferencePanel dataModelRefPanel =
                builder.nodeClasses(dataModelHolder.getDataModelContainer().getDataModelClass())
                        .build(context);

        // The caption is chosen by exact class equality: JDBCDataModelNode gets the relational
        // caption, and any other class, including a subclass, gets the generic one.
        rowPanel.addRow(
                dataModelHolder.getDataModelContainer().getDataModelClass().equals(JDBCDataModelNode.class)
                        ? LNLabel.createCaption(UIText.DE("Relationales Datenmodell:")) : LNLabel.createCaption(UIText.DE("Datenmodell:")),
                        new DefaultMainComponent(dataModelRefPanel),
                FormAlignment.WEST);
    }
}
