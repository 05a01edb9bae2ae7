/*
 * Adds the row in which the timer's task node is chosen. The row has a caption label and a node
 * reference panel bound to the model key "timerTaskNode". The panel is created for
 * NodeClassType.TASK.
 */
package com.calnolio.common.ide.nodes.ui.timerrows;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.NodeReferencePanel;
import com.calnolio.common.ide.sections.rows.IDERowPanel;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.components.DefaultMainComponent;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.layout.FormAlignment;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

/**
 * Row for selecting the task to be executed.
 */
public class TimerTaskRowBuilder implements RowBuilder {

    @Override
    public void create(IDERowPanel panel, IDEContext context, IDEDPSectionModel model) {
        NodeReferencePanel referencePanel = NodeReferencePanel.createPanel(context, model, "timerTaskNode", NodeClassType.TASK);
        // The reference panel becomes the row's main component and fills the row horizontally.
        panel.addRow(LNLabel.createCaption(UIText.DE("Aufgabe:")), new DefaultMainComponent(referencePanel), FormAlignment.HORIZONTAL_FILL);
    }

}
