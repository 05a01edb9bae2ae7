package calnolio.api.dashboard.context;

import java.util.function.BiFunction;

import calnolio.api.dashboard.DashboardElement;
import calnolio.api.dashboard.DashboardPanel;
import calnolio.api.dashboard.configuration.SceneConfiguration;
import calnolio.api.dashboard.configuration.TextType;

import ln.base_data.Data;

/** Stands in for the framework type {@code calnolio.api.dashboard.context.DashboardDialogContext}: how a theater is shown as a dialog: its title, keys, modality and buttons. */
public interface DashboardDialogContext {
	DashboardContext getDashboardContext();

	DashboardPanel.DashboardPanelConfig getDashboardPanelConfig();

	/** The kind of title. */
	TextType getTextType();

	/** Makes the dialog title for a text type and the scene shown. */
	BiFunction<TextType, DashboardElement<? extends SceneConfiguration>, Data> getTitleFunction();

	/** {@code true} when Enter commits the dialog. */
	boolean isKeyboardSave();

	/** {@code true} when Escape closes the dialog. */
	boolean isKeyboardCancel();

	boolean isModalDialog();

	/** {@code true} when the dialog shows a button to close it. */
	boolean isShowButton();
}
