package calnolio.api.dashboard.configuration;

import java.util.function.BiPredicate;

import com.calnolio.lisa.widgets.processlogger.ProcessLogElement;

import calnolio.api.dashboard.DashboardComponent;
import calnolio.api.dashboard.context.DashboardContext;
import calnolio.api.dashboard.data.DashboardDataKey;

/** Stands in for the framework type {@code calnolio.api.dashboard.configuration.SwingSceneContainerConfiguration}: a scene shown in Swing, with its actions for showing, hiding and its edit mode. */
public interface SwingSceneContainerConfiguration extends SwingContainerConfiguration, SceneConfiguration {
	/** Runs when the scene is shown; errors go to the handler, which says whether to go on. */
	Runnable getInitializeAction(DashboardContext context, DashboardComponent component, BiPredicate<Exception, ProcessLogElement> errorHandler);

	/** Runs when the scene is left. */
	Runnable getFinalizeAction(DashboardContext context, DashboardComponent component, BiPredicate<Exception, ProcessLogElement> errorHandler);

	/** {@code true} when the scene starts in its edit mode. */
	boolean enterEditModeOnShow();

	/** {@code true} when commit or abort of the edit mode goes back to the previous scene. */
	boolean navigateBackOnCommitOrAbort();

	DashboardAction getEnterEditModeAction();

	DashboardAction getValidateAction();

	DashboardAction getCommitAction();

	DashboardAction getAbortAction();

	/** The field that says whether the scene's data has changed; {@code null} for none. */
	DashboardDataKey getDataChangedNodeKey();
}
