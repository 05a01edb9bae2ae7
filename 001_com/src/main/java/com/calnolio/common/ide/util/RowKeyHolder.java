package com.calnolio.common.ide.util;

import java.util.Set;

/**
 * <p>Implementing classes must provide a getter
 * for a set of row keys.</p>
 *
 * @param <T> must be a type accepted for a RowKey
 */
public interface RowKeyHolder<T> {

    /**
     * The set holds row keys of type T.
     */
    Set<T> getRowKeys();

}
