package calnolio.api.dashboard;

import javax.swing.JComponent;

import ln.ui_visual.Visual;
import ln.ui_visual.theater.Theater;
import ln.ui_visual.theater.stagebar.StageBar;

/** Stands in for the framework type {@code calnolio.api.dashboard.VisualDashboardTheater}: the dashboard component of a theater visual with its stage. */
public class VisualDashboardTheater implements SwingDashboardComponent {
	private final DashboardElement<?> element;
	private final Theater theater;
	private final VisualDashboardStage stage;

	public VisualDashboardTheater(DashboardElement<?> element, Theater theater, VisualDashboardStage stage) {
		this.element = element;
		this.theater = theater;
		this.stage = stage;
		SwingDashboardComponent.mark(theater.getComponent(), element);
		for (Visual side : new Visual[] {theater.propTop().get(), theater.propBottom().get(), theater.propLeft().get(), theater.propRight().get()}) {
			if (side instanceof StageBar bar && bar.getConfiguration().isEditFunctionsShown()) {
				stage.setStageBarWithEditControls(true);
			}
		}
	}

	public VisualDashboardStage getStage() {
		return stage;
	}

	@Override
	public JComponent getComponent() {
		return theater.getComponent();
	}

	@Override
	public DashboardElement<?> getDashboardElement() {
		return element;
	}

	@Override
	public void kill() {
		stage.kill();
	}
}
