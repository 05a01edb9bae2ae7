/*
 * Copies or cuts a list of IDE nodes to the clipboard, then marks them in the node manager as
 * copied or cut. The Type enum supplies the icon, the clipboard type code and the shortcut, and
 * the label includes the node count. Enablement is decided once, in the constructor. Cutting needs
 * every node to allow it. Copying needs no node in the chosen subtrees to be protected.
 */
package com.calnolio.common.ide.useractions;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENodeClipboardContent;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.interfaces.LoyalNode;
import com.calnolio.common.ide.validation.NodeManager;
import com.calnolio.lisa.useraction.AbstractUserAction;
import com.calnolio.lisa.widgets.LNKeyStroke;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;

import org.jetbrains.annotations.NotNull;

public class ToClipboardUserAction extends AbstractUserAction {

    private final Type type;
    private final IDEContext context;
    private final List<AbstractIDENode> nodes;

    public ToClipboardUserAction(IDEContext context, Type type, AbstractIDENode node) {
        // The single node is wrapped with Arrays.asList, and the other constructor then copies it
        // into its own list.
        this(context, type, Arrays.asList(node));
    }

    public ToClipboardUserAction(IDEContext context, Type type, List<AbstractIDENode> nodes) {
        // Exactly one node gives the singular text. Any other count is substituted for %1; three
        // nodes, for example, give the plural text with 3.
        super(context, (type == Type.CUT)
                ? UIText.iif(nodes.size() == 1)
                    .thenDE("Ausschneiden")
                    .otherwise("%1 Elemente ausschneiden")
                    .param("%1", nodes.size())
                    .build()
                : UIText.iif(nodes.size() == 1)
                    .thenDE("Kopieren")
                    .otherwise("%1 Elemente kopieren")
                    .param("%1", nodes.size())
                    .build(),
                type.symbol);

        setAccelerator(type.getAccelerator());
        this.type = type;
        this.context = context;
        // A private copy, so later changes to the caller's list do not change what is copied or
        // marked.
        this.nodes = new ArrayList<>(nodes);

        setEnabled((type == Type.CUT && allCutEnabled())
                || (type == Type.COPY && !containsProtectedNode()));
    }

    protected void execute(ActionEvent e) {
        NodeManager nodeManager = context.getNodeManager();

        IDENodeClipboardContent content = new IDENodeClipboardContent(context, type.getCode(), nodes);
        content.toClipboard(nodeManager);

        // Marking the nodes and refreshing the panel are deferred through
        // LNSwingUtilities.invokeLater and queued only after the content has been placed on the
        // clipboard.
        LNSwingUtilities.invokeLater(() -> {
            nodes.forEach(node -> {
                nodeManager.markNode(node, type == Type.COPY ? NodeManager.NodeState.COPIED : NodeManager.NodeState.CUT);
            });

            context.getIDEPanel().refresh();
        });
    }

    private boolean containsProtectedNode() {
        return nodes.stream().anyMatch(node -> isProtected(node));
    }

    private boolean allCutEnabled() {
        return nodes.stream().allMatch(node -> node.isCutActionEnabled());
    }

    /**
     * A loyal node is protected unless isAncestorOf reports one of the nodes being copied as an
     * ancestor of its loyalty owner. The children of a loyal node are not checked. Any other node
     * is protected as soon as one of its descendants is, found by recursing through the children.
     */
    private boolean isProtected(AbstractIDENode node) {
        if (node instanceof LoyalNode && ((LoyalNode) node).isLoyal()) {
            AbstractIDENode owner = (AbstractIDENode) ((LoyalNode) node).getLoyaltyOwner();
            return !nodes.stream().anyMatch(n -> n.isAncestorOf(owner));
        }

        Iterator<?> it = node.getChildrenIterator();
        while (it.hasNext()) {
            if (isProtected((AbstractIDENode) it.next())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each constant bundles the icon, the byte code passed to IDENodeClipboardContent and the
     * keyboard accelerator.
     */
    public enum Type {

        CUT(Symbol.CUT_16, IDENodeClipboardContent.TYPE_CUT, LNKeyStroke.CUT),

        COPY(Symbol.COPY_16, IDENodeClipboardContent.TYPE_COPY, LNKeyStroke.COPY);

        private final Symbol symbol;
        private final byte code;
        private final LNKeyStroke accelerator;

        Type(@NotNull Symbol symbol, byte code, LNKeyStroke accelerator) {
            this.symbol = symbol;
            this.code = code;
            this.accelerator = accelerator;
        }

        private byte getCode() {
            return code;
        }

        private LNKeyStroke getAccelerator() {
            return accelerator;
        }

    }

}
