package calnolio.api.dashboard.context;

import java.awt.Component;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.SwingUtilities;

import calnolio.api.dashboard.DashboardStage;
import calnolio.api.dashboard.StageController;
import calnolio.api.dashboard.SwingDashboardComponent;

import ln.base_data.other.UUID;

/** Stands in for the framework type {@code calnolio.api.dashboard.context.DashboardStageHandler}: the stages of a shown dashboard, by the UUID of their element; the main stage is the first registered one or the one with the main stage UUID. */
public class DashboardStageHandler {
	/** Stands in for the framework type {@code calnolio.api.dashboard.context.DashboardStageHandler.EditButtonController}: shows the edit state of the main stage (for example in edit buttons). */
	@FunctionalInterface
	public interface EditButtonController {
		void editStateChanged(StageController.State state);
	}

	private final Map<UUID, DashboardStage> stages = new LinkedHashMap<>();
	private final UUID mainStageUUID;

	public DashboardStageHandler(UUID mainStageUUID) {
		this.mainStageUUID = mainStageUUID;
	}

	public synchronized void registerStage(UUID stageUUID, DashboardStage stage) {
		stages.put(stageUUID, stage);
	}

	/** The stage of the element; {@code null} when none is registered for it. */
	public synchronized DashboardStage getStage(UUID stageUUID) {
		return stages.get(stageUUID);
	}

	/** The main stage; {@code null} while no stage is registered. */
	public synchronized DashboardStage getMainStage() {
		if (mainStageUUID != null && stages.containsKey(mainStageUUID)) {
			return stages.get(mainStageUUID);
		}
		return stages.isEmpty() ? null : stages.values().iterator().next();
	}

	/** The innermost stage that shows the component; the main stage when the component is in none. */
	public synchronized DashboardStage getCurrentStage(SwingDashboardComponent component) {
		if (component instanceof DashboardStage stage) {
			return stage;
		}
		DashboardStage best = null;
		if (component != null) {
			Component c = component.getComponent();
			for (DashboardStage stage : stages.values()) {
				if (SwingUtilities.isDescendingFrom(c, stage.getComponent())
						&& (best == null || SwingUtilities.isDescendingFrom(stage.getComponent(), best.getComponent()))) {
					best = stage;
				}
			}
		}
		return best != null ? best : getMainStage();
	}

	public synchronized void clear() {
		stages.clear();
	}
}
