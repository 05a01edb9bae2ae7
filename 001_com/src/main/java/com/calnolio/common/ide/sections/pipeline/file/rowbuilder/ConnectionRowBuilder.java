/*
 * Builds the source row of a file pipeline section: a mandatory node-reference picker for
 * connections, bound to "fileConnection". The picker accepts only the connection classes that the
 * current node reports as allowed, and the row caption is supplied through the constructor.
 */
package com.calnolio.common.ide.sections.pipeline.file.rowbuilder;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.pipeline.file.FilePipelineNode;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.NodeReferencePanel;
import com.calnolio.common.ide.sections.pipeline.file.FilePipelineRowKey;
import com.calnolio.common.ide.sections.rows.IDERowPanel;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.components.DefaultMainComponent;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.layout.FormAlignment;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

public class ConnectionRowBuilder implements RowBuilder {

    /**
     * The caption text shown left of the picker; it is fixed per builder instance.
     */
    private final UIText caption;

    public ConnectionRowBuilder(UIText caption) {
        this.caption = caption;
    }

    @Override
    public void create(IDERowPanel rowPanel, IDEContext context, IDEDPSectionModel model) {
        // The cast requires the section's current node to be a FilePipelineNode; any other node
        // type fails here with a ClassCastException.
        NodeReferencePanel connectionPanel = new NodeReferencePanel.Builder(NodeReferencePanel.NodeReferencePanelMode.MANDATORY, NodeClassType.CONNECTION)
                .modelAndKey(model, "fileConnection")
                .nodeClasses(((FilePipelineNode) model.getCurrentNode()).getAllowedConnectionClasses())
                .build(context);
        // The UIText caption is passed to createCaption as Data.
        LNLabel label = LNLabel.createCaption((Data) caption);
        rowPanel.addRow(FilePipelineRowKey.SOURCE, label, new DefaultMainComponent(connectionPanel), FormAlignment.WEST);
    }

}
