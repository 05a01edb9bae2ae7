package calnolio.api.dashboard.configuration;

import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;
import ln.base_data.text.Text;

/** Stands in for the framework type {@code calnolio.api.dashboard.configuration.SwingContainerConfiguration}: a container shown in Swing, laying out its children vertically, horizontally or as tabs. */
public interface SwingContainerConfiguration extends SwingDashboardElementConfiguration<SwingContainerConfiguration.ContainerLookAndFeelType> {
	/** How the container arranges its children. */
	ContainerLayoutType getSelectedContainerLayoutType();

	Bool isUseHorizontalScrollbar();

	Bool isUseVerticalScrollbar();

	/** How a container arranges its children. */
	enum ContainerLayoutType {
		VERTICAL("Vertikal", true), HORIZONTAL("Horizontal", true), TABS("Registerkarten", false);

		private final String displayName;
		private final boolean scrollBars;

		ContainerLayoutType(String displayName, boolean scrollBars) {
			this.displayName = displayName;
			this.scrollBars = scrollBars;
		}

		/** {@code true} when the container can scroll its children (tabs scroll in their pages). */
		public boolean supportsScrollBars() {
			return scrollBars;
		}

		/** The display name. */
		public UIText toData() {
			return UIText.DE(displayName);
		}

		/** The type stored under its name; {@link #VERTICAL} when nothing is stored. */
		public static ContainerLayoutType readValue(Text text) {
			return text == null || text.isNIL() ? VERTICAL : valueOf(text.stringValue());
		}
	}

	/** Stands in for the framework type {@code calnolio.api.dashboard.configuration.SwingContainerConfiguration.ContainerLookAndFeelType}: the look of a container. */
	enum ContainerLookAndFeelType implements LookAndFeelType {
		STANDARD, EMPTY, GRAY_BACKGROUND, BORDER_AND_GRADIENT_BACKGROUND
	}
}
