package ln.ui_style.structure;

import ln.base_data.i18n.UIName;
import ln.base_data.text.Identifier;

/** Stands in for the framework type {@code ln.ui_style.structure.Tag}: a style tag that elements can carry, for rules to select them by. */
public final class Tag {
	private final Identifier identifier;
	private final UIName uiName;

	public Tag(Identifier identifier, UIName uiName) {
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
