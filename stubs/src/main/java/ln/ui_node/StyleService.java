package ln.ui_node;

import ln.ui_node.styling.UINodeStyleWorld;
import ln.ui_style.styleworld.StyleWorld;

/** Stands in for the framework type {@code ln.ui_node.StyleService}: the style service of the visuals: gives the manager of their style sheets. */
public final class StyleService {
	/** Manages the style sheets of the visuals and their style world. */
	public static final class UINodeStyleSheetManager {
		private final UINodeStyleWorld styleWorld = new UINodeStyleWorld();

		public StyleWorld getStyleWorld() {
			return styleWorld;
		}
	}

	private static final StyleService INSTANCE = new StyleService();
	private final UINodeStyleSheetManager manager = new UINodeStyleSheetManager();

	private StyleService() {
	}

	public static StyleService get() {
		return INSTANCE;
	}

	public UINodeStyleSheetManager getUINodeStyleSheetManager() {
		return manager;
	}
}
