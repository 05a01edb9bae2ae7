package com.calnolio.common.ide.editor.tree.core;

import org.jetbrains.annotations.NotNull;

/**
 * Links a {@link AbstractTreeItem} to its data source by a key instance.
 *
 * @param <T> the key type
 */
public interface DataSourceDependency<T> {

    /**
     * Supplies the key used to identify a data source instance.
     * <br>The returned instance needs to fulfill the equals contract.
     *
     * @return an instances of the key
     */
    @NotNull
    T getDataSourceKey();

}
