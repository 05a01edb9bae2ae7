package ln.ui_node.styling;

import java.util.LinkedHashSet;
import java.util.Set;

import ln.base_data.DataType;
import ln.base_data.i18n.UIName;
import ln.base_data.num.Int32;
import ln.base_data.other.Bool;
import ln.base_data.text.Identifier;
import ln.base_data.text.Text;
import ln.ui_style.structure.ElementType;
import ln.ui_style.structure.Property;
import ln.ui_style.structure.State;
import ln.ui_style.structure.Tag;
import ln.ui_style.styleworld.StyleWorld;

/** Stands in for the framework type {@code ln.ui_node.styling.UINodeStyleWorld}: the style world of the visuals: their element types, the properties the Swing rendering applies, tags and states. */
public class UINodeStyleWorld extends StyleWorld {
	public static final Identifier PROPERTY_BACKGROUND_COLOR = Identifier.valueOf("backgroundColor");
	public static final Identifier PROPERTY_TEXT_COLOR = Identifier.valueOf("textColor");
	public static final Identifier PROPERTY_FONT_SIZE = Identifier.valueOf("fontSize");
	public static final Identifier PROPERTY_FONT_BOLD = Identifier.valueOf("fontBold");
	public static final Identifier PROPERTY_FONT_ITALIC = Identifier.valueOf("fontItalic");
	public static final Identifier PROPERTY_FONT_FAMILY = Identifier.valueOf("fontFamily");
	public static final Identifier PROPERTY_PADDING = Identifier.valueOf("padding");
	public static final Identifier PROPERTY_TOOLTIP = Identifier.valueOf("tooltip");
	public static final Identifier STATE_FOCUSED = Identifier.valueOf("focused");
	public static final Identifier STATE_DISABLED = Identifier.valueOf("disabled");
	public static final Identifier STATE_HOVER = Identifier.valueOf("hover");

	public UINodeStyleWorld() {
		Set<Property> all = new LinkedHashSet<>();
		all.add(property(PROPERTY_BACKGROUND_COLOR, "Hintergrundfarbe", Text.TYPE));
		all.add(property(PROPERTY_TEXT_COLOR, "Textfarbe", Text.TYPE));
		all.add(property(PROPERTY_FONT_SIZE, "Schriftgröße", Int32.TYPE));
		all.add(property(PROPERTY_FONT_BOLD, "Fett", Bool.TYPE));
		all.add(property(PROPERTY_FONT_ITALIC, "Kursiv", Bool.TYPE));
		all.add(property(PROPERTY_FONT_FAMILY, "Schriftart", Text.TYPE));
		all.add(property(PROPERTY_PADDING, "Innenabstand", Int32.TYPE));
		all.add(property(PROPERTY_TOOLTIP, "Tooltip", Text.TYPE));
		for (Identifier type : StyleIdentifiers.ALL_ELEMENT_TYPES) {
			register(new ElementType(type, UIName.GLOBAL(type.stringValue()), all));
		}
		for (Identifier tag : TagIdentifiers.ALL) {
			register(new Tag(tag, UIName.GLOBAL(tag.stringValue())));
		}
		register(new State(STATE_FOCUSED, UIName.DE("Fokussiert")));
		register(new State(STATE_DISABLED, UIName.DE("Deaktiviert")));
		register(new State(STATE_HOVER, UIName.DE("Maus darüber")));
	}

	private Property property(Identifier id, String name, DataType<?> type) {
		Property p = new Property(id, UIName.DE(name), type);
		register(p);
		return p;
	}
}
