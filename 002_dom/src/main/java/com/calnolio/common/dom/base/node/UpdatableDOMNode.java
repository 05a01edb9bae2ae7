/*
 * A DOM node that lists the names of the properties it can update.
 */
package com.calnolio.common.dom.base.node;

import java.util.List;

public interface UpdatableDOMNode extends DOMNode {
    
    List<String> getUpdatablePropertiesList();
}
