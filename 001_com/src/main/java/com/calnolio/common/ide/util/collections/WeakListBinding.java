package com.calnolio.common.ide.util.collections;

import java.lang.ref.WeakReference;
import java.util.List;

import javafx.collections.ListChangeListener;

/**
 * Sets up a binding between two lists.
 * If the first list doesn't keep a strong reference to this object
 * and this object doesn't keep a strong reference to the second list (which is the case),
 * everything works fine.
 * If the first list is garbage collected, it doesn't have a listener any more.
 * If the second list is no longer used, it can get garbage collected as well.
 *
 * @param <T>
 * @param <R>
 * @see Bindings
 */
public abstract class WeakListBinding<T, R> implements ListChangeListener<T> {

    /**
     * Held weakly so the binding does not keep the target list from being garbage collected.
     */
    private final WeakReference<List<R>> listReference;

    /**
     * Sets up a list binding to the given target {@code list}.
     * {@code list} is wrapped inside a {@link WeakReference},
     * so no strong reference to it is kept.
     *
     * @param list
     */
    public WeakListBinding( List<R> list ){
        this.listReference = new WeakReference<List<R>>( list );
    }

    public abstract void onChange( List<R> list, ListChangeListener.Change<? extends T> c );

    @Override
    public final void onChanged( ListChangeListener.Change<? extends T> c ) {
        // Once the target has been collected, the listener removes itself from the source on the
        // next change.
        List<R> list = listReference.get();
        if( list == null )
            c.getList().removeListener( this );
        else
            onChange( list, c );
    }

    /**
     * This method has to be overwritten to remove the corresponding {@link WeakListBinding} from JavaFX {@link javafx.collections.ObservableList}.
     *
     * @param o
     * @return
     */
    @Override
    public boolean equals( Object o ) {
        // A binding whose target has been collected equals only itself, so it can no longer be
        // found through unbind.
        if( this == o) return true;

        final List<R> list = listReference.get();
        if(list == null)
            return false;

        // Matching is by identity of the target list, not by list contents.
        if( o instanceof WeakListBinding)
            return list == ((WeakListBinding) o).listReference.get();

        return false;
    }
}
