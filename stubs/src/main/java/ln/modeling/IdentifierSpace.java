package ln.modeling;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/** Stands in for the framework type {@code ln.modeling.IdentifierSpace}: the elements whose identifiers share one namespace. */
public class IdentifierSpace {

	private final Set<Object> elements = new LinkedHashSet<>();

	public IdentifierSpace() {
	}

	public synchronized void addElement(Object element) {
		elements.add(element);
	}

	public synchronized void removeElement(Object element) {
		elements.remove(element);
	}

	/** The elements in the order they were added. */
	public synchronized Set<Object> getElements() {
		return Collections.unmodifiableSet(new LinkedHashSet<>(elements));
	}
}
