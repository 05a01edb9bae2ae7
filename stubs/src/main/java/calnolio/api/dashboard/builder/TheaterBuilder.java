package calnolio.api.dashboard.builder;

import java.awt.BorderLayout;

import javax.swing.JPanel;

import calnolio.api.dashboard.DashboardComponent;
import calnolio.api.dashboard.DashboardElement;
import calnolio.api.dashboard.DashboardPanel;
import calnolio.api.dashboard.DashboardStage;
import calnolio.api.dashboard.StageDashboardElement;
import calnolio.api.dashboard.SwingDashboardComponent;
import calnolio.api.dashboard.TheaterDashboardElement;
import calnolio.api.dashboard.configuration.DashboardElementConfiguration;
import calnolio.api.dashboard.configuration.SceneConfiguration;
import calnolio.api.dashboard.configuration.SwingTheaterConfiguration;
import calnolio.api.dashboard.context.DashboardContext;

/** Stands in for the framework type {@code calnolio.api.dashboard.builder.TheaterBuilder}: shows a theater element: its stage, with the default stage bar above it where the panel asks for one. */
public class TheaterBuilder implements DashboardBuilder<SwingTheaterConfiguration> {
	@Override
	@SuppressWarnings({"unchecked", "rawtypes"})
	public DashboardComponent createComponent(DashboardContext context, DashboardElement<SwingTheaterConfiguration> element, SwingTheaterConfiguration configuration) {
		JPanel panel = new JPanel(new BorderLayout());
		DashboardPanel.DashboardPanelConfig config = context.getDashboardTargetPanel().getDashboardPanelConfig();
		// a theater shown as a child of a panel comes as another element under its key
		DashboardElement<?> theater = element instanceof TheaterDashboardElement ? element : config.getDashboardElement(element.createDashboardDataKey());
		StageDashboardElement<? extends DashboardElementConfiguration> stageElement = ((TheaterDashboardElement<?>) theater).getStageElement(config);
		if (stageElement != null) {
			DashboardComponent stage = ((DashboardElement) stageElement).getDashboardBuilder().createComponent(context, (DashboardElement) stageElement, stageElement.getLayoutConfiguration());
			if (stage instanceof DashboardStage ds && configuration.isUseSceneReference()) {
				DashboardElement<? extends SceneConfiguration> scene = configuration.getInitialSceneReference(context);
				if (scene != null) {
					ds.setScene(context, scene, DashboardStage.SceneHistoryType.CLEAR_AND_SET);
				}
			}
			if (stage instanceof SwingDashboardComponent sc) {
				panel.add(sc.getComponent(), BorderLayout.CENTER);
			}
			if (stage instanceof DashboardStage ds && context.getDashboardTargetPanel().getDashboardPanelConfig().isUseDefaultStageBar()) {
				panel.add(SwingStageBarBuilder.createBar(context, ds, true, true, true), BorderLayout.NORTH);
				ds.setStageBarWithEditControls(true);
			}
		}
		return SwingComponents.wrap(context, element, panel);
	}
}
