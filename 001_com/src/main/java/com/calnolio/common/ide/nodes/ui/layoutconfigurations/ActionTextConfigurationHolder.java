/*
 * Declares the contract for nodes whose action text lives in a TextConfiguration, together with
 * three property keys and the edit operations for them. registerActionTextOperations hands one new
 * instance of each operation to IDENodeEditController. Each operation reads through
 * getTextConfiguration on the owner and writes back through it, then returns whether the value
 * changed. Implementations should return the same TextConfiguration on each call, otherwise a
 * write could land in an object that later reads do not see.
 */
package com.calnolio.common.ide.nodes.ui.layoutconfigurations;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.nodes.AbstractPropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.references.IDENodeListener;
import com.calnolio.common.ide.nodes.variables.IDEFieldNode;

import ln.base_data.i18n.UIText;
import ln.base_util.Util;

import calnolio.api.dashboard.configuration.TextType;

public interface ActionTextConfigurationHolder extends IDENode, IDENodeListener {
    /**
     * These names serve as property names of the edit operations, and
     * ActionNodeLayoutConfiguration also hands them to its TextConfiguration, so changing one
     * affects both uses.
     */
    String ACTION_TEXT_TYPE = "keyActionTextType";
    String ACTION_INDIVIDUAL_TEXT = "keyActionIndividualText";
    String ACTION_TEXT_REFERENCE = "keyActiontextReference";

    /**
     * Static, so it can be called without an instance, as ActionNodeLayoutConfiguration's static
     * initializer does; each call creates three new operation objects.
     */
    static void registerActionTextOperations() {
        IDENodeEditController.ensurePropertyChangeOperation(new ActionTextTypeOperation(),
            new ActionIndividualTextOperation(), new ActionTextReferenceOperation());
    }

    /**
     * Every operation below goes through this accessor for both reads and writes.
     */
    TextConfiguration getTextConfiguration();

    /**
     * See {@link AbstractPropertyChangeOperation}
     */
    class ActionTextTypeOperation extends AbstractPropertyChangeOperation<ActionTextConfigurationHolder, TextType> {
        /** {@link AbstractPropertyChangeOperation#getPropertyName()} */
        @Override
        public String getPropertyName() {
            return ACTION_TEXT_TYPE;
        }

        /** {@link AbstractPropertyChangeOperation#getValue(IDEContext, IDENode)} */
        @Override
        public TextType getValue(IDEContext ideContext, ActionTextConfigurationHolder owner) {
            return owner.getTextConfiguration().getSelectedTextType();
        }

        /** {@link AbstractPropertyChangeOperation#doSetValue(IDEContext, IDENode, Object, Object)} */
        @Override
        protected boolean doSetValue(IDEContext ideContext, ActionTextConfigurationHolder owner, TextType oldValue,
            TextType newValue) {
            // Leaves the change check to setSelectedTextType, which also gets the context and the
            // owner node.
            return owner.getTextConfiguration().setSelectedTextType(ideContext, owner, newValue);
        }
    }

    /**
     * See {@link AbstractPropertyChangeOperation}
     */
    class ActionIndividualTextOperation extends AbstractPropertyChangeOperation<ActionTextConfigurationHolder,
        UIText> {
        /** {@link AbstractPropertyChangeOperation#getPropertyName()} */
        @Override
        public String getPropertyName() {
            return ACTION_INDIVIDUAL_TEXT;
        }

        /** {@link AbstractPropertyChangeOperation#getValue(IDEContext, IDENode)} */
        @Override
        public UIText getValue(IDEContext ideContext, ActionTextConfigurationHolder owner) {
            return owner.getTextConfiguration().getIndividualText();
        }

        /** {@link AbstractPropertyChangeOperation#doSetValue(IDEContext, IDENode, Object, Object)} */
        @Override
        protected boolean doSetValue(IDEContext ideContext, ActionTextConfigurationHolder owner, UIText oldValue,
            UIText newValue) {

            // The text is set unconditionally; an equal text is still written but reported as no
            // change, using equals on the old value.
            owner.getTextConfiguration().setIndividualText(newValue);
            return !oldValue.equals(newValue);
        }
    }

    /**
     * See {@link AbstractPropertyChangeOperation}
     */
    class ActionTextReferenceOperation extends AbstractPropertyChangeOperation<ActionTextConfigurationHolder,
        IDEFieldNode> {
        /** {@link AbstractPropertyChangeOperation#getPropertyName()} */
        @Override
        public String getPropertyName() {
            return ACTION_TEXT_REFERENCE;
        }

        /** {@link AbstractPropertyChangeOperation#getValue(IDEContext, IDENode)} */
        @Override
        public IDEFieldNode getValue(IDEContext ideContext, ActionTextConfigurationHolder owner) {
            // Resolved on each read with the node resolver of the context's external access
            // manager.
            return owner.getTextConfiguration().getTextReference(ideContext.getExternalAccessManager().getNodeResolver());
        }

        /** {@link AbstractPropertyChangeOperation#doSetValue(IDEContext, IDENode, Object, Object)} */
        @Override
        protected boolean doSetValue(IDEContext ideContext, ActionTextConfigurationHolder owner, IDEFieldNode oldValue,
            IDEFieldNode newValue) {

            // The owner is passed along with the resolver, and the result is whether old and new
            // differ by Util.equals.
            owner.getTextConfiguration().setTextReference(newValue, ideContext.getExternalAccessManager()
                .getNodeResolver(), owner);
            return !Util.equals(oldValue, newValue);
        }

    }
}
