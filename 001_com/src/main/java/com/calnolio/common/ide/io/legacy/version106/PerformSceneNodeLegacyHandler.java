/*
 * Going forward, a "keyStageType" of "DIALOG" is rewritten as the text of StageType.SPECIFIC,
 * while other values or a missing property stay untouched. Going back does nothing, so a converted
 * node keeps SPECIFIC after downgrading.
 */
package com.calnolio.common.ide.io.legacy.version106;

import com.calnolio.common.ide.io.legacy.IDENodeLegacyHandler;
import com.calnolio.common.ide.io.legacy.IDENodePropertiesContainer;
import com.calnolio.common.ide.io.legacy.IDEProjectContainer;
import com.calnolio.common.ide.nodes.ui.actionconfigurations.SpecialActionTypes;

import ln.base_data.text.Text;

public class PerformSceneNodeLegacyHandler implements IDENodeLegacyHandler {
	@Override
	public void convertToNextVersion(IDENodePropertiesContainer nodeContainer, IDEProjectContainer projectContainer) {
		Text stageTypeData = nodeContainer.getValue("keyStageType");
		if (stageTypeData != null && "DIALOG".equals(stageTypeData.stringValue())) {
			nodeContainer.putValue("keyStageType", Text.valueOf(SpecialActionTypes.StageType.SPECIFIC.name()));
		}
	}

	@Override
	public void convertToPreviousVersion(IDENodePropertiesContainer nodeContainer, IDEProjectContainer projectContainer) {

	}
}
