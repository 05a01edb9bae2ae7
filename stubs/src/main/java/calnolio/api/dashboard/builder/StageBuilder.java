package calnolio.api.dashboard.builder;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

import calnolio.api.dashboard.DashboardComponent;
import calnolio.api.dashboard.DashboardElement;
import calnolio.api.dashboard.DashboardStage;
import calnolio.api.dashboard.SwingDashboardComponent;
import calnolio.api.dashboard.configuration.SceneConfiguration;
import calnolio.api.dashboard.configuration.StageConfiguration;
import calnolio.api.dashboard.context.DashboardContext;

/** Stands in for the framework type {@code calnolio.api.dashboard.builder.StageBuilder}: shows a stage element: a panel that shows one scene at a time, starting with the initial scene. */
public class StageBuilder implements DashboardBuilder<StageConfiguration> {
	/** A stage shown in a Swing panel (helper of the dashboard stand-ins). */
	public static class SwingStage extends DashboardStage {
		private final JPanel panel = new JPanel(new BorderLayout());
		private final StageConfiguration configuration;

		public SwingStage(DashboardElement<?> element, StageConfiguration configuration) {
			super(element);
			this.configuration = configuration;
			SwingDashboardComponent.mark(panel, element);
		}

		@Override
		@SuppressWarnings({"unchecked", "rawtypes"})
		protected void showScene(DashboardContext context, DashboardElement<? extends SceneConfiguration> scene) {
			panel.removeAll();
			DashboardComponent c;
			try {
				c = ((DashboardElement) scene).getDashboardBuilder().createComponent(context, (DashboardElement) scene, scene.getLayoutConfiguration());
			} catch (RuntimeException e) {
				DashboardElement<? extends SceneConfiguration> error = configuration.getErrorScene(context);
				if (error == null || error == scene) {
					throw e;
				}
				c = ((DashboardElement) error).getDashboardBuilder().createComponent(context, (DashboardElement) error, error.getLayoutConfiguration());
			}
			if (c instanceof SwingDashboardComponent sc) {
				panel.add(sc.getComponent(), BorderLayout.CENTER);
			}
			panel.revalidate();
			panel.repaint();
		}

		@Override
		public JComponent getComponent() {
			return panel;
		}
	}

	@Override
	public DashboardComponent createComponent(DashboardContext context, DashboardElement<StageConfiguration> element, StageConfiguration configuration) {
		SwingStage stage = new SwingStage(element, configuration);
		context.getDashboardStageHandler().registerStage(element.getUUID(), stage);
		DashboardElement<? extends SceneConfiguration> initial = configuration.getInitialScene(context);
		if (initial != null) {
			stage.setScene(context, initial, DashboardStage.SceneHistoryType.CLEAR_AND_SET);
		}
		return stage;
	}
}
