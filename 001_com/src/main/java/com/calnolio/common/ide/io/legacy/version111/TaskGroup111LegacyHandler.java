/*
 * Adds the referenced-task list and the manual-order flag to task group nodes on upgrade, and
 * removes both on downgrade. The task list is built from the group's current children, in child
 * order, with each child turned into a persistent reference that carries the module UUID.
 */
package com.calnolio.common.ide.io.legacy.version111;

import com.calnolio.base.collection.JdkCollectionBridge;
import com.calnolio.base.collection.list.IList;
import com.calnolio.common.ide.io.legacy.IDENodeLegacyHandler;
import com.calnolio.common.ide.io.legacy.IDENodePropertiesContainer;
import com.calnolio.common.ide.io.legacy.IDEProjectContainer;
import com.calnolio.common.ide.io.legacy.LegacyUtil;

import java.util.List;
import java.util.stream.Collectors;

import ln.base_data.collection.ReadableDataList;
import ln.base_data.other.Bool;
import ln.base_data.other.UUID;

public class TaskGroup111LegacyHandler implements IDENodeLegacyHandler {

	private static final String KEY_REFERENCED_TASKS = "propertyReferencedTasks";
	private static final String KEY_MANUAL_ORDER = "propertyManualOrder";

	public static boolean needsConversion(IDENodePropertiesContainer containerToVerify) {
		// A run is needed if either property is missing. convertToNextVersion fills the task list
		// only when it is absent, but always sets the flag.
		return containerToVerify.getValue(KEY_REFERENCED_TASKS) == null || containerToVerify.getValue(KEY_MANUAL_ORDER) == null;
	}

	@Override
	public void convertToNextVersion(IDENodePropertiesContainer containerToConvert, IDEProjectContainer projectContainer) {
		UUID moduleUUID = LegacyUtil.getModuleUUID(containerToConvert);
		// Without a module UUID no reference can be built, so the list stays absent and
		// needsConversion keeps returning true for this container.
		if (moduleUUID != null && containerToConvert.getValue(KEY_REFERENCED_TASKS) == null) {

			List<?> childReferences = containerToConvert.getChildren().stream()
			      .map(container -> LegacyUtil.buildPersistentNodeReference(container.getElementID(), moduleUUID, container.getNodeMetaInfoID()))
			      .collect(Collectors.toList());

			containerToConvert.putValue(KEY_REFERENCED_TASKS, ReadableDataList.valueOf(IList.ofAll(JdkCollectionBridge.asYdkObjectIterable(childReferences))));
		}

		// set default of "manual order" to false
		containerToConvert.putValue(KEY_MANUAL_ORDER, Bool.FALSE);
	}

	@Override
	public void convertToPreviousVersion(IDENodePropertiesContainer containerToConvert, IDEProjectContainer projectContainer) {
		containerToConvert.removeValue(KEY_REFERENCED_TASKS);
		containerToConvert.removeValue(KEY_MANUAL_ORDER);
	}
}
