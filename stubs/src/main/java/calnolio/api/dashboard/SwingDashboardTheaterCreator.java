package calnolio.api.dashboard;

import javax.swing.JDialog;

import calnolio.api.dashboard.configuration.SwingTheaterConfiguration;
import calnolio.api.dashboard.context.DashboardContext;
import calnolio.api.dashboard.context.DashboardDialogContext;

/** Stands in for the framework type {@code calnolio.api.dashboard.SwingDashboardTheaterCreator}: shows a theater element in a dialog. */
public final class SwingDashboardTheaterCreator {
	private SwingDashboardTheaterCreator() {
	}

	/** Stands in for the framework type {@code calnolio.api.dashboard.SwingDashboardTheaterCreator.Builder}: sets up and shows the dialog. */
	public static class Builder {
		private DashboardContext context;
		private DashboardDialogContext dialogContext;
		private DashboardElement<?> theater;
		private SwingTheaterConfiguration configuration;

		public Builder setDashboardContext(DashboardContext context) {
			this.context = context;
			return this;
		}

		public Builder setDialogDashboardContext(DashboardDialogContext dialogContext) {
			this.dialogContext = dialogContext;
			return this;
		}

		public Builder setTheaterElement(DashboardElement<?> theater) {
			this.theater = theater;
			return this;
		}

		public Builder setTheaterConfiguration(SwingTheaterConfiguration configuration) {
			this.configuration = configuration;
			return this;
		}

		/** Shows the dialog; returns when a modal dialog has been closed. */
		public void showDialog() {
			JDialog dialog = TheaterDialogs.fill(new JDialog(TheaterDialogs.activeWindow()), context, dialogContext, theater,
					configuration != null ? configuration : theater.getLayoutConfiguration());
			dialog.setVisible(true);
		}
	}
}
