package ln.modeling;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/** Stands in for the framework type {@code ln.modeling.IdentifierSpace}: the elements whose identifiers share one namespace. */
public class IdentifierSpace {

	private final Set<Identifiable> elements = new LinkedHashSet<>();

	public IdentifierSpace() {
	}

	public synchronized void addElement(Identifiable element) {
		elements.add(element);
	}

	public synchronized void removeElement(Identifiable element) {
		elements.remove(element);
	}

	/** The elements in the order they were added. */
	public synchronized Set<Identifiable> getElements() {
		return Collections.unmodifiableSet(new LinkedHashSet<>(elements));
	}
}
