/*
 * Reads and writes string-keyed entries on a target of type T within an IDEContext.
 */
package com.calnolio.common.ide.action;

import com.calnolio.common.ide.IDEContext;

public interface MapPropertyOwner<T> {

    void setMapEntry(IDEContext context, T target, String key, Object value);

    Object getMapEntry(IDEContext context, T target, String key);

}
