package com.calnolio.common.ide.nodes.ui.actionconfigurations;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.action.ComplexProperty;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.configuration.NodeConfiguration;
import com.calnolio.common.ide.nodes.references.IDENodeListener;
import com.calnolio.common.ide.translation.IDETranslationExportObject;
import com.calnolio.common.ide.translation.IDETranslationImportObject;
import com.calnolio.common.ide.translation.TranslatableIDENode;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;

import org.jetbrains.annotations.NotNull;

/**
 * Action configuration for all IDE action nodes.
 * This particular interface extends {@link NodeConfiguration} and {@link ComplexProperty}
 * (in order to store the action configuration as an action node property) to ensure
 * it provides all functionality required for transparent action editing.<p>
 */
public interface IDEActionConfiguration extends 
		NodeConfiguration, ComplexProperty<Map<String, Data>>, IDENodeListener {
	
	/**
	 * Creates a fresh configuration for a new action node.
	 */
	interface ActionConfigurationBuilder {
		IDEActionConfiguration build(ActionNode node);
	}
	
	/**
	 * Recreates a configuration from a persisted property map, resolving references through the
	 * import handler.
	 */
	interface ActionConfigurationRestorer {
		IDEActionConfiguration restore(ActionNode node, ImportHandler importHandler, Map<String, Data> map);
	}
	
	/**
	 * Creates a configuration for the translation context, with the given delegate as its forward
	 * delegate.
	 */
	interface ActionConfigurationTranslator {
		IDEActionConfiguration translate(ActionNode node, IDEActionConfiguration delegate);
	}
	
	/** Property key indicating the type of the action. */
	String SELECTED_ACTION_TYPE = "keySelectedActionType"; //$NON-NLS-1$
	
	/** Property key identifying the target of a URL action. */
	String TARGET_URL = "keyTargetURL"; //$NON-NLS-1$

	/** Property key indicating whether the current action displays a confirmation
	 * before execution. */
	String CONFIRMATION_ENABLED = "keyConfirmation"; //$NON-NLS-1$
	
	/** Property key identifying the type of confirmation dialog */
	String CONFIRMATION_TYPE = "keyConfirmationType"; //$NON-NLS-1$
	
	/** Property key identifying the text of the confirmation dialog */
	String CONFIRMATION_TEXT = "keyConfirmationText"; //$NON-NLS-1$
	
	/** Property key identifying a task to execute in a confirmation dialog */
	String CONFIRMATION_TASK = "keyConfirmationTask"; //$NON-NLS-1$
	
	/** Property key identifying the type of stage navigation. */
	String STAGE_TYPE = "keyStageType"; //$NON-NLS-1$
	
	/** Property key identifying the target stage of a specific stage action. */
	String SPECIFIC_STAGE = "keySpecificStage"; //$NON-NLS-1$
	
	/** Property key identifying the target scene. */
	String SCENE = "keyScene"; //$NON-NLS-1$
	
	/** Property key identifying the history action type. */
	String HISTORY_TYPE = "keyHistoryType"; //$NON-NLS-1$
	
	/**
	 * Property keys share one flat map with the delegates' keys, so each must be unique.
	 */
	String CLEAR_HISTORY = "keyClearHistory"; //$NON-NLS-1$
	
	String FILE_FIELD = "keyFile"; //$NON-NLS-1$
	String FILE_NAME_FIELD = "keyFileName"; //$NON-NLS-1$
	
	/** Property key identifying whether the action is supposed to be conditionally executed or not. */
	String CONDITIONAL_EXECUTION = "keyConditionalExecution"; //$NON-NLS-1$
	
	String CONDITION_VALUES_LIST = "keyConditionValueList"; //$NON-NLS-1$
	
	/**
	 * Builds a new map for each call, so callers may change it without touching the configuration.
	 */
	@Override
	default Map<String, Data> getPersistentRepresentation() {
		Map<String, Data> map = new HashMap<>();
		fillPropertyMap(map);
		return map;
	}
	
	/**
	 * Deleting a node kills its data in the real context, so the forward delegate is null.
	 */
	@Override
	default void kill(IDEContext context) {
		killDeprecatedData(context, null);
	}		

	/**
	 * Kills the content associated with the given context.
	 * @param context The deletion context for this action configuration.
	 * @param forwardDelegate A forward delegate for this action configuration; 
	 * 			<code>null</code> when in the real (non-translation) context.
	 * @return A list of keys, for which the associated values will be removed.
	 */
	@NotNull List<String> killDeprecatedData(IDEContext context, IDEActionConfiguration forwardDelegate);
	
	/**
	 * Adds this configuration's translatable texts to the export object for the calling node.
	 */
	void fillTranslationExportObject(TranslatableIDENode callingNode, IDETranslationExportObject exportObject);
	
	/**
	 * Applies imported translations back to this configuration for the calling node.
	 */
	void updateTranslations(TranslatableIDENode callingNode, IDETranslationImportObject importObject);
}
