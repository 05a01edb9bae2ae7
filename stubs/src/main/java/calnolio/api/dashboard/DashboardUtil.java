package calnolio.api.dashboard;

import calnolio.api.dashboard.configuration.TextTypeConfiguration;
import calnolio.api.dashboard.context.DashboardContext;
import calnolio.api.dashboard.fidataaccess.DataProvider;

import ln.base_data.Data;
import ln.base_data.text.Text;

/** Stands in for the framework type {@code calnolio.api.dashboard.DashboardUtil}: helpers for dashboard elements. */
public final class DashboardUtil {
	private DashboardUtil() {
	}

	/** The text an element shows per its text configuration: none, its name, an individual text, a referenced value, the dashboard or the current scene name. */
	public static Text getText(DashboardContext context, TextTypeConfiguration configuration, DataProvider dataProvider, DashboardElement<?> element) {
		if (configuration == null || configuration.getSelectedTextType() == null) {
			return Text.NIL;
		}
		Data data = switch (configuration.getSelectedTextType()) {
			case NO_TEXT -> null;
			case ELEMENT_NAME -> element == null ? null : element.getName();
			case INHERIT -> element == null || element.getParentElement() == null ? null : element.getParentElement().getName();
			case INDIVIDUAL -> configuration.getIndividualText();
			case REFERENCE -> configuration.getTextReferenceKey() == null ? null : dataProvider.getValue(configuration.getTextReferenceKey());
			case PROGRAM_NAME -> context == null ? null : context.getDashboardName();
			case CURRENT_SCENE -> {
				DashboardStage main = context == null ? null : context.getDashboardStageHandler().getMainStage();
				yield main == null || main.getCurrentScene() == null ? null : main.getCurrentScene().getName();
			}
		};
		return data == null || data.isNIL() ? Text.NIL : Text.valueOf(data.toString());
	}
}
