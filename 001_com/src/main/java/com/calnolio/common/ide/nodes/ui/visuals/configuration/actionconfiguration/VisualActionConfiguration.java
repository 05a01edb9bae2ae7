package com.calnolio.common.ide.nodes.ui.visuals.configuration.actionconfiguration;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.action.ComplexProperty;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.configuration.NodeConfiguration;
import com.calnolio.common.ide.nodes.ui.visuals.control.AbstractActionVisualNode;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;

import org.jetbrains.annotations.NotNull;

/**
 * Visual specific variant of {@link com.calnolio.common.ide.nodes.ui.actionconfigurations.IDEActionConfiguration}
 * <p>
 */
public interface VisualActionConfiguration extends NodeConfiguration, ComplexProperty<Map<String, Data>> {

    /**
     * Keys of the persisted property map. Renaming one breaks restoring previously stored
     * configurations.
     */
    String SELECTED_ACTION_TYPE  = "keySelectedActionTypeVisual";
    String TARGET_COMPONENT      = "keyTargetComponentVisual";
    String TARGET_URL            = "keyTargetURLVisual";

    String CONFIRMATION_ENABLED  = "keyConfirmationVisual";
    String CONFIRMATION_TYPE     = "keyConfirmationTypeVisual";
    String CONFIRMATION_TEXT     = "keyConfirmationTextVisual";
    String CONFIRMATION_TASK     = "keyConfirmationTaskVisual";

    String STAGE_TYPE            = "keyStageTypeVisual";
    String SPECIFIC_STAGE        = "keySpecificStageVisual";
    String SCENE                 = "keySceneVisual";
    String HISTORY_TYPE          = "keyHistoryTypeVisual";
    String CLEAR_HISTORY         = "keyClearHistoryVisual";

    String FILE_FIELD            = "keyFileVisual";
    String FILE_NAME_FIELD       = "keyFileNameVisual";

    String CONDITIONAL_EXECUTION = "keyConditionalExecutionVisual";
    String CONDITION_VALUES_LIST = "keyConditionValueListVisual";

    @Override
    default Map<String, Data> getPersistentRepresentation() {
        // Each call builds a fresh map filled by the implementation, so callers may modify it.
        HashMap<String, Data> propertyMap = new HashMap<>();
        fillPropertyMap(propertyMap);
        return propertyMap;
    }

    /**
     * Kills an existing VisualActionConfiguration
     *
     * @param context The IDEContext.
     */
    @Override
    default void kill(IDEContext context) {
        // Passing null signals that there is no replacement configuration, so all action
        // parameters may be removed.
        killDeprecatedData(context, null);
    }

    /**
     * Cleans this configuration by removing unused action parameters.
     *
     * @param ideContext the IDEContext used to create a log
     * @param newActionConfig the new ActionConfiguration, if this configuration can be replace, null otherwise
     *
     * @return a list of action descriptions if the action did something to the configuration.
     */
    @NotNull
    List<String> killDeprecatedData(IDEContext ideContext, VisualActionConfiguration newActionConfig);

    /**
     * builds an {@link VisualActionConfiguration} from an {@link AbstractActionVisualNode}
     */
    interface ActionConfigurationBuilder {
        /**
         * Creates the initial configuration for the given visual.
         */
        VisualActionConfiguration build(AbstractActionVisualNode visual);
    }

    /**
     * translate a {@link VisualActionConfiguration} into another representation {@link VisualActionConfiguration}.
     * The new configuration might be a different type or has a different target.
     * The basic behaviour of the new configuration should mimic the old behaviour as much as possible.
     */
    interface ActionConfigurationTranslator {
        /**
         * Used when the configuration must change type or target, keeping behaviour as close as
         * possible.
         */
        VisualActionConfiguration translate(AbstractActionVisualNode visual, VisualActionConfiguration oldConfig);
    }

    /**
     * restores a {@link VisualActionConfiguration} from a Map of properties
     */
    interface ActionConfigurationRestorer {
        /**
         * Inverse of getPersistentRepresentation. The import handler is passed so restored
         * references can be resolved.
         */
        VisualActionConfiguration restore(AbstractActionVisualNode visual, ImportHandler importHandler, Map<String, Data> propertyMap);
    }
}
