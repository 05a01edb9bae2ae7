package calnolio.api.dashboard;

import javax.swing.JDialog;

import calnolio.api.dashboard.configuration.TheaterConfiguration;
import calnolio.api.dashboard.context.DashboardContext;
import calnolio.api.dashboard.context.DashboardDialogContext;

/** Stands in for the framework type {@code calnolio.api.dashboard.VisualDashboardTheaterCreator}: a dialog that shows a theater element (of the visual toolkit) with the given theater configuration. */
public class VisualDashboardTheaterCreator extends JDialog {
	public VisualDashboardTheaterCreator(DashboardContext context, DashboardDialogContext dialogContext, DashboardElement<?> theater,
			TheaterConfiguration configuration) {
		super(TheaterDialogs.activeWindow());
		TheaterDialogs.fill(this, context, dialogContext, theater, configuration);
	}
}
