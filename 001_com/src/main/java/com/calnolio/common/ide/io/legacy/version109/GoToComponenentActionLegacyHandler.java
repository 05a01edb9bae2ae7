/*
 * Turns an action configuration whose selected action type is GO_TO into a PERFORM_SCENE
 * configuration. A node with any other action type is returned from unchanged. For a GO_TO node,
 * the target component and the before and after task timing keys are removed, and then the perform
 * scene keys are written with default values. The backward direction does nothing.
 */
package com.calnolio.common.ide.io.legacy.version109;

import com.calnolio.common.ide.io.legacy.IDENodeLegacyHandler;
import com.calnolio.common.ide.io.legacy.IDENodePropertiesContainer;
import com.calnolio.common.ide.io.legacy.IDEProjectContainer;
import com.calnolio.common.ide.io.legacy.LegacyUtil;
import com.calnolio.common.ide.nodes.ui.actionconfigurations.ActionType;
import com.calnolio.common.ide.nodes.ui.actionconfigurations.SpecialActionTypes;
import com.calnolio.common.ide.nodes.ui.utils.TaskTiming;

import ln.base_data.Data;
import ln.base_data.collection.ReadableDataList;
import ln.base_data.other.Bool;
import ln.base_data.other.UUID;
import ln.base_data.text.Text;

/** Handler to change a GoToAction to a Perform Scene Action. */
public class GoToComponenentActionLegacyHandler implements IDENodeLegacyHandler {

	public static final String TARGET_COMPONENT = "keyTargetComponent";

	@Override
	public void convertToNextVersion(IDENodePropertiesContainer nodeContainer,
			IDEProjectContainer projectContainer) {
		
		// check if the selected action type is GO_TO
		Text actionConfigID = (Text) nodeContainer.getValue("keySelectedActionType");
		// The assert only states that the key must be set. With assertions disabled, a missing
		// value throws NullPointerException at stringValue on the next line.
		assert actionConfigID != null;

		if (!"GO_TO".equals(actionConfigID.stringValue()))
			return;

		nodeContainer.removeValue(TARGET_COMPONENT);

		// Remove task timing settings
		nodeContainer.removeValue(TaskTiming.BEFORE.getEnabledPropertyKey());
		// Each TaskTiming value, BEFORE and AFTER, contributes three keys: an enabled flag, a
		// reference and a parameter list.
		nodeContainer.removeValue(TaskTiming.BEFORE.getReferencePropertyKey());
		nodeContainer.removeValue(TaskTiming.BEFORE.getParameterListPropertyKey());
		nodeContainer.removeValue(TaskTiming.AFTER.getEnabledPropertyKey());
		nodeContainer.removeValue(TaskTiming.AFTER.getReferencePropertyKey());
		nodeContainer.removeValue(TaskTiming.AFTER.getParameterListPropertyKey());

		// Change the selected action type to perform scene
		nodeContainer.putValue("keySelectedActionType",
				(Data) Text.valueOf(ActionType.PERFORM_SCENE.name()));

		// Put default values (target scene is nil)
		LegacyUtil.fillNodeReferencePropertiesMap(nodeContainer, "keyScene", UUID.NIL, UUID.NIL, null);
		// The defaults are: no values passed, history type ADD_SCENE, history not cleared and
		// stage type CURRENT, while the scene and specific stage references both point at
		// UUID.NIL.
		nodeContainer.putValue("keyPassValuesEnabled", (Data) Bool.FALSE);
		nodeContainer.putValue("keyHistoryType", (Data) Text.valueOf(SpecialActionTypes.HistoryType.ADD_SCENE.name()));
		nodeContainer.putValue("keyClearHistory", (Data) Bool.FALSE);
		nodeContainer.putValue("keyStageType", (Data) Text.valueOf(SpecialActionTypes.StageType.CURRENT.name()));

		// Put default stage with empty id
		LegacyUtil.fillNodeReferencePropertiesMap(nodeContainer, "keySpecificStage", UUID.NIL, UUID.NIL, null);

		// Put empty list of passed values
		nodeContainer.putValue("keyPassedValues", ReadableDataList.GENERIC_NIL());
	}

	@Override
	public void convertToPreviousVersion(IDENodePropertiesContainer nodeContainer,
			IDEProjectContainer projectContainer) {
	}
}
