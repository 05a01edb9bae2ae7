package com.calnolio.common.ide.editor.tree.core;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javafx.collections.ObservableList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * <p>A {@link TreeView} that supports the steady update of the view's root and items by the means of a tree data adapter.</p>
 * <p>The identity of the view's items is based on the tree data model using the equivalence of the keys of their respective
 * {@link DataSourceDependency} instances.</p>
 *
 * @param <K> the type of the data source instance identification key
 * @param <V> the type of the {@link DataSourceDependency}
 * @param <T> the type of the items of the tree view
 */
public class AdaptedTreeView<K, V extends DataSourceDependency<K>, T extends AbstractTreeItem> extends TreeView<T> {

    /**
     * Weak references keep the cache from holding items alive. clearItems drops all entries at
     * once.
     */
    private Map<K, WeakReference<T>> itemCache;

    private DataSetObserver<V> dataObserver;
    @NotNull
    private final Class<K> keyType;
    private TreeViewAdapter<V, T> adapter;

    public AdaptedTreeView(@NotNull Class<K> keyType, TreeViewAdapter<V, T> adapter) {

        this.keyType = keyType;

        setAdapter(adapter);
    }

    /**
     * The old adapter is fully detached before the new one registers. A null adapter leaves the
     * view without a root.
     */
    public void setAdapter(TreeViewAdapter<V, T> adapter) {

        if (this.adapter != null) {
            // clean up
            removeEventListener(this.adapter);
            if (dataObserver != null) {
                this.adapter.unregisterObserver(dataObserver);
            }
            dataObserver = null;
            setRoot(null);
        }

        this.adapter = adapter;

        if (adapter != null) {
            // build the tree view from the adapter
            dataObserver = new DataChangeObserver();
            this.adapter.registerObserver(dataObserver);
            addEventListener(this.adapter);
            setRoot(TreeViewAdapter.buildTree(this.adapter));
        }
    }

    public T getTreeItem(V dataDependency) {

        if (dataDependency == null) {
            return null;
        }

        // A dirty view is rebuilt before the lookup so the cache matches the current tree.
        if (isDirty()) {
            rebuild();
        }

        WeakReference<T> item = ensureItemCache().get(dataDependency.getDataSourceKey());
        return item == null ? null : item.get();
    }

    @Override
    protected void addItem(T item) {
        super.addItem(item);
        // Only items whose key is of keyType are cached. Others cannot be found through
        // getTreeItem.
        K key = extractKey(item);
        if (key != null) {
            ensureItemCache().put(key, new WeakReference<>(item));
        }
    }

    @Override
    protected void clearItems() {
        super.clearItems();
        ensureItemCache().clear();
    }

    private Map<K, WeakReference<T>> ensureItemCache() {
        if (itemCache == null) {
            itemCache = new HashMap<>();
        }
        return itemCache;
    }

    @Nullable
    private K extractKey(AbstractTreeItem item) {
        if (item instanceof DataSourceDependency) {
            Object key = ((DataSourceDependency) item).getDataSourceKey();
            if (keyType.isInstance(key)) {
                return keyType.cast(key);
            }
        }

        return null;
    }

    @Nullable
    private AbstractTreeItem findItem(@NotNull Iterable<AbstractTreeItem> items, @NotNull V dataDependency) {
        for (AbstractTreeItem item : items) {
            K key = extractKey(item);
            if (key != null && key.equals(dataDependency.getDataSourceKey())) {
                return item;
            }
        }

        return null;
    }

    @NotNull
    private List<AbstractTreeItem> findItems(@NotNull Iterable<AbstractTreeItem> items, @NotNull List<? extends V> dataDependencies) {

        if (dataDependencies.isEmpty()) {
            return Collections.emptyList();
        }

        // A single dependency needs no key set.
        if (dataDependencies.size() == 1) {
            AbstractTreeItem item = findItem(items, dataDependencies.get(0));
            return item == null ? Collections.emptyList() : Collections.singletonList(item);
        }

        // compile a set of all keys to be found
        Set<K> keysToBeFound = dataDependencies.stream().map(V::getDataSourceKey).collect(Collectors.toSet());

        // Each key matches at most its first item. The scan stops once every key has been found.
        List<AbstractTreeItem> itemsFound = new ArrayList<>();
        for (AbstractTreeItem item : items) {
            if (keysToBeFound.isEmpty()) {
                // we already found all
                break;
            }

            K key = extractKey(item);
            if (keysToBeFound.contains(key)) {
                itemsFound.add(item);
                keysToBeFound.remove(key);
            }
        }

        return itemsFound;
    }

    /**
     * -1 when no item carries the key.
     */
    private int indexOfItem(@NotNull List<AbstractTreeItem> items, @NotNull V dataDependency) {
        for (int i = 0; i < items.size(); ++i) {
            K key = extractKey(items.get(i));
            if (key != null && key.equals(dataDependency.getDataSourceKey())) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Handles all change events coming from the data adapter supposing a hierarchical data model.
     */
    private class DataChangeObserver implements DataSetObserver<V> {

        @Override
        public void onChanged(@NotNull DataSetChange<? extends V> change) {

            V parentOfChange = change.getParent();
            T parentItem = getTreeItem(parentOfChange);

            // Changes under a parent that is not in the view are dropped.
            if (parentItem == null) {
                // parent no longer part of the tree view -> ignore
                return;
            }

            ObservableList<AbstractTreeItem> items = parentItem.getChildren();

            if (change.wasAdded()) {
                // new data dependencies added -> add or insert them
                @SuppressWarnings("unchecked")
                List<V> list = (List<V>) change.getList();

                // create the new tree items
                List<AbstractTreeItem> newItems = change.getAddedSubList().stream()
                        .map((dataDependency) -> adapter.newItem(parentItem, dataDependency))
                        .collect(Collectors.toList());

                // Into an empty parent, new items are appended in adapter order regardless of the
                // range.
                if (items.isEmpty()) {
                    // just add all new items
                    items.addAll(newItems);
                    return;
                }

                if (list.size() == 1) {
                    // there is only one item in the list -> check if it already belongs to the tree view
                    V only = list.get(0);
                    int index = indexOfItem(items, only);
                    if (index == -1) {
                        // not found -> do a simple addition
                        items.add(newItems.get(0));
                    }
                    return;
                }

                if (change.getFrom() > 0) {
                    // insert after previous
                    V predecessor = list.get(change.getFrom() - 1);
                    // A missing predecessor gives -1 + 1 = 0, so the items go first. Example: a
                    // predecessor at index 2 puts them at 3.
                    int position = indexOfItem(items, predecessor) + 1;
                    items.addAll(Math.min(position, items.size()), newItems);
                } else if (change.getTo() < list.size()) {
                    // insert before successor
                    V successor = list.get(change.getTo());
                    // Example: a successor at 5 with two new items inserts at 3. A missing
                    // successor clamps to 0.
                    int position = Math.max(0, indexOfItem(items, successor) - newItems.size());
                    items.addAll(position, newItems);
                } else {
                    // Reached when the added range covers the whole list yet the parent already
                    // has items.
                    throw new IllegalStateException(String.format("invalid range from '%s' to '%s'", change.getFrom(), change.getTo()));
                }
            } else if (change.wasRemoved()) {
                // some data dependencies got removed
                if (items.isEmpty()) {
                    // we already removed all
                    return;
                }

                // Matched by key, not identity.
                List<AbstractTreeItem> toRemove = findItems(items, change.getRemoved());
                items.removeAll(toRemove);
            } else if (change.hasPermutation()) {
                // multiple data dependencies got moved -> rearrange existing items
                if (items.isEmpty()) {
                    return;
                }

                @SuppressWarnings("unchecked")
                Set<K> movedKeys = change.getList().subList(change.getFrom(), change.getTo()).stream().map(V::getDataSourceKey).collect(Collectors.toSet());
                List<Integer> permutation = IntStream.of(change.getPermutation()).boxed().collect(Collectors.toList());

                List<AbstractTreeItem> permutatedItems = new ArrayList<>(items.size());
                // counts only the moved items
                int movedIndex = 0;
                for (Iterator<AbstractTreeItem> iterator = items.iterator(); iterator.hasNext(); ) {
                    AbstractTreeItem item = iterator.next();
                    // Only items whose key lies in the moved range take a place from the
                    // permutation. The others keep their position.
                    if (item instanceof DataSourceDependency && movedKeys.contains(((DataSourceDependency) item).getDataSourceKey())) {
                        int indexInPermutation = permutation.indexOf(movedIndex);
                        if (indexInPermutation != movedIndex) {
                            item = items.get(indexInPermutation);
                        }
                        ++movedIndex;
                    }

                    permutatedItems.add(item);
                }

                // reorder the items
                items.sort(Comparator.comparingInt(permutatedItems::indexOf));
            } else {
                // Neither addition, removal nor permutation.
                throw new IllegalStateException(String.format("invalid state of change '%s'", change));
            }
        }
    }
}
