package com.calnolio.common.dom.script.elements.properties;

import com.calnolio.common.dom.base.node.DOMNode;
import com.calnolio.common.dom.base.node.DOMNodeListener;
import com.calnolio.common.dom.script.java.JavaCode;

/**
 * Classes implementing the JavaVariableSource interface are those, which
 * hold a variable data (such as properties) and provide a variable source code.
 * This allows generating variable code while the actual getter and setter methods appear only if necessary.
 * Refer to {@link com.calnolio.common.dom.script.java.JavaCode} for more details.
 */
public interface JavaVariableSource extends DOMNodeListener.Subject, DOMNode {

    /**
     * Appends the variable's Java source to the filler; the flags ask for a getter and a setter to
     * be generated.
     */
    void fillSourceCode(JavaCode.SourceCodeFiller filler, boolean withGetter, boolean withSetter);

}
