/*
 * Gives a referenced object's numeric OID and its name, which is declared non-null.
 */
package com.calnolio.common.dom.base.node;

import java.io.Serializable;

import ln.base_data.text.NameData;

import org.jetbrains.annotations.NotNull;

public interface ReferenceHandler extends Serializable {
    long getReferenceOID();
    @NotNull NameData getReferenceName();
}
