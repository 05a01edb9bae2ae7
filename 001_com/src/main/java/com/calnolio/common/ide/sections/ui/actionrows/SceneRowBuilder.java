/*
 * Adds a scene row under ActionRowKey.SCENE, made of a caption and a reference panel limited to
 * SCENE nodes. The panel's binding to keyScene goes through LateModelBinder with the fixed action
 * type key keySelectedActionType.
 */
package com.calnolio.common.ide.sections.ui.actionrows;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.NodeReferencePanel;
import com.calnolio.common.ide.sections.rows.IDERowPanel;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.components.DefaultMainComponent;
import com.calnolio.common.ide.util.LateModelBinder;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.layout.FormAlignment;

import ln.base_data.i18n.UIText;

public class SceneRowBuilder implements RowBuilder {

    @Override
    public void create(IDERowPanel rowPanel, IDEContext context, IDEDPSectionModel model) {
        LNLabel rowCaption = LNLabel.createCaption(UIText.DE("Szene:"));
    
        // Created without a model; the binder receives NodeReferencePanel::setModelAndKey to
        // attach the model and keyScene.
        NodeReferencePanel sceneSelection = NodeReferencePanel.createPanel(context, null, null, NodeClassType.SCENE);
        LateModelBinder.bind(ActionRowKey.SCENE, "keySelectedActionType", sceneSelection, model, "keyScene",
                NodeReferencePanel::setModelAndKey);

        rowPanel.addRow(ActionRowKey.SCENE, rowCaption, new DefaultMainComponent(sceneSelection), FormAlignment.WEST);
    }
}
