package ln.ui_style.styleworld;

import java.util.ArrayList;
import java.util.List;

import ln.base_data.text.Identifier;
import ln.ui_style.stylesheet.StyleSheet;
import ln.ui_style.stylesheet.rules.ElementSelector;
import ln.ui_style.stylesheet.rules.InnerRule;
import ln.ui_style.stylesheet.rules.InnerRuleSelector;
import ln.ui_style.stylesheet.rules.OuterRule;
import ln.ui_style.stylesheet.rules.Rule;
import ln.ui_style.stylesheet.statements.PropertyAssign;

/** Stands in for the framework type {@code ln.ui_style.styleworld.RuleBuilder}: builds an outer rule (with element selectors) or an inner rule (with an inner rule selector) of a style sheet. */
public class RuleBuilder {
	private final StyleWorld world;
	private final StyleSheet styleSheet;
	private final Identifier identifier;
	private final List<ElementSelector> elementSelectors = new ArrayList<>();
	private final List<PropertyAssign> assigns = new ArrayList<>();
	private Rule parentRule;
	private InnerRuleSelector innerRuleSelector;

	RuleBuilder(StyleWorld world, StyleSheet styleSheet, Identifier identifier) {
		this.world = world;
		this.styleSheet = styleSheet;
		this.identifier = identifier;
	}

	public RuleBuilder withParentRule(Rule parent) {
		this.parentRule = parent;
		return this;
	}

	public RuleBuilder addElementSelector(ElementSelector selector) {
		elementSelectors.add(selector);
		return this;
	}

	public RuleBuilder setInnerRuleSelector(InnerRuleSelector selector) {
		this.innerRuleSelector = selector;
		return this;
	}

	public RuleBuilder withPropertyAssignStatement(PropertyAssign assign) {
		assigns.add(assign);
		return this;
	}

	public OuterRule buildOuterRule() {
		return new OuterRule(styleSheet, identifier, elementSelectors, assigns);
	}

	public InnerRule buildInnerRule() {
		if (innerRuleSelector == null) {
			innerRuleSelector = InnerRuleSelector.createBuilder(world).build();
		}
		return new InnerRule(styleSheet, identifier, parentRule, innerRuleSelector, assigns);
	}
}
