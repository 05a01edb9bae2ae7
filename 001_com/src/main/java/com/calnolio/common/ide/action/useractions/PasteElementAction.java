/*
 * Pastes IDE nodes from the clipboard under the explorer's current node. Clipboard meta info is
 * checked first, without loading the full content, and that check drives both the enabled state
 * and execution. A copy becomes one CopyNodeAction built from the serialized trees. A cut becomes
 * a compound of MoveNodeActions, one for each clipboard node that can legally move under the
 * target. The built action is run through the context's action handler.
 */
package com.calnolio.common.ide.action.useractions;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.IDENodeClipboardContent;
import com.calnolio.common.ide.action.AbstractExplorerIDEActionListener;
import com.calnolio.common.ide.action.CompoundAction;
import com.calnolio.common.ide.action.CopyNodeAction;
import com.calnolio.common.ide.action.IDEAction;
import com.calnolio.common.ide.action.MoveNodeAction;
import com.calnolio.common.ide.io.IDEVersion;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.structure.ProjectNode;
import com.calnolio.common.ide.nodes.util.IDENodeHelper;
import com.calnolio.lisa.widgets.LNKeyStroke;

import java.util.Collections;
import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

import ln.base_binding.ObservableValue;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;

import calnolio.api.dashboard.data.DashboardDataKey;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PasteElementAction extends AbstractExplorerIDEActionListener {

    public static final String ACTION_KEY = "ACTION_PASTE_ELEMENT";

    public PasteElementAction(IDEContext ideContext) {
        super(ideContext, ACTION_KEY, Symbol.PASTE_16);
        // update reads the clipboard as well as the selection, so the enabled state is recomputed
        // whenever the window is activated. It passes null as the old selection.
        ideContext.getXWindow().addActivatedListener( () ->
            update(
                    getIDEContext().getIDEPanel().propSelectedNodes(),
                    null,
                    getIDEContext().getIDEPanel().propSelectedNodes().get()));
    }

    @NotNull
    @Override
    public UIText getShortDescription() {
        return UIText.DE("Einfügen (DE:Kopieren)");
    }

    @Override
    public UIText getLongDescription() {
        return UIText.DE("Das Element aus der Zwischenablage wird an der markierten Position eingefügt.");
    }

    @NotNull
    @Override
    public List<LNKeyStroke> getDefaultAccelerators() {
        return Collections.singletonList(LNKeyStroke.PASTE);
    }

    @Override
    protected void executeAction(List<? extends IDENode> selection) {
        // The selection argument is not used; the paste target is always the panel's current node.
        if (IDENodeClipboardContent.isPresentInClipboard()) {
            IDEContext context = getIDEContext();
            // Clipboard access is passed in as suppliers, so createPasteAction does not depend on
            // the system clipboard itself.
            IDEAction action = createPasteAction(getIDEContext(),
                    (AbstractIDENode) context.getIDEPanel().propCurrentNode().get(),
                    IDENodeClipboardContent::getMetaInfo,
                    IDENodeClipboardContent::fromClipboard);
            // A null action means the clipboard has nothing valid or nothing movable for this
            // target.
            if(action != null) {
                context.getActionHandler().executeAction(context, action);
            }
        }
    }

    @Override
    protected void update(ObservableValue<List<? extends IDENode>> source,
                          @Nullable List<? extends IDENode> oldSelection,
                          @Nullable List<? extends IDENode> newSelection) {
        IDEContext context = getIDEContext();
        // The current node, not newSelection, is the candidate parent; a null or read-only node
        // disables the action.
        AbstractIDENode parentNode = (AbstractIDENode) context.getIDEPanel().propCurrentNode().get();
        setEnabled(parentNode != null &&
                parentNode.isWritable(context) &&
                isValidPaste(context, IDENodeClipboardContent.getMetaInfo(), parentNode));
    }

    static IDEAction createPasteAction(IDEContext context,
                                       AbstractIDENode parentNode,
                                       Supplier<IDENodeClipboardContent.ClipboardMetaInfo> metaInfoSupplier,
                                       Supplier<IDENodeClipboardContent> contentSupplier) {
        // Only the cheap meta info is checked before the full clipboard content is loaded.
        if (isValidPaste(context, metaInfoSupplier.get(), parentNode)) {
            IDENodeClipboardContent clipboardContent = contentSupplier.get();
            assert (clipboardContent != null);

            // A copy wins over a cut if the content reports both.
            if (clipboardContent.isCopy()) {
                return new CopyNodeAction(context,
                        clipboardContent.getSerializedTrees(),
                        parentNode);
            }

            if (clipboardContent.isCut()) {
                // For a cut, each accepted move is added to one compound action, so the whole
                // paste is undone as a single step.
                CompoundAction compoundAction = new CompoundAction(CompoundAction.UndoOrder.INSERTION);
                for (IDENode clipboardNode : clipboardContent.getNodes(context)) {
                    // Nodes that cannot move are skipped silently. For example, cutting A and B
                    // where A is already a child of the target moves only B, and if no node
                    // qualifies, the method returns null.
                    if (canMoveInto(parentNode, (AbstractIDENode) clipboardNode)) {
                        compoundAction.addAction(
                                new MoveNodeAction((AbstractIDENode) clipboardNode,
                                parentNode));
                    }
                }

                if(!compoundAction.isEmpty()) {
                    return compoundAction;
                }
            }
        }
        return null;
    }

    /**
     * @return true, if the content of the clipboard can be pasted on the corresponding node;
     * this is the case, if the content matches with the selected node and if the current
     * version of the ide is able to open the version of the content of the clipboard.
     */
    protected static boolean isValidPaste(IDEContext context,
                               IDENodeClipboardContent.ClipboardMetaInfo metaInfo,
                               AbstractIDENode newChildParent) {
        // Missing meta info rejects the paste.
        if (metaInfo != null) {

            ProjectNode project = (ProjectNode) context.getIDEPanel().propRootNode().get();
            // Each mandatory ancestor key is resolved within the current project and must give a
            // node that is an ancestor of the target parent; an empty key list passes this test.
            Function<DashboardDataKey, AbstractIDENode> referencedNodeResolver = key -> (AbstractIDENode)
                    context.getExternalAccessManager().getNodeResolver().findNode(project, key);

            // Copied content is accepted from any context, other types only when local. A missing
            // IDE version or a version the current IDE cannot open rejects the paste.
            return (metaInfo.getType() == IDENodeClipboardContent.TYPE_COPY || metaInfo.isLocal(context) ) &&
                    metaInfo.getIDEVersion() != null &&
                    IDEVersion.getCurrentVersion().canOpen(metaInfo.getIDEVersion().getSoftwareVersion()) &&
                    IDENodeHelper.parentSupportsChildren(context.getIDEPanel().getProjectLanguageLevel(),
                            metaInfo.getNodeMetaInfoIDs(), newChildParent) &&
                    metaInfo.getMandatoryAncestorKeys().stream().map(referencedNodeResolver).allMatch(
                            ancestorNode -> (ancestorNode != null && ancestorNode.isAncestorOf(newChildParent)));
        }
        else {
            return false;
        }
    }

    private static boolean canMoveInto(AbstractIDENode parent, AbstractIDENode nodeToMove) {
        // A node that is already a direct child of the target would not move, so it is rejected.
        if(parent.equals(nodeToMove.getParent())) {
            return false;
        }
        // Walking up from the target rejects a move of a node into itself or into one of its own
        // descendants. For example, moving P under its grandchild G reaches P on the walk and
        // returns false.
        AbstractIDENode ancestor = parent;
        while(ancestor != null) {
            if(ancestor.equals(nodeToMove)) {
                return false;
            }
            ancestor = ancestor.getParent();
        }
        return true;
    }

}
