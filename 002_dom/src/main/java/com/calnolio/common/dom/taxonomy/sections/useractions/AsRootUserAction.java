/*
 * Context menu action that makes the focused tree table node the new root of the tree table's
 * model. The cube context is optional and decides whether account-based concept elements can be
 * chosen as a root through their account children. The focused node is taken as root only if it
 * has children to show; otherwise the action does nothing.
 */
package com.calnolio.common.dom.taxonomy.sections.useractions;

import static ln.base_data.i18n.UIText.DE;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.taxonomy.elements.ConceptElement;
import com.calnolio.common.dom.taxonomy.elements.enums.DetailOutlineEnum;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueManager;
import com.calnolio.common.dom.taxonomy.sections.elementpanel.CubeContext;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.useraction.AbstractUserAction;
import com.calnolio.lisa.widgets.treetable.LNTreeTable;
import com.calnolio.lisa.widgets.treetable.LNTreeTableCell;
import com.calnolio.lisa.widgets.treetable.LNTreeTableSelection;

import java.awt.event.ActionEvent;

import ln.base_data.other.Symbol;

public final class AsRootUserAction extends AbstractUserAction {

    private static final long serialVersionUID = -6213309540332683803L;
    private final LNTreeTable treeTable;
    private final CubeContext cubeContext;

    /**
     * Keeps the cube context, so account children of concept elements are taken into account.
     */
    public static AsRootUserAction createWithCubeContextAsRootUserAction(final CubeContext cubeContext,
            final LNTreeTable treeTable) {

        return new AsRootUserAction(cubeContext.getUIContext(), treeTable, cubeContext);
    }

    /**
     * Passes no cube context, so only the generic children check applies.
     */
    public static AsRootUserAction createWithUIContextAsRootUserAction(final UIContext uiContext,
            final LNTreeTable treeTable) {

        return new AsRootUserAction(uiContext, treeTable, null);
    }

    private AsRootUserAction(final UIContext uiContext, final LNTreeTable treeTable, final CubeContext cubeContext) {
        super(uiContext, DE("Als Wurzel"), Symbol.FOLDER_AS_ROOT_16);

        this.treeTable = treeTable;
        setTooltip(getName());

        this.cubeContext = cubeContext;
    }

    @Override
    protected void execute(final ActionEvent ev) {
        final LNTreeTableSelection selection = treeTable.getSelectionModel().getSelection();
        // the cube context is absent when created with a plain UI context
        final InstanceDocumentValueManager valueManager = cubeContext != null ? cubeContext.getValueManager() : null;

        // Each step stops quietly on a missing selection or focused cell.
        if (selection != null) {
            final LNTreeTableCell focusedCell = selection.getFocusedCell();
            if (focusedCell != null) {
                // This branch needs the cube context, because valueManager is non-null only when a
                // cube context is present. A concept element with one of the four account-type
                // outlines becomes root when the value manager lists account child keys for its
                // field key.
                if (focusedCell.getNode() instanceof ConceptElement && cubeContext != null) {
                    final ConceptElement ce = ((ConceptElement)focusedCell.getNode());

                    if ((ce.getDetailOutline() == DetailOutlineEnum.ACCOUNTS_WITH_SHAREHOLDER_ID
                            || ce.getDetailOutline() == DetailOutlineEnum.ACCOUNTS
                            || ce.getDetailOutline() == DetailOutlineEnum.ACCOUNTS_TRANSACTION
                            || ce.getDetailOutline() == DetailOutlineEnum.SINGLE_DOCUMENT)
                            && !valueManager.read().getAccountChildKeys(
                                    InstanceDocumentValueManager.createFieldKey(ce)).isEmpty())
                    {
                        treeTable.getModel().setRoot(ce);
                        return;
                    }
                }
                // This branch is reached when the account test fails or does not apply, so an
                // element may still become root here if it is an AbstractDOMNode with structural
                // children.
                if (focusedCell.getNode() instanceof AbstractDOMNode) {
                    final AbstractDOMNode node = ((AbstractDOMNode) focusedCell.getNode());
                    if (node != null && !node.getChildren().isEmpty()) {
                        treeTable.getModel().setRoot(node);
                    }
                }
            }
        }
    }
}
