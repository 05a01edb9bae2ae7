/*
 * Defines a script folder node that groups scenes, input fields, script tables and nested folders.
 * It opens in a dedicated detail section, and its context menu offers creation, clipboard,
 * sorting, deletion and renaming actions limited to those child types.
 */
package com.calnolio.common.dom.script.elements.properties;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSection;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.node.DOMFolderNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.common.dom.dashboard.elements.ui.InputFieldElement;
import com.calnolio.common.dom.dashboard.elements.ui.SceneElement;
import com.calnolio.common.dom.script.sections.ScriptFolderElementDPSection;
import com.calnolio.lisa.useraction.UserActionList;

import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.xml.LNElement;

public class ScriptFolderElement extends DOMFolderNode {

    /**
     * Menu entry for creating a folder; it is also reused inside the folder's own menu to create
     * nested folders.
     */
    public static final DOMUserActions.NewNodeConfiguration NEW_NODE_CONFIG = new DOMUserActions.NewNodeConfiguration<ScriptFolderElement>(ScriptFolderElement.class, UIText.DE("Ordner"), Symbol.FOLDER_16);

    // constructor for designer
    public ScriptFolderElement() {
    }

    // constructor for serializer
    public ScriptFolderElement(DOMImportExportHandler importExportHandler, LNElement element) {
        super(importExportHandler, element);
    }

    /**
     * Only the context, section model and mode are passed on; noArguments and options are not
     * used.
     */
    public DOMDPSection createDOMDPSection(DOMUIContext uiContext, DOMDPSectionModel sectionModel, boolean noArguments, DOMGUIController.Mode mode, DOMGUIController.Options... options) {
        return new ScriptFolderElementDPSection(uiContext, sectionModel, mode);
    }

    @Override
    protected UserActionList getUserActionList(DOMExplorerDetailSection section) {
        UserActionList list = new UserActionList();
        // The new-node submenu lists scene, input field and table, then a separator, then a nested
        // folder.
        list.addChildren(new DOMUserActions.NewNodeUserActionList(section, this, SceneElement.NEW_NODE_CONFIG, InputFieldElement.NEW_NODE_CONFIG,
                ScriptTableElement.NEW_NODE_CONFIG, DOMUserActions.NewNodeConfiguration.SEPARATOR, NEW_NODE_CONFIG));
        list.addSeparator();
        // The two CutOrCopy actions differ only in their boolean flag, which yields one entry for
        // each operation.
        list.add(new DOMUserActions.CutOrCopyNodeUserAction(section, this, true));
        list.add(new DOMUserActions.CutOrCopyNodeUserAction(section, this, false));
        // The paste action is given exactly the classes the folder can create, so these must be
        // kept in step with the new-node list above.
        list.add(new DOMUserActions.PasteUserAction(section, this, ScriptFolderElement.class, SceneElement.class, InputFieldElement.class,
                ScriptTableElement.class));
        list.add(new DOMUserActions.SortChildrenUserAction(section, this));
        list.add(new DOMUserActions.DeleteNodeUserAction(section, this));
        list.addSeparator();
        list.add(new DOMUserActions.RenameUserAction(section, this));
        return list;
    }
}
