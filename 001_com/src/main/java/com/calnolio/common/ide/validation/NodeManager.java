/*
 * Contract for managers that schedule node validation and track cut or copied nodes for the
 * clipboard. It also provides two static helpers. validateTree validates a whole tree
 * synchronously on the calling thread and returns the nodes with problems.
 * containsNodeWithInvalidVersion searches the cached subtree states for a version problem.
 */
package com.calnolio.common.ide.validation;

import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.nodes.interfaces.ActivatableIDENode;
import com.calnolio.lisa.util.clipboard.ClipboardContent;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

/**
 * Interface for different implementations of the node manager for validating and marking nodes in the tree. There are implementations for single
 * and multi threaded validation.
 */
public interface NodeManager extends ClipboardContent.Owner {

    /**
     * Breadth-first walk from root that validates each reachable node and stores the result on it.
     * Inactive ActivatableIDENodes are skipped together with their subtrees, and so are the
     * children of nodes where validation is not possible. The returned map holds only nodes whose
     * state is neither VALID nor WARNING.
     */
    static Map<IDENode, ValidationResult> validateTree(IDEExternalAccessManager extAccessManager, @NotNull IDENode root) {
        Map<IDENode, ValidationResult> problemNodes = new HashMap<>();
        Deque<IDENode> pendingNodes = new ArrayDeque<>();
        pendingNodes.add(root);
        while (!pendingNodes.isEmpty()) {
            IDENode node = pendingNodes.removeFirst();
            if (!(node instanceof ActivatableIDENode) || ((ActivatableIDENode)node).isActivated()) {
                if (node.isValidationPossible()) {
                    ValidationResult validationResult = ValidationResult.createValid();
                    node.validate(validationResult, extAccessManager);
                    node.propNodeValidationResult().set(validationResult);
                    if (validationResult.getValidationState() != IDENodeValidationState.VALID &&
                            validationResult.getValidationState() != IDENodeValidationState.WARNING) {
                        problemNodes.put(node, validationResult);
                    }
                    node.getChildrenIterator().forEachRemaining(pendingNodes::add);
                }
            }
        }
        return problemNodes;
    }

    /**
     * Recursive search that reads the stored subtree states and does not validate. It answers true
     * when a node's subtree state is INVALID_VERSION. It descends only through nodes whose subtree
     * state is ERROR, so a tree whose root is VALID or WARNING answers false at once. For example,
     * an ERROR root with one INVALID_VERSION child returns true.
     */
    static boolean containsNodeWithInvalidVersion(@NotNull IDENode node) {
        if (node.getSubTreeValidationState().get() == IDENodeValidationState.INVALID_VERSION) {
            return true;
        } else if (node.getSubTreeValidationState().get() == IDENodeValidationState.ERROR) {
            return node.childrenStream()
                    .anyMatch(NodeManager::containsNodeWithInvalidVersion);
        }
        return false;
    }

    /**
     * Clipboard marking of a node: not marked, marked as cut, or marked as copied.
     */
    enum NodeState {NONE, CUT, COPIED}

    void markNode(IDENode node, NodeState state);

    boolean isCut(IDENode node);

    void unmarkNodes();

    void scheduleValidation(Validatable node);

    void forceValidation(Validatable node);

    /**
     * Runs arbitrary work that needs the external access manager through the same validation
     * machinery.
     */
    void scheduleTask(Consumer<IDEExternalAccessManager> consumer);

    void pauseValidation();
    void resumeValidation();

    /**
     * Shutdown, dont exspect functioning interface after that.
     */
    void shutDown();

}
