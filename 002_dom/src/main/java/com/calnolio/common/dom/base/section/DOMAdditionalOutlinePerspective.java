/*
 * Shows an outline whose root is a node given separately from the node passed to the base class.
 * The constructor lets the base class set up first. It then puts the given root into the view
 * model and asks the explorer config whether that root row is visible. The title comes from the
 * view model's current root, while getRootNode returns the root stored at construction. The custom
 * user action it supplies re-runs path expansion through a controller that picks an expansion mode
 * from each path's length.
 */
package com.calnolio.common.dom.base.section;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.useraction.AbstractUserAction;
import com.calnolio.lisa.widgets.treetable.Expandable;
import com.calnolio.lisa.widgets.treetable.LNTreeTableExpansionController;
import com.calnolio.lisa.widgets.treetable.LNTreeTableModel;
import com.calnolio.lisa.widgets.treetable.LNTreeTableSelection;

import java.awt.event.ActionEvent;

import javax.swing.tree.TreePath;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;

public class DOMAdditionalOutlinePerspective extends AbstractDOMOutlinePerspective {
    private final AbstractDOMNode root;

    public DOMAdditionalOutlinePerspective(DOMUIContext uiContext, DOMSectionConfig sectionConfig, DOMExplorerConfig explorerConfig, AbstractDOMNode node, AbstractDOMNode root) {
        super(uiContext, sectionConfig, explorerConfig, node);
        this.root = root;
        this.getViewModel().setRoot(root);
        this.getTreeTable().setRootVisible(explorerConfig.isRootVisible(root));
    }

    @Override
    @NotNull
    public Data getPerspectiveTitle() {
        // Text.safeValueOf wraps the root's toString, and the cast only changes the static type to
        // Data.
        return (Data)Text.safeValueOf(this.getViewModel().getRoot().toString());
    }

    @Override
    String getDOMTitle() {
        return this.getViewModel().getRoot().toString();
    }

    @Override
    AbstractUserAction createCustomUserAction(UIContext uiContext, Expandable expandable) {
        return new DOMAdditionalOutlinePerspective.CollapseAllAction(uiContext, expandable);
    }

    @Override
    AbstractDOMNode getRootNode() {
        return this.root;
    }

    private static class ExpansionModeController implements LNTreeTableExpansionController {
        private ExpansionModeController() {
        }

        @Override
        public byte getExpansionMode(LNTreeTableModel model, LNTreeTableSelection selection, TreePath path) {
            // Returns mode 4 when the path has at least one component and 2 otherwise; this byte
            // is what the tree table's expansion logic receives for each path.
            return path.getPathCount() >= 1 ? (byte) 4 : (byte) 2;
        }
    }

    private static class CollapseAllAction extends AbstractUserAction {
        private final Expandable expandable;

        private CollapseAllAction(UIContext uiContext, Expandable expandable) {
            super(uiContext, UIText.DE("Alle Ebenen zuklappen"), Symbol.FOLDER_COLLAPSE_16);
            this.expandable = expandable;
        }

        protected void execute(ActionEvent e) {
            // A new controller is built for each run, but it holds no state, so every run behaves
            // the same.
            this.expandable.expandPathes(new DOMAdditionalOutlinePerspective.ExpansionModeController());
        }
    }
}
