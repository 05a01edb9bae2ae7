package com.calnolio.common.ide.action;

import com.calnolio.common.ide.IDEContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;

import ln.base_util.IteratorUtil;

/**
 * An {@link IDEAction} combining several single {@link IDEAction}s.
 */
public class CompoundAction implements IDEAction, IDEAction.KillableIDEAction {

    private final List<IDEAction> actions = new ArrayList<>();
    private final UndoOrder undoOrder;

    /**
     * Constructor with a default {@link UndoOrder#REVERSE} strategy.
     *
     * @param actions actions
     */
    public CompoundAction(final IDEAction... actions) {
        this(UndoOrder.REVERSE, actions);
    }

    /**
     * Constructor.
     *
     * @param undoOrder undo order
     * @param actions   actions that quasi represent an atomic operation
     */
    public CompoundAction(final UndoOrder undoOrder, final IDEAction... actions) {
        this.actions.addAll(Arrays.asList(actions));
        this.undoOrder = undoOrder;
    }

    /** {@inheritDoc} **/
    @Override
    public void execute(final IDEContext ideContext) {
        // Sub-actions run in insertion order; one that throws stops the rest, with earlier ones
        // already applied.
        this.actions.forEach(action -> action.execute(ideContext));
    }

    /** {@inheritDoc} **/
    @Override
    public void prepareUndo(final IDEContext context) {
        undoOrder.apply(context, actions, IDEAction::prepareUndo);
    }

    /** {@inheritDoc} **/
    @Override
    public void undo(final IDEContext ideContext) {
        this.undoOrder.apply(ideContext, actions, IDEAction::undo);
    }

    public void addAction(IDEAction action) {
        actions.add(action);
    }

    /**
     * Executes the compound action using the action handler if it's not empty.
     *
     * @param context IDEContext
     */
    public void executeIfNotEmpty(final IDEContext context) {
        if (!isEmpty()) {
            // Empty compounds are not submitted, so they leave no entry in the undo history.
            context.getActionHandler().executeNowUndoAfterCurrentAction(context, this, true);
        }
    }

    /** {@inheritDoc} **/
    @Override
    public String debugInfo(final IDEContext context) {
        final StringBuilder builder = new StringBuilder();
        builder.append("CompoundAction ").append(this.actions.size()).append(" Actions (").append(this.undoOrder).append(": ");
        final Iterator<IDEAction> it = this.actions.iterator();
        while (it.hasNext()) {
            final IDEAction action = it.next();
            final String debugInfo = action.debugInfo(context);
            builder.append("(").append(debugInfo).append(")");
            if (it.hasNext()) {
                builder.append(" + ");
            }
        }
        return builder.toString();
    }

    /**
     * Creates a tree structure with the actions of the compound action as children.
     *
     * @param context the editor's IDEContext
     * @return the history node
     */
    @Override
    public ActionHistoryNode getHistoryNode(IDEContext context) {
        return new CompoundHistoryNode(context, this);
    }

    public boolean isEmpty() {
        return actions.isEmpty();
    }

    @Override
    public void kill(IDEContext ideContext) {
        this.actions.forEach(action -> {
            // Only killable sub-actions are killed; the others are left unchanged.
            if (action instanceof KillableIDEAction) {
                KillableIDEAction killableAction = (KillableIDEAction) action;
                killableAction.kill(ideContext);
            }
        });
    }

    protected final List<IDEAction> getActions() {
        return Collections.unmodifiableList(actions);
    }

    /**
     * An undo order of the sub {@link IDEAction}s.
     */
    public enum UndoOrder {

        REVERSE {
            @Override
            void apply(IDEContext ideContext, List<IDEAction> actions, BiConsumer<IDEAction, IDEContext> consumer) {
                // Undoes the last action first, the usual order when later actions depend on
                // earlier ones.
                new IteratorUtil.ReverseIterator<>(actions).forEachRemaining(action -> consumer.accept(action, ideContext));
            }
        }, INSERTION {
                    @Override
                    void apply(IDEContext ideContext, List<IDEAction> actions, BiConsumer<IDEAction, IDEContext> consumer) {
                        actions.listIterator().forEachRemaining(action -> consumer.accept(action, ideContext));
                    }
        }, ONLY_FIRST {
            @Override
            void apply(IDEContext ideContext, List<IDEAction> actions, BiConsumer<IDEAction, IDEContext> consumer) {
                if (!actions.isEmpty()) {
                    // Only the first action is undone, for compounds whose first step restores the
                    // whole state.
                    consumer.accept(actions.get(0), ideContext);
                }
            }
        }, NO_UNDO {
            @Override
            void apply(IDEContext ideContext, List<IDEAction> actions, BiConsumer<IDEAction, IDEContext> consumer) {
                // do not undo any action at all
            }
        };

        abstract void apply(IDEContext ideContext, List<IDEAction> actions, BiConsumer<IDEAction, IDEContext> consumer);
    }

    /**
     * This {@link ActionHistoryNode} is the default implementation for a {@link IDEAction} that represents multiple
     * {@link IDEAction}s.
     */
    private static class CompoundHistoryNode extends DefaultActionHistoryNode {

        private final List<ActionHistoryNode> children;

        /**
         * Constructor.
         *
         * @param context the editor's IDEContext
         * @param action  the compound action
         */
        public CompoundHistoryNode(IDEContext context, CompoundAction action) {
            super(context, action);
            // The children are built once from the actions present at creation time; actions added
            // later do not appear.
            this.children = action.actions.stream()
                    .map(childAction -> childAction.getHistoryNode(context))
                    .collect(Collectors.toList());
        }

        @Override
        public List<ActionHistoryNode> getChildren() {
            return this.children;
        }
    }

}
