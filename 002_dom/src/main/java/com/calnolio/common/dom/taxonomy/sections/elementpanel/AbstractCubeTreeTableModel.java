/*
 * Tree table model over a cube element's DOM subtree, with two kinds of extra rows. The context's
 * additional children manager supplies the children of field or reference concepts and of field
 * child rows. A shared separator element follows the last node's children when that node's final
 * child is a sum. While activated, the model listens for value entry changes and merges them into
 * one deferred update that is either a full reset or a data-changed event. It also precomputes,
 * once, whether any concept uses debit/credit look and feel or has a description.
 */
package com.calnolio.common.dom.taxonomy.sections.elementpanel;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.ConceptSeparatorElement;
import com.calnolio.common.dom.base.node.DOMNode;
import com.calnolio.common.dom.taxonomy.elements.ConceptElement;
import com.calnolio.common.dom.taxonomy.elements.ValueEntryElement;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.AbstractInstanceDocumentValueEditorModel;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentCommentManager;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueEntryListener;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueManager;
import com.calnolio.common.dom.taxonomy.sections.elementpanel.additionalchildren.AdditionalChildrenNode;
import com.calnolio.common.dom.taxonomy.sections.elementpanel.additionalchildren.FieldChildRowNode;
import com.calnolio.common.dom.taxonomy.sections.elementpanel.additionalchildren.RowDimensionNode;
import com.calnolio.lisa.widgets.table.LNCellBorderStyle;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.treetable.AbstractLNTreeTableViewModel;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import java.util.Iterator;
import java.util.List;

import ln.base_data.other.UUID;

/**
 * Abstract super class for tree table models, representing a cube.
 */
public abstract class AbstractCubeTreeTableModel extends AbstractLNTreeTableViewModel {
    /**
     * Index of the tree column; isCommentable treats only columns after it as commentable.
     */
    public static final byte EXPLORER_COLUMN = 0;

    /** This element will be added at the end of the table after all other elements. */
    public static final ConceptSeparatorElement FAKE_SEPARATOR_ELEMENT = new ConceptSeparatorElement();
    static {
        // The separator is static and shared by every model instance, which is why getParent
        // recognises it by identity and resolves its parent from the asking model's tree.
        FAKE_SEPARATOR_ELEMENT.setSeparatorMode(ConceptSeparatorElement.SeparatorMode.EMPTY_HALF_LINE);
    }

    public static final LNCellFormat FAKE_SEPERATOR_CELL_FORMAT
            = LNCellFormatFactory.FORMAT_NONE_TRAVERSABLE_LEFT.cloneFormat();
    static {
        FAKE_SEPERATOR_CELL_FORMAT.setBorderStyle(2, LNCellBorderStyle.WHITE);
        FAKE_SEPERATOR_CELL_FORMAT.setBorderStyle(3, LNCellBorderStyle.WHITE);
    }

    /**
     * For such concepts the additional children manager, not the DOM, supplies the children.
     */
    private static boolean isFieldOrReference(ConceptElement parent) {
        return parent.getFieldType().isField() || parent.getFieldType().isReference();
    }

    /* ======================================================================================================= */

    private final CubeContext cubeContext;
    private final NodeFlags nodeFlags;
    private UpdateScheduler updateScheduler = new UpdateScheduler();

    private final InstanceDocumentValueEntryListener valueEntryListener = (path, entryUUID) -> {
        // Sub-entry, multi-dimension and row list changes request a full reset; any other path
        // requests only a data-changed event.
        if (path.equals(AbstractInstanceDocumentValueEditorModel.SUB_ENTRY_CHANGED)
                || path.equals(AbstractInstanceDocumentValueEditorModel.MULTI_DIMENSION_CHANGED)
                || path.equals("rowListKey")) {
            updateScheduler.schedule(true);
        } else {
            updateScheduler.schedule(false);
        }
    };

    public AbstractCubeTreeTableModel(CubeContext cubeContext) {
        super(cubeContext.getCubeElement());

        this.cubeContext = cubeContext;
        this.nodeFlags = new NodeFlags(cubeContext.getCubeElement());
    }

    @Override
    public void activate() {
        // The listener is registered here and removed in deactivate, so the two calls must be
        // paired.
        getValueManager().addValueEntryListener(valueEntryListener);
    }

    @Override
    public void deactivate() {
        getValueManager().removeValueListener(valueEntryListener);
    }

    public void update(boolean readd) {
        // True fires a total reset of the tree; false only signals changed data.
        if (readd) {
            fireTreeTableTotalReset();
        } else {
            fireTreeTableDataChanged();
        }
    }

    @Override
    public AbstractDOMNode getRoot() {
        return (AbstractDOMNode) super.getRoot();
    }

    @Override
    public Object getParent(Object node) {
        // The separator is not part of the DOM, so its parent is recomputed as the current last
        // node on each call.
        if (node == FAKE_SEPARATOR_ELEMENT) {
            return findLastNode(getRoot());
        } else {
            return ((AbstractDOMNode) node).getParent();
        }
    }

    @Override
    public Object getChild(Object parent, int index) {
        // A non-null child from the manager wins; otherwise lookup falls through to the separator
        // check and the DOM children.
        if ((parent instanceof ConceptElement && isFieldOrReference((ConceptElement) parent))
                || (parent instanceof FieldChildRowNode)) {
            // additional child nodes of fields, references and field child rows
            Object dummyChildNode = getContext().getAdditionalChildrenManager().getChild(parent, index);
            if (dummyChildNode != null) {
                return dummyChildNode;
            }
        }

        AbstractDOMNode lastNode = findLastNode(getRoot());

        // The index one past the last node's children yields the separator; for example, a last
        // node with 3 children returns it for index 3.
        if (parent == lastNode && index == lastNode.getChildren().size()) {
            return FAKE_SEPARATOR_ELEMENT;
        }
        List<? extends AbstractDOMNode> children = ((AbstractDOMNode) parent).getChildren();
        return children.get(index);
    }

    @Override
    public int getChildCount(Object parent) {
        // An invalid model shows an empty tree: every node has no children and isLeaf is true.
        if (isInvalid()) {
            return 0;
        }

        // For these parents the manager's count replaces the DOM count entirely, even when it is
        // zero.
        if ((parent instanceof ConceptElement && isFieldOrReference((ConceptElement) parent))
                || (parent instanceof FieldChildRowNode)) {
            // additional child nodes of fields, references and field child rows
            return getContext().getAdditionalChildrenManager().getChildCount(parent);
        }

        AbstractDOMNode lastNode = findLastNode(getRoot());
        // One extra row is counted only when the last node's final child is a sum concept. For
        // example, children [A, B, Sum] give a count of 4, and index 3 is the separator.
        if (lastNode == parent && !lastNode.getChildren().isEmpty()) {
            // a trailing sum gets the separator element appended behind it
            AbstractDOMNode lastNodeChild = lastNode.getChildren().get(lastNode.getChildren().size() - 1);
            if (lastNodeChild instanceof ConceptElement
                    && ((ConceptElement) lastNodeChild).getFieldType().isSum()) {
                return lastNode.getChildren().size() + 1;
            }
        }

        return ((AbstractDOMNode) parent).getChildren().size();
    }

    @Override
    public int getIndexOfChild(Object parent, Object child) {
        if (child == FAKE_SEPARATOR_ELEMENT) {
            // The separator's index equals the DOM child count, matching getChild.
            return ((AbstractDOMNode) parent).getChildren().size();
        } else {
            if ((parent instanceof ConceptElement && isFieldOrReference((ConceptElement) parent))
                    || (parent instanceof FieldChildRowNode)) {
                // additional child nodes of fields, references and field child rows
                return getContext().getAdditionalChildrenManager().getIndexOfChild(parent, child);
            }

            List<?> children = ((AbstractDOMNode) parent).getChildren();
            return children.indexOf(child);
        }
    }

    @Override
    public boolean isLeaf(Object node) {
        return isInvalid() || getChildCount(node) == 0;
    }

    /**
     * Non-field concepts are always protected, and fields are protected when the value manager
     * reports a dialog-edition lock. Field child rows inherit the answer of their field, and any
     * other node is writable.
     */
    public boolean isFieldWriteProtected(Object node) {
        if (node instanceof ConceptElement) {
            if (!((ConceptElement) node).getFieldType().isField()) {
                // only fields can hold values
                return true;
            }
            ConceptElement concept = (ConceptElement) node;
            return getValueManager()
                    .isElementLockedFor(concept, InstanceDocumentValueManager.LockType.DIALOG_EDITION)
                    .isElementLocked();
        } else if (node instanceof FieldChildRowNode) {
            return isFieldWriteProtected(((FieldChildRowNode) node).getField());
        } else {
            return false;
        }
    }

    /**
     * Returns whether the whole cube model is in an invalid state.
     */
    protected abstract boolean isInvalid();

    protected CubeContext getContext() {
        return cubeContext;
    }

    protected final InstanceDocumentValueManager getValueManager() {
        return cubeContext.getValueManager();
    }

    protected boolean isDebitCreditUsed() {
        return nodeFlags.isDebitCreditUsed;
    }

    public boolean isDescriptionUsed() {
        return nodeFlags.isDescriptionUsed;
    }

    /**
     * Computed once in the constructor, so later changes to the subtree are not reflected.
     */
    private static class NodeFlags {
        public final boolean isDebitCreditUsed;
        public final boolean isDescriptionUsed;
        private NodeFlags(DOMNode rootNode) {
            Iterator<AbstractDOMNode> walkIt = rootNode.getTreeIterator();

            boolean isDebitCredit = false;
            boolean hasDescription = false;

            // Stops early once both flags are true.
            while (walkIt.hasNext() && (!isDebitCredit || !hasDescription)) {
                AbstractDOMNode node = walkIt.next();
                if (node instanceof ConceptElement) {
                    // Assumes every ConceptElement is also a ValueEntryElement.
                    ValueEntryElement valueEntry = (ValueEntryElement) node;
                    if (valueEntry.getDebitCreditConf().isDebitCreditLookAndFeel()) {
                        isDebitCredit = true;
                    }
                    if (node.getDescription() != null && !node.getDescription().isEmpty()) {
                        hasDescription = true;
                    }
                }
            }

            this.isDebitCreditUsed = isDebitCredit;
            this.isDescriptionUsed = hasDescription;
        }
    }

    /**
     * Follows the last child at each level down to a leaf. A childless root is its own last node,
     * a leaf position concept is returned itself, and any other leaf returns its parent. For
     * example, root, then group G, then children [X, Y] with Y a non-position leaf, gives G.
     */
    private AbstractDOMNode findLastNode(AbstractDOMNode parent) {
        List<AbstractDOMNode> children = parent.getChildren();
        if (children.isEmpty()) {
            if (parent == getRoot()) {
                return parent;
            } else {
                if (parent instanceof ConceptElement) {
                    if (((ConceptElement) parent).getFieldType().isPosition()) {
                        return parent;
                    }
                }
                return parent.getParent();
            }
        } else {
            return findLastNode(children.get(children.size() - 1));
        }
    }

    /**
     * Column 0 is never commentable; later columns are commentable for concepts, row dimension
     * nodes and additional children nodes.
     */
    protected boolean isCommentable(Object node, int i) {
        return i > EXPLORER_COLUMN
                && (
                node instanceof ConceptElement
                        || node instanceof RowDimensionNode
                        || node instanceof AdditionalChildrenNode
        );
    }

    public abstract InstanceDocumentCommentManager.CommentState hasComment(Object node, int i);

    /* UpdateScheduler ==================================================================================================== */

    private class UpdateScheduler implements Runnable {
        private void schedule(boolean rebuild) {
            // Repeated calls before the queued run accumulate the rebuild flag, so a
            // full-reset request is kept even if a later data-only request follows.
            this.pendingRebuild |= rebuild;

            // Only the first call before the queued run posts a task; later calls just add their
            // flag.
            if (!scheduled) {
                LNSwingUtilities.invokeLater(UpdateScheduler.this);
                scheduled = true;
            }
        }

        private boolean scheduled = false;
        private boolean pendingRebuild;

        @Override
        public void run() {
            // Applies the accumulated flag once, then resets both fields so the next change queues
            // a fresh run.
            update(pendingRebuild);
            pendingRebuild = false;
            scheduled = false;
        }
    }
}
