/*
 * Lets an implementer report its children's error messages as one list.
 */
package com.calnolio.common.ide.nodes.interfaces;

import com.calnolio.common.ide.text.IDEMessage;

import java.util.List;

public interface ErrorMessagePropagator {

    List<IDEMessage> getChildrenErrorMessages();

}
