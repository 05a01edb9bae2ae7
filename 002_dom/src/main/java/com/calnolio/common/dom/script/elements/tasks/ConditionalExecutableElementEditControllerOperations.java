/*
 * Supplies edit-controller operations that let the UI read and change a
 * ConditionalExecutableElement's condition settings: the on/off switch, the run-on-true flag and
 * the boolean field element. registerEditControllerOperation installs them under fixed property
 * keys. Each operation forwards get and set to the element and returns the property keys the
 * change affected.
 */
package com.calnolio.common.dom.script.elements.tasks;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.section.AbstractDOMEditController;
import com.calnolio.common.dom.script.elements.properties.FieldValueElement;

import java.util.Collections;
import java.util.List;

public class ConditionalExecutableElementEditControllerOperations {

    public static final String HAS_CONDITIONAL_EXECUTION = "hasConditionalExecution";

    public static final String EXECUTE_ON_TRUE = "executeOnTrue";
    public static final String BOOLEAN_ELEMENT_FOR_EXECUTION = "booleanElementForExecution";

    /**
     * The operations hold no state, so one shared instance of each serves every controller.
     */
    private static final AbstractDOMEditController.EditControllerOperation BOOLEAN_ELEMENT_OPERATION = new BooleanElementOperation();
    private static final AbstractDOMEditController.EditControllerOperation HAS_CONDITIONAL_EXECUTION_OPERATION = new HasConditionalExecutionOperation();
    private static final AbstractDOMEditController.EditControllerOperation EXECUTE_ON_TRUE_OPERATION = new ExecuteOnTrueOperation();


    private ConditionalExecutableElementEditControllerOperations() {
        // utility class
    }

    /**
     * A null element registers nothing, leaving the controller without these three keys.
     */
    public static void registerEditControllerOperation(ConditionalExecutableElement conditionalExecutableElement, AbstractDOMEditController editController) {
        if (conditionalExecutableElement != null) {
            editController.registerEditControllerOperation(HAS_CONDITIONAL_EXECUTION, HAS_CONDITIONAL_EXECUTION_OPERATION);
            editController.registerEditControllerOperation(EXECUTE_ON_TRUE, EXECUTE_ON_TRUE_OPERATION);
            editController.registerEditControllerOperation(BOOLEAN_ELEMENT_FOR_EXECUTION, BOOLEAN_ELEMENT_OPERATION);
        }
    }

    private static class HasConditionalExecutionOperation extends AbstractDOMEditController.AbstractEditControllerOperation<ConditionalExecutableElement, Boolean> {

        /**
         * newValue is unboxed for the boolean parameter, so a null Boolean throws
         * NullPointerException. The element itself decides which keys are reported as changed.
         */
        @Override
        protected List<String> setValue(DOMUIContext context, ConditionalExecutableElement scopeHolder, Boolean newValue) {
            return scopeHolder.setHasConditionalExecution(context, newValue);
        }

        @Override
        protected Boolean getValue(DOMUIContext context, ConditionalExecutableElement scopeHolder) {
            return scopeHolder.isHasConditionalExecution();
        }
    }

    private static class ExecuteOnTrueOperation extends AbstractDOMEditController.AbstractEditControllerOperation<ConditionalExecutableElement, Boolean> {

        /**
         * As above, a null newValue fails on unboxing; only EXECUTE_ON_TRUE is reported as
         * changed.
         */
        @Override
        protected List<String> setValue(DOMUIContext context, ConditionalExecutableElement scopeHolder, Boolean newValue) {
            scopeHolder.setExecuteOnTrue(context, newValue);
            return Collections.singletonList(EXECUTE_ON_TRUE);
        }

        @Override
        protected Boolean getValue(DOMUIContext context, ConditionalExecutableElement scopeHolder) {
            return scopeHolder.isExecuteOnTrue();
        }
    }

    private static class BooleanElementOperation extends AbstractDOMEditController.AbstractEditControllerOperation<ConditionalExecutableElement, FieldValueElement> {

        /**
         * Passes the field element through unchanged and reports only
         * BOOLEAN_ELEMENT_FOR_EXECUTION as changed.
         */
        @Override
        protected List<String> setValue(DOMUIContext context, ConditionalExecutableElement scopeHolder, FieldValueElement newValue) {
            scopeHolder.setBooleanElementForConditionalExecution(context, newValue);
            return Collections.singletonList(BOOLEAN_ELEMENT_FOR_EXECUTION);
        }

        @Override
        protected FieldValueElement getValue(DOMUIContext context, ConditionalExecutableElement scopeHolder) {
            return scopeHolder.getBooleanElementForConditionalExecution();
        }
    }
}
