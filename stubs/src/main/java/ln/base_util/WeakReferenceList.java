package ln.base_util;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** Stands in for the framework type {@code ln.base_util.WeakReferenceList}: a list that doesn't keep its elements alive. */
public class WeakReferenceList<T> {

	private final List<WeakReference<T>> references = new ArrayList<>();

	public WeakReferenceList() {
	}

	public synchronized void add(T object) {
		references.add(new WeakReference<>(object));
	}

	/** The elements still alive, in the order they were added. */
	public synchronized List<T> getObjects() {
		List<T> objects = new ArrayList<>();
		for (Iterator<WeakReference<T>> it = references.iterator(); it.hasNext();) {
			T object = it.next().get();
			if (object == null) {
				it.remove();
			} else {
				objects.add(object);
			}
		}
		return objects;
	}
}
