/*
 * Data-valued, serializable variable element; the selection validators here accept only nodes of
 * this type.
 */
package com.calnolio.common.dom.script.elements.properties;

import java.io.Serializable;

import ln.base_data.Data;

public interface FieldValueElement  extends ValueElement<Data>,
                                            Variable,
                                            Serializable {

    @Override
    public Data getValue();
}
