/*
 * Receives each change to a parent's child list as a DataSetChange.
 */
package com.calnolio.common.ide.editor.tree.core;

import org.jetbrains.annotations.NotNull;

public interface DataSetObserver<T> {

    void onChanged(@NotNull DataSetChange<? extends T> change);
}
