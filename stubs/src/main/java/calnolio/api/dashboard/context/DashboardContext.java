package calnolio.api.dashboard.context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import com.calnolio.lisa.ui.UIContext;

import calnolio.api.dashboard.ActivatableDashboardComponent;
import calnolio.api.dashboard.DashboardPanel;
import calnolio.api.dashboard.data.DashboardDataKey;
import calnolio.api.dashboard.fidataaccess.DataProvider;
import calnolio.api.dashboard.table.BaseTable;

import ln.base_data.i18n.UIName;

/** Stands in for the framework type {@code calnolio.api.dashboard.context.DashboardContext}: the context of a dashboard shown in a dashboard panel: its data provider, stages, task engine and the components activated with it. */
public class DashboardContext implements ActivatableContext {
	/** The tables shown in the dashboard whose selection other elements use, by the key of their table and of their view. */
	public static final class TableSelectionHandler {
		private final Map<DashboardDataKey, BaseTable> byView = new LinkedHashMap<>();
		private final Map<DashboardDataKey, List<BaseTable>> byTable = new LinkedHashMap<>();

		public synchronized void registerBaseTable(DashboardDataKey tableKey, DashboardDataKey viewKey, BaseTable table) {
			byView.put(viewKey, table);
			byTable.computeIfAbsent(tableKey, k -> new ArrayList<>()).add(table);
		}

		/** The base table of the view; {@code null} when none is registered. */
		public synchronized BaseTable getBaseTable(DashboardDataKey viewKey) {
			return byView.get(viewKey);
		}

		public synchronized List<BaseTable> getBaseTablesOfTable(DashboardDataKey tableKey) {
			return List.copyOf(byTable.getOrDefault(tableKey, List.of()));
		}
	}

	private final UIContext uiContext;
	private final DataProvider dataProvider;
	private final DashboardPanel targetPanel;
	private final DashboardStageHandler stageHandler;
	private final DashboardTaskEngine taskEngine;
	private final UIName dashboardName;
	private final TableSelectionHandler tableSelectionHandler = new TableSelectionHandler();
	private final List<ActivatableDashboardComponent> components = new CopyOnWriteArrayList<>();
	private boolean active;

	public DashboardContext(UIContext uiContext, DataProvider dataProvider, DashboardPanel targetPanel,
			DashboardStageHandler stageHandler, DashboardTaskEngine taskEngine, UIName dashboardName) {
		this.uiContext = uiContext;
		this.dataProvider = dataProvider;
		this.targetPanel = targetPanel;
		this.stageHandler = stageHandler;
		this.taskEngine = taskEngine;
		this.dashboardName = dashboardName;
	}

	@Override
	public UIContext getUIContext() {
		return uiContext;
	}

	@Override
	public DataProvider getDataProvider() {
		return dataProvider;
	}

	/** The panel the dashboard is shown in. */
	public DashboardPanel getDashboardTargetPanel() {
		return targetPanel;
	}

	public DashboardStageHandler getDashboardStageHandler() {
		return stageHandler;
	}

	public DashboardTaskEngine getDashboardTaskEngine() {
		return taskEngine;
	}

	/** The name of the dashboard (the program). */
	public UIName getDashboardName() {
		return dashboardName;
	}

	public TableSelectionHandler getDashboardTableSelectionHandler() {
		return tableSelectionHandler;
	}

	/** Registers the component; it is activated at once when the context is active. */
	@Override
	public void addActivatableComponent(ActivatableDashboardComponent component) {
		components.add(component);
		if (active) {
			component.activate();
		}
	}

	@Override
	public synchronized void activate() {
		if (!active) {
			active = true;
			components.forEach(ActivatableDashboardComponent::activate);
		}
	}

	@Override
	public synchronized void deactivate() {
		if (active) {
			active = false;
			components.forEach(ActivatableDashboardComponent::deactivate);
		}
	}

	public boolean isActive() {
		return active;
	}

	/** Deactivates and kills the registered components. */
	public void kill() {
		deactivate();
		components.forEach(ActivatableDashboardComponent::kill);
		components.clear();
		stageHandler.clear();
	}
}
