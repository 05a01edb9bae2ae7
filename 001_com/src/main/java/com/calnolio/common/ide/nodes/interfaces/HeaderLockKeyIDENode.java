package com.calnolio.common.ide.nodes.interfaces;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.nodes.AbstractNodeReferencePropertyChangeOperation;
import com.calnolio.common.ide.nodes.AbstractPropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.NodeReference;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.mainclasses.IDEExecutionContext;
import com.calnolio.common.ide.nodes.references.IDENodeListener;
import com.calnolio.common.ide.nodes.variables.IDEFieldNode;

import ln.base_data.other.Bool;
import ln.base_data.text.Text;

/**
 * The {@code HeaderLockKeyIDENode} defines the methods and properties of an {@link IDENode} which carries a
 * header lock key.
 * <ul>
 *     <li><b>HeaderLockKeyIDENode.PROPERTY_HEADER_LOCK_KEY_REFERENCE:</b> references the {@link IDEFieldNode}
 *     which holds the header lock key.</li>
 * </ul>
 */
public interface HeaderLockKeyIDENode extends IDENodeListener, IDENode {

    /**
     * These are the property names under which the three operations below are registered.
     */
    String PROPERTY_HEADER_LOCK_KEY_REFERENCE = "headerLockKeyReference";

    String PROPERTY_HEADER_LOCK_KEY_TEXT = "headerLockKeyText";

    String PROPERTY_HEADER_LOCK_KEY_IS_INDIVIDUAL_INPUT = "headerLockKeyIsIndividualInput";

    // HeaderLockKeyIDENode Operation Implementations

    final class HeaderLockKeyIndividualInputChangeOperation
            extends AbstractPropertyChangeOperation<HeaderLockKeyIDENode, Bool> {

        @Override
        protected boolean doSetValue(IDEContext context, HeaderLockKeyIDENode headerLockKeyIDENode, Bool oldValue,
                Bool newValue) {
            // A null old value always counts as a change, so a first assignment is applied even
            // when the new value is also null. Equal values write nothing.
            boolean hasChanged = oldValue == null || !oldValue.equals(newValue);

            if (hasChanged) {
                // The flag is stored before the callback runs, so the node already holds the new
                // value inside headerLockKeyIsIndividualInputChanged.
                headerLockKeyIDENode.setHeaderLockKeyIsIndividualInput(newValue);
                headerLockKeyIDENode.headerLockKeyIsIndividualInputChanged(context, oldValue, newValue);
            }

            return hasChanged;
        }

        @Override
        public String getPropertyName() {
            return PROPERTY_HEADER_LOCK_KEY_IS_INDIVIDUAL_INPUT;
        }

        @Override
        public Bool getValue(IDEContext context, HeaderLockKeyIDENode headerLockKeyIDENode) {
            return headerLockKeyIDENode.getHeaderLockKeyIsIndividualInput();
        }

    }

    /**
     * Storage and change handling come from the reference base class. This class supplies only the
     * property name and the way to reach the node's reference.
     */
    final class HeaderLockKeyReferenceChangeOperation
        extends AbstractNodeReferencePropertyChangeOperation<HeaderLockKeyIDENode, IDEFieldNode> {

        HeaderLockKeyReferenceChangeOperation() {
            super(PROPERTY_HEADER_LOCK_KEY_REFERENCE);
        }

        @Override
        public NodeReference<IDEFieldNode> getNodeReference(NodeResolver nodeResolver, HeaderLockKeyIDENode headerLockKeyIDENode) {
            return headerLockKeyIDENode.getHeaderLockKeyReference();
        }

    }

    final class HeaderLockTextChangeOperation
            extends AbstractPropertyChangeOperation<HeaderLockKeyIDENode, Text> {

        @Override
        public String getPropertyName() {
            return PROPERTY_HEADER_LOCK_KEY_TEXT;
        }

        @Override
        protected boolean doSetValue(IDEContext context, HeaderLockKeyIDENode headerLockKeyIDENode, Text oldText,
                Text newText) {
            // Follows the same null rule as the flag operation, but only calls the setter and has
            // no change callback.
            boolean hasChanged = oldText == null || !oldText.equals(newText);

            if (hasChanged) {
                headerLockKeyIDENode.setHeaderLockKeyText(newText);
            }

            return hasChanged;
        }

        @Override
        public Text getValue(IDEContext context, HeaderLockKeyIDENode headerLockKeyIDENode) {
            return headerLockKeyIDENode.getHeaderLockKeyText();
        }

    }

    // HeaderLockKeyIDENode Properties

    /**
     * Returns the header lock key of this node.
     *
     * @param iDEExecutionContext
     *      the execution context to evaluate the key in
     * @return the header lock key
     */
    String getHeaderLockKey(IDEExecutionContext iDEExecutionContext);

    NodeReference<IDEFieldNode> getHeaderLockKeyReference();

    Text getHeaderLockKeyText();

    void setHeaderLockKeyText(Text headerLockKeyName);

    Bool getHeaderLockKeyIsIndividualInput();

    void setHeaderLockKeyIsIndividualInput(Bool headerLockKeyIsIndividualInput);

    /**
     * HeaderLockKeyIndividualInputChangeOperation calls this only when the flag actually changed,
     * and only after the new value has been set.
     */
    void headerLockKeyIsIndividualInputChanged(IDEContext context, Bool oldValue, Bool newValue);

    // HeaderLockKeyIDENode Helper Methods

    static void registerPropertyChangeOperation() {
        // Registers the individual-input, reference and text operations in a single call.
        IDENodeEditController.ensurePropertyChangeOperation(
                new HeaderLockKeyIndividualInputChangeOperation(),
                new HeaderLockKeyReferenceChangeOperation(),
                new HeaderLockTextChangeOperation());
    }

}
