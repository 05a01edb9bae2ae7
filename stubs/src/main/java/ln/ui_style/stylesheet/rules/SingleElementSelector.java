package ln.ui_style.stylesheet.rules;

import java.util.LinkedHashSet;
import java.util.Set;

import ln.base_data.text.Identifier;
import ln.ui_style.structure.ElementType;
import ln.ui_style.structure.State;
import ln.ui_style.structure.Tag;

/** Stands in for the framework type {@code ln.ui_style.stylesheet.rules.SingleElementSelector}: selects elements of a type that are in all given states, carry all given tags and, if any are given, have one of the given identifiers. */
public final class SingleElementSelector {
	private final ElementType elementType;
	private final Set<State> states = new LinkedHashSet<>();
	private final Set<Tag> tags = new LinkedHashSet<>();
	private final Set<Identifier> identifiers = new LinkedHashSet<>();

	public SingleElementSelector(ElementType elementType, Iterable<State> states, Iterable<Tag> tags, Iterable<Identifier> identifiers) {
		this.elementType = elementType;
		states.forEach(this.states::add);
		tags.forEach(this.tags::add);
		identifiers.forEach(this.identifiers::add);
	}

	public ElementType getElementType() {
		return elementType;
	}

	public Set<State> getStates() {
		return states;
	}

	public Set<Tag> getTags() {
		return tags;
	}

	public Set<Identifier> getIdentifiers() {
		return identifiers;
	}

	/** {@code true} when an element of the type with the tags and identifier is selected (states are not checked). */
	public boolean matches(Identifier type, Set<Identifier> elementTags, Identifier identifier) {
		if (elementType != null && !elementType.getIdentifier().equals(type)) {
			return false;
		}
		for (Tag tag : tags) {
			if (!elementTags.contains(tag.getIdentifier())) {
				return false;
			}
		}
		return identifiers.isEmpty() || identifiers.contains(identifier);
	}
}
