/*
 * Root folder node for enum elements in the taxonomy tree, built either from a display name or
 * from a stored XML element. It shows a root-folder detail panel linked to the enum help topic.
 * Its context menu offers navigation, creation of enum entries, dimension references and folders,
 * pasting and sorting.
 */
package com.calnolio.common.dom.taxonomy.elements;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSection;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.detailpanel.DOMRootFolderDPSection;
import com.calnolio.common.dom.base.node.AbstractDOMRootFolderNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.useraction.UserActionList;

import ln.base_data.i18n.UIName;
import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;

/**
 * This is the root folder of the enum elements.
 */
public class EnumRootElement extends AbstractDOMRootFolderNode {
    private static final long serialVersionUID = -6205369370409147356L;

    public EnumRootElement(@NotNull UIName typeName) {
        super(typeName);
    }

    public EnumRootElement(DOMImportExportHandler importExportHandler, LNElement element) {
        super(importExportHandler, element);
    }

    @Override
    public DOMDPSection createDOMDPSection(DOMUIContext context, DOMDPSectionModel model, boolean tabbed, DOMGUIController.Mode mode, com.calnolio.common.dom.base.detailpanel.DOMGUIController.Options... options) {
        // The detail panel is always a DOMRootFolderDPSection with the enum help ID; the tabbed
        // argument is not passed on.
        return new DOMRootFolderDPSection(context, model, HelpID.create("ReportBookDesigner.Enum"), mode, options);
    }

    @Override
    protected UserActionList getUserActionList(DOMExplorerDetailSection section) {
        final UserActionList list = new UserActionList();

        // The menu is built in groups: navigation, then creation, then clipboard and sorting, with
        // a separator after each group.
        list.add(new DOMUserActions.AsRootUserAction(section, this, false));
        list.add(new DOMUserActions.OneFolderUpUserAction(section, false));

        list.addSeparator();

        // The creation submenu lists two enum element configurations, a separator, then the folder
        // configuration, all taken from static fields of EnumElement and EnumFolderElement.
        list.addChildren(new DOMUserActions.NewNodeUserActionList(section, this,
                EnumElement.newElementConfig, EnumElement.newDimensionReferenceConfig, DOMUserActions.NewNodeConfiguration.SEPARATOR,
                EnumFolderElement.newFolderConfig));

        list.addSeparator();

        // Paste accepts only EnumElement and EnumFolderElement nodes. Unlike the folder nodes,
        // this list has no cut, copy, delete or rename entry.
        list.add(new DOMUserActions.PasteUserAction(section, this, EnumElement.class, EnumFolderElement.class));
        list.add(new DOMUserActions.SortChildrenUserAction(section, this));

        list.addSeparator();

        return list;
    }

}
