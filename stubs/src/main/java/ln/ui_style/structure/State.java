package ln.ui_style.structure;

import ln.base_data.i18n.UIName;
import ln.base_data.text.Identifier;

/** A state a styled element can be in (helper of the style stand-ins), such as focused or disabled. */
public final class State {
	private final Identifier identifier;
	private final UIName uiName;

	public State(Identifier identifier, UIName uiName) {
		this.identifier = identifier;
		this.uiName = uiName;
	}

	public Identifier getIdentifier() {
		return identifier;
	}

	public UIName getUIName() {
		return uiName;
	}
}
