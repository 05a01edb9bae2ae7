package ln.ui_style.structure;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import ln.base_data.i18n.UIName;
import ln.base_data.text.Identifier;

/** Stands in for the framework type {@code ln.ui_style.structure.ElementType}: a kind of styled element, with the style properties it has. */
public final class ElementType {
	private final Identifier identifier;
	private final UIName uiName;
	private final Set<Property> properties;

	public ElementType(Identifier identifier, UIName uiName, Set<Property> properties) {
		this.identifier = identifier;
		this.uiName = uiName;
		this.properties = Collections.unmodifiableSet(new LinkedHashSet<>(properties));
	}

	public Identifier getIdentifier() {
		return identifier;
	}

	public UIName getUIName() {
		return uiName;
	}

	public boolean hasProperty(Property property) {
		return properties.contains(property);
	}

	public Set<Property> getProperties() {
		return properties;
	}
}
