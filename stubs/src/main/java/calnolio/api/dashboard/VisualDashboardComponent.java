package calnolio.api.dashboard;

import javax.swing.JComponent;

import ln.ui_visual.Visual;

/** Stands in for the framework type {@code calnolio.api.dashboard.VisualDashboardComponent}: the dashboard component of an element shown by a visual. */
public class VisualDashboardComponent implements SwingDashboardComponent {
	private final DashboardElement<?> element;
	private final Visual visual;

	public VisualDashboardComponent(DashboardElement<?> element, Visual visual) {
		this.element = element;
		this.visual = visual;
		SwingDashboardComponent.mark(visual.getComponent(), element);
	}

	public Visual getVisual() {
		return visual;
	}

	@Override
	public JComponent getComponent() {
		return visual.getComponent();
	}

	@Override
	public DashboardElement<?> getDashboardElement() {
		return element;
	}

	@Override
	public void kill() {
		// the visual holds nothing to release; its activatable parts are released with the context
	}
}
