package ln.ui_style.stylesheet;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;

import ln.base_data.Data;
import ln.ui_node.styling.UINodeStyleWorld;
import ln.ui_style.stylesheet.rules.ElementSelector;
import ln.ui_style.stylesheet.rules.OuterRule;
import ln.ui_style.stylesheet.rules.Rule;
import ln.ui_style.stylesheet.statements.PropertyAssign;
import ln.ui_visual.Visual;

/**
 * Applies the style sheets of a visual to its Swing component (helper of the style stand-ins): the constant property
 * assignments of the rules that select the visual (element type, tags, identifier) and of its element style sheet.
 * Assignments by expression need the expression world's evaluation and are not applied.
 */
public final class StyleApplier {
	private StyleApplier() {
	}

	public static void apply(Visual visual, JComponent component) {
		List<PropertyAssign> assigns = new ArrayList<>();
		List<StyleSheet> sheets = visual.getEffectiveStyleSheets();
		// outermost sheets first, so inner ones win
		for (int i = sheets.size() - 1; i >= 0; i--) {
			StyleSheet sheet = sheets.get(i);
			for (Object statement : sheet.getStatements()) {
				if (statement instanceof PropertyAssign pa) {
					assigns.add(pa);
				} else if (statement instanceof OuterRule rule && selects(rule, visual)) {
					assigns.addAll(rule.getPropertyAssigns());
				} else if (statement instanceof Rule rule) {
					assigns.addAll(rule.getPropertyAssigns());
				}
			}
		}
		for (PropertyAssign pa : assigns) {
			if (pa.getConstant() != null && !pa.getConstant().isNIL()) {
				apply(component, pa.getProperty().getIdentifier().stringValue(), pa.getConstant());
			}
		}
	}

	private static boolean selects(OuterRule rule, Visual visual) {
		for (ElementSelector selector : rule.getSelectors()) {
			if (selector.getTarget().matches(visual.getElementType(), visual.getTags(), visual.getIdentifier())) {
				return true;
			}
		}
		return false;
	}

	private static void apply(JComponent c, String property, Data value) {
		String v = value.toString();
		try {
			if (property.equals(UINodeStyleWorld.PROPERTY_BACKGROUND_COLOR.stringValue())) {
				c.setOpaque(true);
				c.setBackground(Color.decode(v));
			} else if (property.equals(UINodeStyleWorld.PROPERTY_TEXT_COLOR.stringValue())) {
				c.setForeground(Color.decode(v));
			} else if (property.equals(UINodeStyleWorld.PROPERTY_FONT_SIZE.stringValue())) {
				c.setFont(c.getFont().deriveFont(Float.parseFloat(v)));
			} else if (property.equals(UINodeStyleWorld.PROPERTY_FONT_BOLD.stringValue())) {
				c.setFont(c.getFont().deriveFont(Boolean.parseBoolean(v) ? c.getFont().getStyle() | Font.BOLD : c.getFont().getStyle() & ~Font.BOLD));
			} else if (property.equals(UINodeStyleWorld.PROPERTY_FONT_ITALIC.stringValue())) {
				c.setFont(c.getFont().deriveFont(Boolean.parseBoolean(v) ? c.getFont().getStyle() | Font.ITALIC : c.getFont().getStyle() & ~Font.ITALIC));
			} else if (property.equals(UINodeStyleWorld.PROPERTY_FONT_FAMILY.stringValue())) {
				c.setFont(new Font(v, c.getFont().getStyle(), c.getFont().getSize()));
			} else if (property.equals(UINodeStyleWorld.PROPERTY_PADDING.stringValue())) {
				int p = Integer.parseInt(v);
				c.setBorder(BorderFactory.createEmptyBorder(p, p, p, p));
			} else if (property.equals(UINodeStyleWorld.PROPERTY_TOOLTIP.stringValue())) {
				c.setToolTipText(v);
			}
		} catch (NumberFormatException e) {
			// a value the property can't take leaves the component as it is
		}
	}
}
