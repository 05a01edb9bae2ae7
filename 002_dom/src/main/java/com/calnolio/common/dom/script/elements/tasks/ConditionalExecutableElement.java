/*
 * Contract for an element whose execution can depend on a boolean field: a switch that turns the
 * condition on, whether to run on true or on false, and the field element that supplies the value.
 */
package com.calnolio.common.dom.script.elements.tasks;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.script.elements.properties.FieldValueElement;

import java.util.List;

public interface ConditionalExecutableElement {

    List<String> setHasConditionalExecution(DOMExecutionContext context, boolean hasConditionalExecution);

    boolean isHasConditionalExecution();

    void setExecuteOnTrue(DOMExecutionContext context, boolean executeOnTrue);

    boolean isExecuteOnTrue();

    void setBooleanElementForConditionalExecution(DOMExecutionContext context, FieldValueElement booleanElement);

    FieldValueElement getBooleanElementForConditionalExecution();
}
