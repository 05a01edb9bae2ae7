package com.calnolio.common.ide.util.collections;

import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Bindings {

    /**
     * Binds two lists in a way, that changes of the first one are mirrored into the second one.
     * The second one is cleared, then the content of the first one is copied
     * ({@link List#addAll(Collection)}) into the second one.
     * Every change of the first one, will be automatically mirrored to the second one.
     *
     * @param list
     * @param target
     * @see #unbindAndClear(List, ObservableList)
     */
    public static <T> void bind( @NotNull ObservableList<T> list, @NotNull List<T> target )
    {
        // An observable target gets a single replace event instead of a clear followed by an add.
        if (target instanceof ObservableList) {
            ((ObservableList<T>) target).setAll( list );
        } else {
            target.clear();
            target.addAll(list);
        }
        // The binding holds the target only weakly, so the source list does not keep the target
        // alive.
        final WeakListBinding<T, T> listBinding = new WeakListBinding<T, T>(target) {
            @Override
            public void onChange( List<T> list, ListChangeListener.Change<? extends T> c ) {
                while (c.next()) {
                    // A permutation is replayed by replacing the affected range with the source's
                    // new order for that range.
                    if (c.wasPermutated()) {
                        list.subList( c.getFrom(), c.getTo() ).clear();
                        list.addAll( c.getFrom(), c.getList().subList( c.getFrom(), c.getTo() ) );
                    }
                    else {
                        // Removal is applied before addition, because a replace change reports
                        // both at the same index, c.getFrom().
                        if (c.wasRemoved()) {
                            //noinspection SubListClear
                            list.subList( c.getFrom(), c.getFrom() + c.getRemovedSize() ).clear();
                        }
                        if (c.wasAdded()) {
                            list.addAll( c.getFrom(), c.getAddedSubList() );
                        }
                    }
                }
            }
        };
        // Removing first means that binding the same target twice leaves one listener, since
        // equals matches bindings by their target list.
        list.removeListener(listBinding);
        list.addListener(listBinding);
    }


    /**
     * Mapping variant with no callback for removed elements.
     */
    public static <T, R> void bind(@NotNull ObservableList<T> list, @NotNull List<R> target, Function<T,R> function) {
        bind(list, target, function, null);
    }

    /**
     * Binds two lists in a way, that changes of the first one are mirrored into the second one.
     * The second one is cleared, then the result of applying the {@code createFunction} parameter
     * to all the elements of the first list is added ({@link List#addAll(Collection)})
     * into the second list.
     * Every change of the first one, will be automatically mirrored to the second one,
     * mapping the elements on the fly. Removed elements are passed to {@code removeFunction}, if given.
     *
     * @param list
     * @param target
     * @see #unbindAndClear(List, ObservableList)
     */
    public static <T, R> void bind( @NotNull ObservableList<T> list, @NotNull List<R> target, Function<T,R> createFunction, Consumer<R> removeFunction )
    {
        // Every element is mapped once up front; the target then holds only mapped values, never
        // the source elements themselves.
        final List<R> items = list.stream().map(createFunction).collect( Collectors.toList() );
        if (target instanceof ObservableList) {
            ((ObservableList<R>) target).setAll(items);
        }
        else {
            target.clear();
            target.addAll(items);
        }
        final WeakListBinding<T, R> mappingBinding = new WeakListBinding<T, R>(target) {
            @Override
            public void onChange( List<R> list, ListChangeListener.Change<? extends T> c ) {
                while (c.next()) {
                    if (c.wasPermutated()) {
                        list.subList( c.getFrom(), c.getTo() ).clear();
                        // A permutation calls createFunction again for the whole range, so the
                        // target gets new mapped objects, and removeFunction is not called for the
                        // old ones.
                        list.addAll( c.getFrom(), c.getList().subList( c.getFrom(), c.getTo() ).stream().map(createFunction).collect( Collectors.toList() ) );
                    }
                    else {
                        // With an empty target there is nothing to take away, so both
                        // removeFunction and the removal are skipped.
                        if (c.wasRemoved() && !list.isEmpty()) {
                            //noinspection SubListClear
                            List<R> removedSubList = list.subList( c.getFrom(), c.getFrom() + c.getRemovedSize() );
                            // removeFunction sees each mapped element before it is removed from
                            // the target.
                            if (removeFunction != null)
                                removedSubList.forEach(removeFunction);
                            removedSubList.clear();
                        }
                        if (c.wasAdded()) {
                            // Only the added elements are mapped; the rest of the target keeps its
                            // existing mapped objects.
                            List<R> addedSubList = c.getAddedSubList().stream().map(createFunction).collect( Collectors.toList() );
                            list.addAll( c.getFrom(), addedSubList );
                        }
                    }
                }
            }
        };
        // Removing and then adding keeps a single mapping listener per target.
        list.removeListener(mappingBinding);
        list.addListener(mappingBinding);
    }

    /**
     * {@link #unbind(List, ObservableList) Unbinds} {@code list} from {@code ObservableList} (if possible) and
     * calls {@link List#clear()}.
     *
     * @param list              The list to clear
     * @param observableList    The observable list to {@link #unbind(List, ObservableList) unbind} first
     * @see #unbind(List, ObservableList)
     * @see #bind(ObservableList, List)
     * @see #bind(ObservableList, List, Function)
     */
    public static void unbindAndClear(@Nullable List<?> list, @Nullable ObservableList<?> observableList){
        // A null list means nothing is bound, so nothing is unbound or cleared.
        if(list == null)
            return;
        unbind( list, observableList );
        list.clear();
    }

    /**
     * Removes internal weak {@code ListChangeListener} from {@code ObservableList}.
     *
     * @param list              Necessary to correctly create internal {@code ListChangeListener}
     * @param observableList    The observable list to remove listener from
     *
     * @see #bind(ObservableList, List, Function)
     * @see #bind(ObservableList, List)
     */
    public static void unbind(@Nullable List<?> list, @Nullable ObservableList<?> observableList) {
        // The throwaway binding below only serves as an equality key; its onChange is never meant
        // to run.
        if(observableList == null)
            return;
        // The listener is found by WeakListBinding#equals, which compares the target lists
        observableList.removeListener( new WeakListBinding( list ) {
            @Override
            public void onChange( List list, ListChangeListener.Change c ) {
                throw new UnsupportedOperationException("unsupported method call");
            }
        } );
    }

}
