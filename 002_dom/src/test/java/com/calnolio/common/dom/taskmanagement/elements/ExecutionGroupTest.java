/*
 * Checks, in one editor session, that the job control document's first execution group is
 * exclusive and can be neither deleted nor copied, while a parallel group added under the same
 * root can be both. All six facts are gathered inside the callback and compared afterwards in one
 * assertion, so a failure shows every value at once.
 */
package com.calnolio.common.dom.taskmanagement.elements;

import static com.calnolio.common.dom.base.section.NewNodes.add;
import static com.calnolio.common.dom.base.section.NewNodes.withEditor;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.calnolio.common.dom.base.DOMMain;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.taskmanagement.JobExecutionGroupType;
import com.calnolio.common.dom.taskmanagement.TaskManagementEditorUserActions;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * A new job control document has its exclusive execution group, which can be neither deleted nor copied; a
 * parallel group added by the user can.
 */
class ExecutionGroupTest {

	@Test
	void onlyParallelGroupsCanBeDeletedOrCopied() throws Exception {
		List<Object> result = withEditor(DOMMain.Kind.TASKMANAGEMENT, section -> {
			DOMUIContext ctx = section.getUIContext();
			TaskManagement document = (TaskManagement) section.getCurrentDOMRoot();
			JobExecutionGroupRootElement groups = document.getExecutionGroupRootElement();
			// The group at index 0 is the one a new document already holds, and the cast fails if
			// that first child isn't an execution group element.
			JobExecutionGroupElement exclusive = (JobExecutionGroupElement) groups.getChildren().get(0);
			// add creates the group Nachts through the group's new-node configuration, and the
			// assertion expects its type to be PARALLEL.
			JobExecutionGroupElement parallel = add(ctx, groups, JobExecutionGroupElement.newNodeConfiguration, "Nachts");
			return List.of(exclusive.getType(), parallel.getType(), deletable(section, exclusive), copyable(section, exclusive),
					deletable(section, parallel), copyable(section, parallel));
		});
		// The order follows the list built above: both types, then deletable and copyable for the
		// exclusive group, then the same two for the parallel one.
		assertEquals(List.of(JobExecutionGroupType.EXCLUSIVE, JobExecutionGroupType.PARALLEL, false, false, true, true), result);
	}

	private static boolean deletable(DOMExplorerDetailSection section, AbstractDOMNode group) {
		// The delete action is built only to read whether it is enabled and is never performed, so
		// the document stays as it was.
		return new TaskManagementEditorUserActions.DeleteJobExecutionGroupElementUserAction(section, group).isEnabled();
	}

	private static boolean copyable(DOMExplorerDetailSection section, AbstractDOMNode group) {
		// As in deletable, only the enabled state of the cut-or-copy action is read, with false
		// passed as its third argument.
		return new TaskManagementEditorUserActions.CutOrCopyJobExecutionGroupElementUserAction(section, group, false).isEnabled();
	}
}
