package ln.ui_style.styleworld;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.calnolio.base.collection.set.ISet;

import ln.base_data.locale.DataFormatContext;
import ln.base_data.text.Identifier;
import ln.expression.ExpressionWorld;
import ln.ui_style.structure.ElementType;
import ln.ui_style.structure.Property;
import ln.ui_style.structure.State;
import ln.ui_style.structure.Tag;
import ln.ui_style.stylesheet.StyleSheet;

/** Stands in for the framework type {@code ln.ui_style.styleworld.StyleWorld}: what style sheets can speak about: element types with their properties, tags and states; and the world of their expressions. */
public class StyleWorld {
	private final Map<Identifier, ElementType> elementTypes = new LinkedHashMap<>();
	private final Map<Identifier, Property> properties = new LinkedHashMap<>();
	private final Map<Identifier, Tag> tags = new LinkedHashMap<>();
	private final Map<Identifier, State> states = new LinkedHashMap<>();
	private final ExpressionWorld expressionWorld = new ExpressionWorld();

	protected void register(Property property) {
		properties.put(property.getIdentifier(), property);
	}

	protected void register(ElementType type) {
		elementTypes.put(type.getIdentifier(), type);
	}

	protected void register(Tag tag) {
		tags.put(tag.getIdentifier(), tag);
	}

	protected void register(State state) {
		states.put(state.getIdentifier(), state);
	}

	private static <T> T known(Map<Identifier, T> map, Identifier id, String what) {
		T t = map.get(id);
		if (t == null) {
			throw new IllegalArgumentException("unknown " + what + ": " + id);
		}
		return t;
	}

	public ElementType getElementType(Identifier identifier) {
		return known(elementTypes, identifier, "element type");
	}

	public Property getProperty(Identifier identifier) {
		return known(properties, identifier, "style property");
	}

	public Tag getElementTag(Identifier identifier) {
		return known(tags, identifier, "tag");
	}

	public State getState(Identifier identifier) {
		return known(states, identifier, "state");
	}

	public ISet<Identifier> getElementTypeIdentifiers() {
		return ISet.ofAll(elementTypes.keySet());
	}

	public ISet<Identifier> getPropertyIdentifiers() {
		return ISet.ofAll(properties.keySet());
	}

	public ISet<Identifier> getTagIdentifiers() {
		return ISet.ofAll(tags.keySet());
	}

	public ISet<Identifier> getStateIdentifiers() {
		return ISet.ofAll(states.keySet());
	}

	/** The tags elements of the type can carry, sorted by their display names in the context. */
	public List<Tag> getSortedTagsOfElementType(Identifier elementType, DataFormatContext context) {
		getElementType(elementType);
		List<Tag> list = new ArrayList<>(tags.values());
		list.sort(Comparator.comparing(t -> String.valueOf(t.getUIName())));
		return list;
	}

	/** Starts a rule of the style sheet. */
	public RuleBuilder newRuleBuilder(StyleSheet styleSheet, Identifier ruleIdentifier) {
		return new RuleBuilder(this, styleSheet, ruleIdentifier);
	}

	/** The world the expressions of style sheets are written in. */
	public ExpressionWorld getExpressionWorld() {
		return expressionWorld;
	}
}
