/*
 * Adds one row with a "Szene:" caption and a reference panel limited to SCENE nodes, bound
 * directly to the model's keyScene property at create time. It uses no LateModelBinder and passes
 * no row key to addRow.
 */
package com.calnolio.common.ide.sections.ui.actionrows;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.NodeReferencePanel;
import com.calnolio.common.ide.sections.rows.IDERowPanel;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.components.DefaultMainComponent;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.layout.FormAlignment;

import ln.base_data.i18n.UIText;

public class PerformSceneRowBuilder implements RowBuilder {
    
    @Override
    public void create(IDERowPanel rowPanel, IDEContext context, IDEDPSectionModel model) {
        LNLabel rowCaption = LNLabel.createCaption(UIText.DE("Szene:"));
        
        NodeReferencePanel sceneSelection = NodeReferencePanel.createPanel(context, model, null, NodeClassType.SCENE);
        sceneSelection.setModelAndKey(model, "keyScene");

        rowPanel.addRow(rowCaption, new DefaultMainComponent(sceneSelection), FormAlignment.WEST);
    }
}
