/*
 * Edit controller for description nodes. It exposes no editable values, returning null for every
 * key and an empty list from every set. It also builds the node's context menu. The menu holds
 * navigation actions, help-document actions when the node has children, a new-node submenu,
 * clipboard and delete actions, then sort and rename, with separators between groups.
 */
package com.calnolio.common.dom.base.section;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMDescriptionNode;
import com.calnolio.common.dom.script.elements.HelpTopicDescriptionElementWrapper;
import com.calnolio.lisa.doc.pdf.action.PDFUserActionList;
import com.calnolio.lisa.help.HelpMediaDocumentSourceBook;
import com.calnolio.lisa.useraction.UserActionList;

import java.util.Collections;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.locale.DisplayDataFormatContextManager;

public class DescriptionNodeEditController extends AbstractDOMEditController<DOMDescriptionNode> {

    public DescriptionNodeEditController(DOMDescriptionNode node) {
        super(node);
    }

    @Override
    protected Object doGetValue(DOMUIContext domuiContext, DOMDescriptionNode domDescriptionNode,  String key) {
        return null;
    }

    @Override
    protected List<String> doSetValue(DOMUIContext domuiContext,  DOMDescriptionNode domDescriptionNode,  String key, Object value) {
        return Collections.emptyList();
    }

    @Override
    protected UserActionList doGetUserActionList(DOMDescriptionNode node, DOMExplorerDetailSection section) {
        UserActionList userActionList = new UserActionList();

        userActionList.add(new DOMUserActions.AsRootUserAction(section, node, false));
        userActionList.add(new DOMUserActions.OneFolderUpUserAction(section, false));
        userActionList.addSeparator();

        // Help actions appear only for a node with children. The help topic is built from the
        // section's display name and the section's currently selected DOM node, which may differ
        // from node, with the group id fixed at -1.
        if (!node.getChildren().isEmpty()) {
            String domSectionName = DisplayDataFormatContextManager.toDisplayString((Data) section.getSectionConfig().getDOMSectionName());
            long groupId = -1;
            AbstractDOMNode selectedDOMNode = section.getSelectedDOMNode();
            HelpTopicDescriptionElementWrapper helpTopic = new HelpTopicDescriptionElementWrapper(domSectionName, selectedDOMNode, groupId);
            // Builds a PDF action list over a help media source for that topic and merges its
            // actions into the menu.
            PDFUserActionList actionList = new PDFUserActionList.PDFUserActionListBuilder(section.getUIContext()).setMediaDocumentSources(new HelpMediaDocumentSourceBook(helpTopic, null)).build();
            userActionList.addAll(actionList);
            userActionList.addSeparator();
        }

        // New-node entries come from DOMDescriptionNode.NEW_NODE_CONFIG and are added as a
        // submenu.
        userActionList.addChildren(new DOMUserActions.NewNodeUserActionList(
                section, node, DOMDescriptionNode.NEW_NODE_CONFIG));

        userActionList.addSeparator();
        // true makes a cut action and false a copy action, as in the multi-selection controller.
        userActionList.add(new DOMUserActions.CutOrCopyNodeUserAction(section, node, true));
        userActionList.add(new DOMUserActions.CutOrCopyNodeUserAction(section, node, false));
        // The paste action is given DOMDescriptionNode.class along with the target node.
        userActionList.add(new DOMUserActions.PasteUserAction(section,node, DOMDescriptionNode.class));
        userActionList.add(new DOMUserActions.DeleteNodeUserAction(section,node));

        userActionList.addSeparator();
        userActionList.add(new DOMUserActions.SortChildrenUserAction(section, node));
        userActionList.add(new DOMUserActions.RenameUserAction(section, node));

        return userActionList;
    }



}
