/*
 * Builds style rule statements from the IDE node tree, and looks up display names for element tags
 * and states in the style world held by the style service. addInnerRules walks a node's children,
 * skipping folders, and turns each StyleInnerRuleNode into an inner rule attached to the given
 * rule. It then recurses, so nested nodes become nested rules.
 */
package com.calnolio.common.ide.nodes.style;

import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.nodes.NodeResolver;

import java.util.Iterator;

import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.text.Identifier;
import ln.ui_node.StyleService;
import ln.ui_style.stylesheet.StyleSheet;
import ln.ui_style.stylesheet.rules.InnerRule;
import ln.ui_style.stylesheet.rules.Rule;
import ln.ui_style.styleworld.StyleWorld;

/**
 * Holds static helpers only; the private constructor throws, so no instance can be created even by
 * reflection.
 */
final class StyleRuleHelper {
    private StyleRuleHelper() {
        throw new AssertionError();
    }

    /**
     * Visits the tree depth first. Children that are not StyleInnerRuleNode are skipped, and their
     * subtrees are never visited.
     */
    static void addInnerRules(final IDENode parent, StyleSheet styleSheet, StyleWorld styleWorld, final Rule rule, NodeResolver nodeResolver) {
        final Iterator<IDENode> it = IDENode.getChildrenIteratorSkipFolder(parent);
        while (it.hasNext()) {
            final IDENode node = it.next();
            if (node instanceof StyleInnerRuleNode) {
                final InnerRule childRule = ((StyleInnerRuleNode) node).createInnerRule(styleSheet, styleWorld, rule, nodeResolver);
                rule.addRuleStatement(childRule);
                // The recursion passes childRule as the parent rule, so rule nesting mirrors node
                // nesting. Each node's rule is added to its parent before its own children are
                // processed.
                addInnerRules(node, styleSheet, styleWorld, childRule, nodeResolver);
            }
        }
    }

    static String getElementTagDisplayName(Identifier tagIdentifier) {
        return DisplayDataFormatContextManager.toDisplayString(StyleService.get().getUINodeStyleSheetManager()
                .getStyleWorld().getElementTag(tagIdentifier).getUIName());
    }

    static String getStateDisplayName(Identifier stateIdentifier) {
        return DisplayDataFormatContextManager.toDisplayString(StyleService.get().getUINodeStyleSheetManager()
                .getStyleWorld().getState(stateIdentifier).getUIName());
    }
}
