package com.calnolio.common.dom.dashboard.widgets;

import com.calnolio.common.dom.dashboard.elements.ui.SceneElement;
import com.calnolio.common.dom.dashboard.elements.ui.StageElement;
import com.calnolio.common.dom.dashboard.elements.ui.actionconfiguration.PerformSceneConfiguration;
import com.calnolio.common.dom.dashboard.elements.ui.dashboardbuilder.AbstractNavigatableUIContainer;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * Default implementation of the simple dashboard navigator {@link DashboardNavigationHandler}.
 */
public class DefaultDashboardNavigationHandler implements DashboardNavigationHandler {

	
    /**
     * Stages that are not the root stage map to their container; the root stage is held separately
     * and is never looked up in this map.
     */
    private Map<StageElement, AbstractNavigatableUIContainer> stageContainers = new HashMap<>();
    private AbstractNavigatableUIContainer rootContainer = null;
	private StageElement rootStage = null;

   public DefaultDashboardNavigationHandler() {
    }

    /**
     * Replaces any earlier root registration.
     */
    @Override
    public void registerRootStage(StageElement rootStage, AbstractNavigatableUIContainer rootContainer) {
		this.rootStage = rootStage;
		this.rootContainer = rootContainer;
    }

    /**
     * An existing registration for the same stage is overwritten, and the method always reports
     * success.
     */
    @Override
    public boolean registerStage(StageElement stage, AbstractNavigatableUIContainer container) {
		stageContainers.put(stage, container);
        return true;
    }

    /**
     * Replaces the current scene in the stage container by the given scene.
     */
    public boolean putSceneOnStage(SceneElement scene, StageElement stage) {
    	AbstractNavigatableUIContainer container = findContainer(stage);
    	if(container != null) {
			container.setCurrentScene(scene);		
			return true;
    	}		
		return false;
    }

    @Override
	@Nullable
	public SceneElement getCurrentSceneFromStage(StageElement stage) {
    	SceneElement currentScene = null;
    	AbstractNavigatableUIContainer container = findContainer(stage);
    	if (container != null) {
    		currentScene = container.getCurrentScene();
    		
    	}
		return currentScene;
	}

    /**
     * Smart method for setting the contents of a stage. This will handle all the different history types.
     *
     * @param scene	Scene to be shown
     * @param stage	Element on which target scene shall be put
     * @param historyType	Type of history storage for the new scene
     * @param forcedReplacement	True to clear the history before putting the scene on the stage, otherwise the current scene is exchanged
     *
     * @return true if a container for the stage was found
     */
    @Override
    public boolean setCurrentScene(SceneElement scene, StageElement stage, PerformSceneConfiguration.HistoryType historyType, boolean forcedReplacement) {
    	// A null scene is rejected before any history changes.
    	if(scene == null) {
    		return false;
    	}    	
    	boolean result;
		// Only REPLACE_CURRENT_SCENE can swap the scene without touching history, and a forced
		// replacement clears history first. All other history types go through setCurrentScene on
		// the container.
		if(historyType == PerformSceneConfiguration.HistoryType.REPLACE_CURRENT_SCENE) {
			if(forcedReplacement) {
				clearHistory(stage);
				result = putSceneOnStage(scene, stage);
			}
			else {
				result = exchangeSceneOnStage(scene, stage);
			}
		}
		else {
			// other history types put the scene on the stage
			result = putSceneOnStage(scene, stage);				
		}
    	return result;
    }

    /**
     * Delegates to the root container.
     */
    @Override
	public void closeDialog() {
		// This fails if no root stage has been registered yet.
		rootContainer.closeDialog();
	}

    /**
     * Delegates to container.
     */
	public boolean clearHistory(StageElement stage) {
    	AbstractNavigatableUIContainer container = findContainer(stage);
    	if(container != null) {
    		container.clearHistory();
    		return true;
    	}		
		return false;
	}

    @Override
    public boolean navigateStageForward(StageElement stage) {
    	AbstractNavigatableUIContainer container = findContainer(stage);
    	if(container != null) {
    		container.navigateForward();
    		return true;
    	}		
		return false;
    }

    @Override
    public boolean navigateStageBackward(StageElement stage) {
    	AbstractNavigatableUIContainer container = findContainer(stage);
    	if(container != null) {
    		container.navigateBackward();
    		return true;
    	}		
		return false;
    }

	/**
	 * Delegates to container.
	 */
	public boolean exchangeSceneOnStage(SceneElement scene, StageElement stage) {
    	AbstractNavigatableUIContainer container = findContainer(stage);
    	if(container != null) {
    		container.exchangeScene(scene);
    		return true;
    	}		
		return false;
	}

	@Override
    public boolean canStageNavigateForward(@Nullable StageElement stage) {
        final AbstractNavigatableUIContainer container = findContainer(stage);
        return container != null && container.canNavigateForward();
    }

    @Override
    public boolean canStageNavigateBackward(@Nullable StageElement stage) {
        final AbstractNavigatableUIContainer container = findContainer(stage);
        return container != null && container.canNavigateBackward();
    }

	/**
	 * A null stage, or the registered root stage, resolves to the root container. Unknown stages
	 * give null, which makes the callers return false.
	 */
	private AbstractNavigatableUIContainer findContainer(StageElement stage) {
		AbstractNavigatableUIContainer container = null;
		// If root stage is requested return also root container
		if(stage == null || stage == rootStage) {
			container = rootContainer;			
		}
		else {
			container = stageContainers.get(stage);
		}
		return container;
	}

}
