/*
 * Adds one row to the section panel, captioned "Timer:", holding a reference picker bound to the
 * model key "timerNodeUnderControl" and limited to nodes of class type TIMER.
 */
package com.calnolio.common.ide.sections.tasks;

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

public class TimerControlRowBuilder implements RowBuilder {

    @Override
    public void create(IDERowPanel panel, IDEContext context, IDEDPSectionModel model) {
        NodeReferencePanel refPanel = NodeReferencePanel.createPanel(context, model,
                "timerNodeUnderControl", NodeClassType.TIMER);

        panel.addRow(LNLabel.createCaption(UIText.DE("Timer:")), new DefaultMainComponent(refPanel),
                FormAlignment.WEST);
    }

}
