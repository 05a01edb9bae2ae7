package calnolio.api.dashboard.configuration;

import java.util.Map;
import java.util.concurrent.ExecutionException;

import calnolio.api.dashboard.DashboardStage;
import calnolio.api.dashboard.context.DashboardContext;

import ln.base_data.Data;
import ln.base_data.text.Name;

/** Stands in for the framework type {@code calnolio.api.dashboard.configuration.DashboardAction}: an action of a scene (enter edit mode, validate, commit, abort), run for a stage; returns the values it produced. */
@FunctionalInterface
public interface DashboardAction {
	Map<Name, Data> execute(DashboardContext context, DashboardStage stage) throws ExecutionException;
}
