/*
 * A folder node in the timer tree whose context menu lets the user create timers and nested
 * folders, cut, copy, paste, sort, delete and rename. getUserActionList builds a new
 * UserActionList on each call, and every action in it is bound to the given detail section and to
 * this node. TimerRootElement also reads the package-private newNodeConfiguration, so the root and
 * the folders offer the same "new folder" entry.
 */
package com.calnolio.common.dom.script.elements.timer;

import com.calnolio.common.dom.base.node.DOMFolderNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.lisa.useraction.UserActionList;

import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.xml.LNElement;

public class TimerFolderElement extends DOMFolderNode {

    /**
     * Creates new nodes of this class with the German label "Ordner" and the FOLDER_16 symbol. It
     * is package-private so that TimerRootElement can put the same entry in its own menu.
     */
    static final DOMUserActions.NewNodeConfiguration newNodeConfiguration = new DOMUserActions.NewNodeConfiguration(TimerFolderElement.class,
                                                                                      UIText.DE("Ordner"),
                                                                                      Symbol.FOLDER_16);

    public TimerFolderElement() {
    }

    public TimerFolderElement(DOMImportExportHandler importExportHandler, LNElement xmlElement) {
        super(importExportHandler, xmlElement);
    }

    @Override
    protected UserActionList getUserActionList(DOMExplorerDetailSection domExplorerDetailSection) {
        UserActionList ual = new UserActionList();

        // The "new" submenu lists a timer first, then a separator, then another folder, so folders
        // can be nested to any depth.
        ual.addChildren(new DOMUserActions.NewNodeUserActionList(domExplorerDetailSection, this,
                                                  TimerElement.newNodeConfiguration,
                                                  DOMUserActions.NewNodeConfiguration.SEPARATOR,
                                                  newNodeConfiguration));
        ual.addSeparator();
        // This action is created twice with the boolean flag flipped, which gives the two separate
        // cut and copy entries.
        ual.add(new DOMUserActions.CutOrCopyNodeUserAction(domExplorerDetailSection, this, true));
        ual.add(new DOMUserActions.CutOrCopyNodeUserAction(domExplorerDetailSection, this, false));
        // Paste accepts only timers and timer folders, so no other element type can be dropped
        // into this folder.
        ual.add(new DOMUserActions.PasteUserAction(domExplorerDetailSection, this,
                                    TimerElement.class,
                                    TimerFolderElement.class));
        ual.add(new DOMUserActions.SortChildrenUserAction(domExplorerDetailSection, this));
        ual.add(new DOMUserActions.DeleteNodeUserAction(domExplorerDetailSection, this));
        // The separator keeps rename apart from the structural actions above it.
        ual.addSeparator();
        ual.add(new DOMUserActions.RenameUserAction(domExplorerDetailSection, this));
        return ual;
    }
}
