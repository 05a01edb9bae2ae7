/*
 * A root-level folder that holds connection nodes. Its context menu offers creating a new
 * TestConnectionNode and pasting only that class, and getConnections exposes the children as a
 * typed list for TestRootNode.getConnecitons.
 */
package com.calnolio.common.dom.base.test.node;

import com.calnolio.common.dom.base.node.AbstractDOMRootFolderNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.lisa.useraction.UserActionList;

import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;

public class TestDOMConnectionFolderNode extends AbstractDOMRootFolderNode {

    public TestDOMConnectionFolderNode(@NotNull UIName uiName) {
        super(uiName);
    }

    public TestDOMConnectionFolderNode(DOMImportExportHandler reader, LNElement lnElement) {
        super(reader, lnElement);
    }

    @Override
    protected UserActionList getUserActionList(DOMExplorerDetailSection domExplorerDetailSection) {
        final UserActionList userActions = new UserActionList();
        userActions.addChildren(new DOMUserActions.NewNodeUserActionList(domExplorerDetailSection, this,
                new DOMUserActions.NewNodeConfiguration<TestConnectionNode>(TestConnectionNode.class,
                        UIText.DE("Verbindung"), Symbol.SUSAPARSER_16)));
        // Paste is limited to TestConnectionNode, the only type the create submenu offers.
        userActions.add(new DOMUserActions.PasteUserAction(domExplorerDetailSection, this, TestConnectionNode.class));
        return userActions;
    }

    public List<TestConnectionNode> getConnections(){
        // The double cast reinterprets the child list without copying or checking it; reading an
        // element as TestConnectionNode throws ClassCastException if that child is of another
        // type.
        return (List<TestConnectionNode>)(List)getChildren();
    }
}
