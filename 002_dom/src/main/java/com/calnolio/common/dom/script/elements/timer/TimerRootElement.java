/*
 * The top-level node of the timer tree, shown as "Timer". Its menu comes from the shared
 * root-folder default list. It gets the same new-timer/new-folder submenu as TimerFolderElement
 * and the same two pasteable classes, so the root and its folders accept identical content.
 */
package com.calnolio.common.dom.script.elements.timer;

import com.calnolio.common.dom.base.node.AbstractDOMRootFolderNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.lisa.useraction.UserActionList;

import ln.base_data.i18n.UIName;
import ln.xml.LNElement;

public class TimerRootElement extends AbstractDOMRootFolderNode {

    public TimerRootElement() {
        // Only the no-argument constructor fixes the display name. A loaded root passes its XML to
        // the base constructor instead.
        super(UIName.DE("Timer"));
    }

    public TimerRootElement(DOMImportExportHandler importExportHandler, LNElement xmlElement) {
        super(importExportHandler, xmlElement);
    }

    @Override
    protected UserActionList getUserActionList(DOMExplorerDetailSection domExplorerDetailSection) {
        // The Class array limits paste on the root to timers and timer folders, matching what
        // TimerFolderElement allows.
        return defaultDOMRootFolderNodeUserActionList(domExplorerDetailSection, this, null,
                new DOMUserActions.NewNodeUserActionList(domExplorerDetailSection, this,
                                          TimerElement.newNodeConfiguration, DOMUserActions.NewNodeConfiguration.SEPARATOR,
                                          TimerFolderElement.newNodeConfiguration),
                new Class[]{TimerElement.class, TimerFolderElement.class});
    }
}
