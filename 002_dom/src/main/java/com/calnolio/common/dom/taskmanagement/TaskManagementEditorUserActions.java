/*
 * Provides editor actions that keep job execution groups consistent. A shared validator turns
 * delete and copy off when a selection holds an EXCLUSIVE group, and the cut/copy and delete
 * actions check their single node against it. Both paste actions test each pasted XML element
 * against the nearest JobExecutionGroupElement at or above the target node. A job whose classname
 * is among the license's exclusive-supported classes may go only into an EXCLUSIVE group. Pasting
 * a job map also rejects a SERVER_SHUTDOWN trigger in a PARALLEL group.
 */
package com.calnolio.common.dom.taskmanagement;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.common.dom.base.section.DefaultDOMUserInteractionController;
import com.calnolio.common.dom.taskmanagement.elements.AbstractJobElement;
import com.calnolio.common.dom.taskmanagement.elements.JobExecutionGroupElement;
import com.calnolio.common.dom.taskmanagement.elements.JobExecutionTrigger;

import java.util.Collections;
import java.util.List;

import ln.base_util.Util;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

public class TaskManagementEditorUserActions {

	/**
	 * One EXCLUSIVE group anywhere in a multi-selection disables the action for the whole
	 * selection. An empty list leaves the action enabled.
	 */
	public static final DefaultDOMUserInteractionController.AbstractMultiSelectionValidator JOB_EXECUTION_GROUP_VALIDATOR = new DefaultDOMUserInteractionController.AbstractMultiSelectionValidator() {
		@Override
		public boolean isDeleteActionEnabled(DOMUIContext uiContext, List<AbstractDOMNode> nodes) {
			return !containsExclusiveGroup(nodes);
		}

		@Override
		public boolean isCopyActionEnabled(DOMUIContext uiContext, List<AbstractDOMNode> nodes) {
			return !containsExclusiveGroup(nodes);
		}

		// Nodes that are not groups are skipped, and the scan returns at the first EXCLUSIVE group
		// it finds.
		private boolean containsExclusiveGroup(List<AbstractDOMNode> nodes) {

			for (AbstractDOMNode node : nodes) {

				if (node instanceof JobExecutionGroupElement && ((JobExecutionGroupElement) node).getType() == JobExecutionGroupType.EXCLUSIVE) {
					return true;
				}
			}

			return false;
		}
	};

	public static class CutOrCopyJobExecutionGroupElementUserAction extends DOMUserActions.CutOrCopyNodeUserAction {

		public CutOrCopyJobExecutionGroupElementUserAction(final DOMExplorerDetailSection section, final AbstractDOMNode node, final boolean cutOtherwiseCopy) {
			super(section, node, cutOtherwiseCopy);
			// The node is wrapped in a one-element list so the multi-selection rule also decides
			// single-node actions. Cut and copy both use the copy check.
			setEnabled(JOB_EXECUTION_GROUP_VALIDATOR.isCopyActionEnabled(section.getUIContext(), Collections.singletonList(node)));
		}
	}

	public static class DeleteJobExecutionGroupElementUserAction extends DOMUserActions.DeleteNodeUserAction {

		public DeleteJobExecutionGroupElementUserAction(final DOMExplorerDetailSection section, final AbstractDOMNode element) {
			super(section, element);
			// The node is wrapped in a one-element list so a delete is enabled only when the node
			// is not an EXCLUSIVE group.
			setEnabled(JOB_EXECUTION_GROUP_VALIDATOR.isDeleteActionEnabled(section.getUIContext(), Collections.singletonList(element)));
		}
	}

	public static class PasteJobUserAction extends DOMUserActions.PasteUserAction {

		@SuppressWarnings("unchecked")
		public PasteJobUserAction(final DOMExplorerDetailSection section, final AbstractDOMNode parentNode, final Class<? extends AbstractDOMNode>... importedFromNodesClasses) {
			super(section, new DOMImportExportHandler.PasteElementValidator() {
				@Override
				public boolean isValid(final LNElement lnElement, final boolean fromOtherSource) {

					// The group is looked up again on each validation, starting at the paste
					// target and moving up through its parents.
					final JobExecutionGroupElement groupElement = findGroupElement(parentNode);

					return isAllowedInGroup(lnElement, section, groupElement);
				}
			}, parentNode, importedFromNodesClasses);
		}
	}

	public static class PasteJobMapUserAction extends DOMUserActions.PasteUserAction {

		@SuppressWarnings("unchecked")
		public PasteJobMapUserAction(final DOMExplorerDetailSection section, final AbstractDOMNode parentNode, final Class<? extends AbstractDOMNode>... importedFromNodesClasses) {
			super(section, new DOMImportExportHandler.PasteElementValidator() {
				@Override
				public boolean isValid(final LNElement lnElement, final boolean fromOtherSource) {

					final JobExecutionGroupElement groupElement = findGroupElement(parentNode);

					// Elements without a trigger attribute skip this check. A SERVER_SHUTDOWN
					// trigger under a PARALLEL group is rejected before the class check runs.
					if (XMLUtil.containsAttribute(lnElement, "trigger")) {
						final JobExecutionTrigger trigger = JobExecutionTrigger.valueOf(XMLUtil.getString(lnElement, "trigger"));
						if (trigger == JobExecutionTrigger.SERVER_SHUTDOWN) {
							if (groupElement.getType() == JobExecutionGroupType.PARALLEL) {
								return false;
							}
						}
					}
					return isAllowedInGroup(lnElement, section, groupElement);
				}
			}, parentNode, importedFromNodesClasses);
		}
	}

	/**
	 * Works by recursion: it returns parentNode if it is a group, and otherwise searches again
	 * from its parent, so the nearest enclosing group is found.
	 */
	private static JobExecutionGroupElement findGroupElement(final AbstractDOMNode parentNode) {
		if (parentNode instanceof JobExecutionGroupElement) {
			return (JobExecutionGroupElement) parentNode;
		}

		return findGroupElement(parentNode.getParent());
	}

	private static boolean isAllowedInGroup(final LNElement lnElement, final DOMExplorerDetailSection section, final JobExecutionGroupElement groupElement) {
		final String className = XMLUtil.getString(lnElement, "classname");
		// The list of exclusive-supported job classes depends on the license of the section, so
		// the same element can pass under one license and fail under another.
		for (final Class<?> exclusiveJobWorker : AbstractJobElement.getExclusiveSupportedJobClasses(section.getLicenseProvider().getLicense())) {
			if (Util.equals(className, exclusiveJobWorker.getName())) {
				// A match decides the result at once. For example, a matching classname pasted
				// into a PARALLEL group returns false.
				return groupElement.getType() == JobExecutionGroupType.EXCLUSIVE;
			}
		}

		// A classname that matches no exclusive-supported class is allowed in either group type.
		return true;
	}
}
