/*
 * A root-level folder for provider nodes, built the same way as the connection folder. Its context
 * menu creates TestProviderNode children, labelled "Provider" with the one-to-n relation symbol,
 * and paste accepts only TestProviderNode.
 */
package com.calnolio.common.dom.base.test.node;

import com.calnolio.common.dom.base.node.AbstractDOMRootFolderNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.lisa.useraction.UserActionList;

import ln.base_data.Data;
import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;

public class TestDOMProviderFolder extends AbstractDOMRootFolderNode {

    public TestDOMProviderFolder(@NotNull UIName uiName) {
        super(uiName);
    }

    public TestDOMProviderFolder(DOMImportExportHandler reader, LNElement lnElement) {
        super(reader, lnElement);
    }

    @Override
    protected UserActionList getUserActionList(DOMExplorerDetailSection domExplorerDetailSection) {
        final UserActionList userActions = new UserActionList();
        // The diamond lets the configuration's type be inferred from the TestProviderNode class
        // literal.
        userActions.addChildren(new DOMUserActions.NewNodeUserActionList(domExplorerDetailSection, this,
                new DOMUserActions.NewNodeConfiguration<>(TestProviderNode.class,
                        UIText.DE("Provider"), Symbol.ONE_TO_N_RELATION)));
        // Paste is restricted to the same class that the create entry produces.
        userActions.add(new DOMUserActions.PasteUserAction(domExplorerDetailSection, this, TestProviderNode.class));
        return userActions;
    }
}
