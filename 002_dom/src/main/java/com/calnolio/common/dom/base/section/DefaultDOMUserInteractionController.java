/*
 * Builds the context-menu action lists for a DOM tree table. View mode gets a copy-only list, a
 * single selection gets the clicked node's own edit-controller list, and a multi-selection gets
 * cut, copy, delete, activation, rule-activation and debug actions. For a multi-selection, a
 * NodeListBuilder turns the table selection into node lists. Each action's enabled state comes
 * from asking every validator in order: the built-in default and root validators first, then any
 * passed to the constructor. An action is enabled only when all of them grant it, and the
 * activation, rule-activation and debug entries are added to the menu only when enabled.
 */
package com.calnolio.common.dom.base.section;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.AbstractDOMRootNode;
import com.calnolio.common.dom.script.ScriptDesignerUserActions;
import com.calnolio.common.dom.script.elements.ActivatableElement;
import com.calnolio.common.dom.script.elements.tasks.pipeline.PipelineEntryElement;
import com.calnolio.common.dom.taxonomy.elements.DeactivatableElement;
import com.calnolio.common.dom.taxonomy.elements.DeactivatableElementParent;
import com.calnolio.common.dom.taxonomy.elements.RuleActivationHandler;
import com.calnolio.lisa.useraction.AbstractUserAction;
import com.calnolio.lisa.useraction.UserActionList;
import com.calnolio.lisa.widgets.treetable.LNTreeTableContext;
import com.calnolio.lisa.widgets.treetable.LNTreeTableSelection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ln.base_util.Util;

import org.jetbrains.annotations.NotNull;

/**
 * A default controller extension for selection action handling
 *
 */
public class DefaultDOMUserInteractionController extends AbstractDOMUserInteractionController {

    /**
     * Builds the node list the same way for all three purposes: the cut/copy and delete lists
     * delegate to createSimpleNodeList. That method casts every selected node to AbstractDOMNode
     * in selection order, so a selected object of another type fails with a ClassCastException.
     */
    public static final NodeListBuilder DEFAULT_NODE_LIST_BUILDER = new NodeListBuilder() {
        @Override
        public List<AbstractDOMNode> createCutOrCopyNodeList(LNTreeTableSelection selection) {
            return createSimpleNodeList(selection);
        }

        @Override
        public List<AbstractDOMNode> createDeleteNodeList(LNTreeTableSelection selection) {
            return createSimpleNodeList(selection);
        }

        @Override
        public List<AbstractDOMNode> createSimpleNodeList(LNTreeTableSelection selection) {
            Object[] nodes = selection.getSelectedNodes();

            List<AbstractDOMNode> result = new ArrayList<AbstractDOMNode>(nodes.length);
            for (Object node : nodes) {
                result.add((AbstractDOMNode)node);
            }
            return result;
        }
    };

    /**
     * Rejects a selection holding both a node and one of its ancestors for delete, cut and
     * activation. Activation also needs every node to be an ActivatableElement, debug a
     * PipelineEntryElement, and rule activation a DeactivatableElement or
     * DeactivatableElementParent. Copy is always granted, and each loop over an empty list grants
     * its action.
     */
    private static final AbstractMultiSelectionValidator defaultValidator = new AbstractMultiSelectionValidator() {
        @Override
        public boolean isDeleteActionEnabled(DOMUIContext context, List<AbstractDOMNode> nodes) {
            // Copying into a set drops duplicate entries and turns each ancestor lookup into a
            // hash lookup instead of a list scan.
            Set<AbstractDOMNode> selection = new HashSet<>(nodes);

            for(AbstractDOMNode node : selection) {
                AbstractDOMNode parent = node.getParent();

                // Walks every ancestor up to the top, not just the direct parent. Example: with A
                // and its grandchild C selected, C's parent B is not in the set but B's parent A
                // is, so delete is denied.
                while(parent != null) {
                    if(selection.contains(parent)) {
                        // currently in selection there is a parent and child, deny operation
                        return false;
                    }

                    parent = parent.getParent();
                }
            }
            return true;
        }

        @Override
        public boolean isActivationActionEnabled(DOMUIContext context, List<AbstractDOMNode> nodes) {
            for (AbstractDOMNode node : nodes) {

                AbstractDOMNode parent = node.getParent();
                // One node that is not an ActivatableElement denies activation at once, whatever
                // the tree shape.
                if (!(node instanceof ActivatableElement)) {
                    return false;
                }

                while (parent != null) {
                    // Same ancestor rule as delete, but checked with contains on the list itself,
                    // a linear scan for each ancestor.
                    if (nodes.contains(parent)) {
                        // currently in selection there is a parent and child, deny operation
                        return false;
                    }

                    parent = parent.getParent();
                }
            }

            return true;
        }

        @Override
        public boolean isGroupReportActivationActionEnabled(DOMUIContext context, List<AbstractDOMNode> nodes) {
            for (AbstractDOMNode node : nodes) {
                boolean groupReportActivationActionEnabled = node instanceof DeactivatableElement;
                boolean ruleActivationActionEnabled = node instanceof DeactivatableElementParent;
                // A node passes if it is either kind; only a node that is neither denies the
                // action.
                if (!groupReportActivationActionEnabled && !ruleActivationActionEnabled) {
                    return false;
                }
            }
            return true;
        }
        @Override
        public boolean isDebugActionEnabled(DOMUIContext context, List<AbstractDOMNode> nodes) {
            for (AbstractDOMNode node : nodes) {
                if(!(node instanceof PipelineEntryElement)) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public boolean isCopyActionEnabled(DOMUIContext context, List<AbstractDOMNode> nodes) {
            // you can always copy anything:
            return true;
        }

        @Override
        public boolean isCutActionEnabled(DOMUIContext context, List<AbstractDOMNode> nodes) {
            // Cut removes nodes, so it follows the delete rule exactly.
            return isDeleteActionEnabled(context, nodes);
        }
    };

    /**
     * Rejects delete and cut when any selected node is a direct child of the current section's
     * current DOM root. Activation and debug repeat the default validator's type checks without
     * its ancestor rule. Rule activation keeps the base-class default of true.
     */
    private static final AbstractMultiSelectionValidator rootValidator = new AbstractMultiSelectionValidator() {
        @Override
        public boolean isDeleteActionEnabled(DOMUIContext context, List<AbstractDOMNode> nodes) {
            AbstractDOMRootNode root = context.getCurrentDOMSection().getCurrentDOMRoot();
            for(AbstractDOMNode node : nodes) {
                // Only the direct parent is compared with the root, using Util.equals; deeper
                // descendants of the root pass.
                if(Util.equals(node.getParent(), root)) {
                    // currently in selection there is a child under root, deny operation
                    return false;
                }
            }

            return true;
        }


        @Override
        public boolean isActivationActionEnabled(DOMUIContext context, List<AbstractDOMNode> nodes) {
            for (AbstractDOMNode node : nodes) {
                if (!(node instanceof ActivatableElement)) {
                    return false;
                }
            }
          return true;
        }

        @Override
        public boolean isDebugActionEnabled(DOMUIContext context, List<AbstractDOMNode> nodes) {
            for (AbstractDOMNode node : nodes) {
                if (!(node instanceof PipelineEntryElement)) {
                    return false;
                }
            }

            return true;
        }

        @Override
        public boolean isCopyActionEnabled(DOMUIContext context, List<AbstractDOMNode> nodes) {
            // you can always copy anything:
            return true;
        }

        @Override
        public boolean isCutActionEnabled(DOMUIContext context, List<AbstractDOMNode> nodes) {
            return isDeleteActionEnabled(context, nodes);
        }
    };

    /**
     * Selects which validator method checkValidator calls; RULE_ACTIVATION maps to
     * isGroupReportActivationActionEnabled.
     */
    private enum SelectionAction {
        CUT,
        COPY,
        DELETE,
        ACTIVATION,
        DEBUG,
        RULE_ACTIVATION
    }

    /**
     * Evaluated in insertion order by isActionEnabled, which stops at the first validator that
     * denies.
     */
    private final List<AbstractMultiSelectionValidator> validators = new ArrayList<>();
    private final NodeListBuilder nodeListBuilder;

    public DefaultDOMUserInteractionController(DOMExplorerDetailSection domSection, NodeListBuilder listBuilder, AbstractMultiSelectionValidator ... additionalValidators) {
        super(domSection);
        this.nodeListBuilder = listBuilder;
        this.validators.add(defaultValidator);
        this.validators.add(rootValidator);
        // Extra validators can only narrow what the two built-in ones allow, because every
        // validator must agree.
        this.validators.addAll(Arrays.asList(additionalValidators));
    }


    /**
     * Offers only a copy action over the cut/copy node list. Both built-in validators always grant
     * copy, so it is disabled only when an additional validator denies it.
     */
    @Override
    protected UserActionList getUserActionListForViewMode(LNTreeTableContext context) {
        AbstractUserAction copyDeltaAction;
        UserActionList userActionList = new UserActionList();
        // select the action list victim: it is only cut or copy
        List<AbstractDOMNode> victims = nodeListBuilder.createCutOrCopyNodeList(context.getSelection());
        copyDeltaAction = createCopyAction(victims);

        // and validate it to see if it can be enabled
        boolean enabled = isActionEnabled(victims, SelectionAction.COPY);
        copyDeltaAction.setEnabled(enabled);
        userActionList.add(copyDeltaAction);
        return userActionList;
    }

    /**
     * Delegates entirely to the clicked node's edit controller, so the single-selection menu is
     * whatever that controller builds for this section. The interacted cell's node must be an
     * AbstractDOMNode or the cast fails.
     */
    @Override
    protected UserActionList getUserActionListForSingleSelection(LNTreeTableContext context) {

        final AbstractDOMNode node = (AbstractDOMNode) context.getInteractedCell().getNode();
        final DOMEditController controller = node.getEditController();
        return controller.getUserActionList(getDOMSection());
    }


    /**
     * Creates a user action list for multi-selection.
     * <p>
     * The enabled states of the actions are computed by asking all validators,
     * see {@link AbstractMultiSelectionValidator}. An action is only enabled if
     * every validator grants it.
     */
    @Override
    protected UserActionList getUserActionListForMultiSelection(LNTreeTableContext context) {
        AbstractUserAction cutAction;
        AbstractUserAction copyDeltaAction;
        AbstractUserAction deleteNodeAction;
        AbstractUserAction activateAction;
        // Stays null unless rule activation is enabled, and it is added to the menu only under
        // that same condition.
        AbstractUserAction groupReportActivationAction = null;
        AbstractUserAction debugAction;

        UserActionList userActionList = new UserActionList();

        // Cut and copy commands
        List<AbstractDOMNode> cutOrCopyList = nodeListBuilder.createCutOrCopyNodeList(context.getSelection());
        // Cut and copy are validated against the same list; cut follows the delete rules, while
        // both built-in validators grant copy.
        boolean cutEnabled = isActionEnabled(cutOrCopyList, SelectionAction.CUT);
        boolean copyEnabled = isActionEnabled(cutOrCopyList, SelectionAction.COPY);
        // The boolean true selects cut, matching createCopyAction, which passes false for copy.
        cutAction = new DOMUserActions.CutOrCopyNodeUserAction(getDOMSection(), cutOrCopyList, true);
        copyDeltaAction = createCopyAction(cutOrCopyList);
        cutAction.setEnabled(cutEnabled);
        copyDeltaAction.setEnabled(copyEnabled);

        // Delete command
        List<AbstractDOMNode> deleteUserNodes = nodeListBuilder.createDeleteNodeList(context.getSelection());
        boolean deleteEnabled = isActionEnabled(deleteUserNodes, SelectionAction.DELETE);
        deleteNodeAction = createDeleteAction(deleteUserNodes);
        deleteNodeAction.setEnabled(deleteEnabled);

        // activate and deactivate command
        List<AbstractDOMNode> selection = nodeListBuilder.createSimpleNodeList(context.getSelection());
        boolean activationEnabled = isActionEnabled(selection, SelectionAction.ACTIVATION);
        // The action receives only the selected nodes that are ActivatableElements. Whenever the
        // default validator grants activation, that is every node.
        activateAction = new ScriptDesignerUserActions.ActivateUserAction(getDOMSection(), collectInstances(selection, new ArrayList<ActivatableElement>(), ActivatableElement.class));
        activateAction.setEnabled(activationEnabled);


        boolean groupReportActivationActionEnabled = isActionEnabled(selection, SelectionAction.RULE_ACTIVATION);
        if (groupReportActivationActionEnabled) {
            // The rule-activation action receives the whole selection, not a filtered list.
            groupReportActivationAction = new RuleActivationHandler.DeActivateParentUserAction(getDOMSection(), selection);
            groupReportActivationAction.setEnabled(groupReportActivationActionEnabled);
        }

        // Debug command
        List<AbstractDOMNode> debugNodes = nodeListBuilder.createSimpleNodeList(context.getSelection());
        // Validators receive a copy, so nothing they do to the list reaches debugNodes, which
        // feeds the debug action.
        boolean debugPossible = isActionEnabled(new ArrayList<AbstractDOMNode>(debugNodes), SelectionAction.DEBUG);
        // Filters the nodes down to PipelineEntryElements for the toggle action.
        debugAction = new ScriptDesignerUserActions.ToggleDebugStateUserAction(getDOMSection(), collectInstances(debugNodes, new ArrayList<PipelineEntryElement>(), PipelineEntryElement.class));
        debugAction.setEnabled(debugPossible);

        // add actions to menu
        userActionList.add(cutAction);
        userActionList.add(copyDeltaAction);
        userActionList.add(deleteNodeAction);
        // Cut, copy and delete always appear, possibly disabled. Each later group appears, behind
        // its own separator, only when its validators grant it.
        if(activationEnabled) {
            userActionList.addSeparator();
            userActionList.add(activateAction);
        }
        if (groupReportActivationActionEnabled) {
            userActionList.addSeparator();
            userActionList.add(groupReportActivationAction);
        }


        if (debugPossible) {
            userActionList.addSeparator();
            userActionList.add(debugAction);
        }

        return userActionList;
    }

    /**
     * Overridable factory for the copy action used in both view mode and multi-selection; false
     * selects copy rather than cut.
     */
    protected AbstractUserAction createCopyAction(List<AbstractDOMNode> nodeList){
        return new DOMUserActions.CutOrCopyNodeUserAction(getDOMSection(), nodeList, false);
    }

    /**
     * Overridable factory for the multi-selection delete action.
     */
    protected @NotNull DOMUserActions.DeleteNodeUserAction createDeleteAction(List<AbstractDOMNode> nodeList){
        return new DOMUserActions.DeleteNodeUserAction(getDOMSection(), nodeList);
    }

    /**
     * Returns true only if every validator grants forAction for these nodes. The first denial ends
     * the loop.
     */
    private boolean isActionEnabled(List<AbstractDOMNode> nodes, SelectionAction forAction) {
        DOMUIContext ctx = getDOMSection().getUIContext();

        for(AbstractMultiSelectionValidator validator : validators) {
            if(!checkValidator(ctx, nodes, forAction, validator)) {
                return false;
            }
        }

        return true;
    }

    private boolean checkValidator(DOMUIContext ctx, List<AbstractDOMNode> nodes, SelectionAction forAction, AbstractMultiSelectionValidator validator) {
        switch (forAction) {
            case COPY    : return validator.isCopyActionEnabled(ctx, nodes);
            case DELETE  : return validator.isDeleteActionEnabled(ctx, nodes);
            case CUT     : return validator.isCutActionEnabled(ctx, nodes);
            case ACTIVATION : return validator.isActivationActionEnabled(ctx, nodes);
            case RULE_ACTIVATION :return validator.isGroupReportActivationActionEnabled(ctx, nodes);
            case DEBUG : return validator.isDebugActionEnabled(ctx,nodes);
        }

        // Reached only for a constant with no case above, which is then treated as denied.
        return false;
    }


    /**
     * Appends to collected, in order, each node that is an instance of clazz, and returns that
     * same list. The unchecked cast is guarded by isInstance.
     */
    private static <T> List<T> collectInstances(List<AbstractDOMNode> nodes, List<T> collected, Class<T> clazz) {
        for (Object node : nodes) {
            if (clazz.isInstance(node)) {
                collected.add((T)node);
            }
        }

        return collected;
    }

    /**
     * Converts a table selection into the node lists used for cut/copy, for delete, and for the
     * activation, rule-activation and debug actions.
     */
    public interface NodeListBuilder {
        List<AbstractDOMNode> createCutOrCopyNodeList(LNTreeTableSelection selection);

        List<AbstractDOMNode> createDeleteNodeList(LNTreeTableSelection selection);


        List<AbstractDOMNode> createSimpleNodeList(LNTreeTableSelection selection);
    }

    /**
     * Subclasses must define delete and copy; cut follows delete. Rule activation is granted by
     * default, while activation and debug are denied by default. Because every validator must
     * agree, a subclass that does not override activation or debug disables those actions for
     * every selection.
     */
    public abstract static class AbstractMultiSelectionValidator {

        public abstract boolean isDeleteActionEnabled(DOMUIContext context, List<AbstractDOMNode> nodes);

        public boolean isActivationActionEnabled(DOMUIContext context, List<AbstractDOMNode> nodes) {
            return false;
        }
        public boolean isCutActionEnabled(DOMUIContext context, List<AbstractDOMNode> nodes) {
            return isDeleteActionEnabled(context, nodes);
        }

        public abstract boolean isCopyActionEnabled(DOMUIContext context, List<AbstractDOMNode> nodes);


        public boolean isGroupReportActivationActionEnabled(DOMUIContext context, List<AbstractDOMNode> nodes) {
            return true;
        }

        public boolean isDebugActionEnabled(DOMUIContext context, List<AbstractDOMNode> nodes) {
            return false;
        }
    }
}
