/*
 * Tracks clipboard marks such as cut per node and routes validation requests to a subclass. The
 * hasClipboardMarks flag records whether marks were set since the clipboard was last cleared, so
 * clipboard clearing happens only then. Scheduling, forcing and task requests all pass through
 * dispatchValidation. There, a non-activated implicitly activatable node is reported valid at
 * once; anything else goes to doScheduleValidation and is shown as scheduled. Results are always
 * applied on the Swing event thread.
 */
package com.calnolio.common.ide.validation;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.nodes.interfaces.ImplicitlyActivatableNode;
import com.calnolio.lisa.util.clipboard.ClipboardContent;
import com.calnolio.lisa.widgets.perspective.Perspective;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;

public abstract class AbstractNodeManager implements NodeManager {

    protected final IDEContext ideContext;
    /**
     * NONE is never stored; markNode removes the entry instead, so a node without an entry counts
     * as unmarked.
     */
    private final Map<IDENode, NodeState> nodeStates = new HashMap<>();
    private boolean hasClipboardMarks = false;

    public AbstractNodeManager(IDEContext ideContext) {
        this.ideContext = ideContext;
    }

    @Override
    public boolean isCut(IDENode node) {
        // get returns null for an unmarked node, and null never equals CUT.
        return nodeStates.get(node) == NodeState.CUT;
    }

    @Override
    public void markNode(IDENode node, NodeState nodeState) {
        // if clearing, clear system clipboard to free the reference
        // within the internal implementation, so the IDENode objects can be garbage collected

        if (nodeState == NodeState.NONE) {
            // Only removing an existing mark can clear the clipboard; clearing an unmarked node
            // changes nothing.
            if (nodeStates.containsKey(node)) {
                nodeStates.remove(node);
                if (hasClipboardMarks) {
                    ClipboardContent.clearClipboard();
                    hasClipboardMarks = false;
                }
            }
        } else {
            // Any state other than NONE sets the flag, even if the node was already marked.
            hasClipboardMarks = true;
            nodeStates.put(node, nodeState);
        }
    }

    @Override
    public void unmarkNodes() {
        // Only the map is emptied; the flag and the system clipboard are left as they are.
        nodeStates.clear();
    }

    /**
     * Resets the flag before anything else, so shutDown will not clear a clipboard this manager no
     * longer owns.
     */
    public void lostOwnership() {
        // no longer own the clipboard
        hasClipboardMarks = false;

        // nodes might have been marked by the context menu
        // if we lost the ownership, we need to clear the states
        if (!nodeStates.isEmpty()) {
            unmarkNodes();

            // commit changes in order to reset colors to black in explorer tree
            Perspective pc = ideContext.getIDEPanel().getCurrentFocusPerspective();
            // The focused perspective may be null, in which case only the panel refresh below
            // runs.
            if (pc != null) {
                LNSwingUtilities.commitChanges(pc.getComponent());
            }
            ideContext.getIDEPanel().refresh();
        }
    }

    @Override
    public void shutDown() {
        // Clears the clipboard only if marks were set since it was last cleared or ownership was
        // lost.
        if (hasClipboardMarks) {
            ClipboardContent.clearClipboard();
        }
    }

    @Override
    public void scheduleValidation(Validatable validatable) {
        dispatchValidation(validatable, false);
    }

    @Override
    public void forceValidation(Validatable validatable) {
        dispatchValidation(validatable, true);
    }

    @Override
    public void scheduleTask(Consumer<IDEExternalAccessManager> task) {
        // Tasks are wrapped as validatables and always sent with the interactive flag set to true.
        forceValidation(new TaskValidatable(task));
    }

    protected abstract void doScheduleValidation(Validatable validatable, boolean force);

    protected static void updateValidationResult(IDEContext ideContext, Validatable validatable,
                                                 @NotNull ValidationResult vr) {
        // Off the event thread, the call re-posts itself with the same arguments and returns, so
        // the result is applied later and asynchronously.
        if (!LNSwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(() -> updateValidationResult(ideContext, validatable, vr));
            return;
        }
        validatable.propNodeValidationResult().set(vr);
        IDEValidationPerspective perspective = ideContext.getIDEPanel()
                .getPerspectiveOfClass(IDEValidationPerspective.class);

        ideContext.getIDEPanel().getExplorerPerspective().refresh();

        // Only validatables that are also IDE nodes notify the validation perspective; tasks
        // update just their property and the explorer.
        if (perspective != null && validatable instanceof IDENode) {
            perspective.validationChanged((IDENode) validatable);
        }

    }

    private void dispatchValidation(Validatable validatable, boolean interactive) {
        // A validatable that refuses validation is neither scheduled nor given a new result.
        if (validatable.isValidationPossible()) {
            if (validatable instanceof ImplicitlyActivatableNode && !((ImplicitlyActivatableNode) validatable).isActivated()) {
                updateValidationResult(ideContext, validatable, ValidationResult.createValid());
            } else {
                doScheduleValidation(validatable, interactive);
                // The subclass receives the validatable first, and its shown state becomes
                // SCHEDULED afterwards.
                updateValidationResult(ideContext, validatable, ValidationResult.createScheduled());
            }
        }
    }

}
