package ln.ui_style.stylesheet.rules;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ln.base_data.text.Identifier;
import ln.ui_style.styleworld.StyleWorld;

/** Stands in for the framework type {@code ln.ui_style.stylesheet.rules.InnerRuleSelector}: selects, within the element of the enclosing rule, the states and tags an inner rule applies to. */
public final class InnerRuleSelector {
	/** Builds an inner rule selector. */
	public static final class Builder {
		private final StyleWorld world;
		private final List<Identifier> states = new ArrayList<>();
		private final List<Identifier> tags = new ArrayList<>();

		private Builder(StyleWorld world) {
			this.world = world;
		}

		public Builder statesIdentifiers(Identifier... identifiers) {
			states.addAll(Arrays.asList(identifiers));
			return this;
		}

		public Builder tagsIdentifiers(Identifier... identifiers) {
			tags.addAll(Arrays.asList(identifiers));
			return this;
		}

		public InnerRuleSelector build() {
			return new InnerRuleSelector(world, states, tags);
		}
	}

	private final StyleWorld world;
	private final List<Identifier> states;
	private final List<Identifier> tags;

	private InnerRuleSelector(StyleWorld world, List<Identifier> states, List<Identifier> tags) {
		this.world = world;
		this.states = List.copyOf(states);
		this.tags = List.copyOf(tags);
	}

	public static Builder createBuilder(StyleWorld world) {
		return new Builder(world);
	}

	public List<Identifier> getStates() {
		return states;
	}

	public List<Identifier> getTags() {
		return tags;
	}

	public StyleWorld getWorld() {
		return world;
	}
}
