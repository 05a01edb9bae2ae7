package ln.base_util;

import java.util.Iterator;

/** Stands in for the framework type {@code ln.base_util.Tree}: a tree given by its root and each node's children. */
public interface Tree<T> {

	T getRoot();

	Iterator<? extends T> getChildren(T node);
}
