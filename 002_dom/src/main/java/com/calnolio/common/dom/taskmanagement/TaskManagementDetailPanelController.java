/*
 * Picks the detail panel section for a node of a task management document by testing the node's
 * class in a fixed order and building the matching section class. Each section gets the same UI
 * context, display mode and a new DefaultDOMDPSectionModel that ties the current DOM section to
 * the node. Job maps, the job kinds, connections and execution groups get sections from this
 * package or the default one. Any other node hands the model to its own GUI controller.
 */
package com.calnolio.common.dom.taskmanagement;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSection;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.detailpanel.DefaultDOMDPSection;
import com.calnolio.common.dom.base.detailpanel.DefaultDOMDPSectionModel;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.section.DOMDetailPanelController;
import com.calnolio.common.dom.taskmanagement.elements.AbstractJobElement;
import com.calnolio.common.dom.taskmanagement.elements.BackupJobElement;
import com.calnolio.common.dom.taskmanagement.elements.ConnectionElement;
import com.calnolio.common.dom.taskmanagement.elements.DelayedExecutionJobElement;
import com.calnolio.common.dom.taskmanagement.elements.DummyJobElement;
import com.calnolio.common.dom.taskmanagement.elements.ExecuteObjectsJobElement;
import com.calnolio.common.dom.taskmanagement.elements.JobExecutionGroupElement;
import com.calnolio.common.dom.taskmanagement.elements.JobMapElement;
import com.calnolio.common.dom.taskmanagement.elements.RDBMSExportJobElement;
import com.calnolio.common.dom.taskmanagement.elements.RestartJobElement;
import com.calnolio.common.dom.taskmanagement.elements.SendEMailJobElement;
import com.calnolio.common.dom.taskmanagement.elements.SendMessageJobElement;
import com.calnolio.common.dom.taskmanagement.sections.BackupJobDPSection;
import com.calnolio.common.dom.taskmanagement.sections.ConnectionDPSection;
import com.calnolio.common.dom.taskmanagement.sections.DelayedExecutionJobDPSection;
import com.calnolio.common.dom.taskmanagement.sections.DummyJobDPSection;
import com.calnolio.common.dom.taskmanagement.sections.ExecuteObjectsJobDPSection;
import com.calnolio.common.dom.taskmanagement.sections.JobDPSection;
import com.calnolio.common.dom.taskmanagement.sections.JobMapDPSection;
import com.calnolio.common.dom.taskmanagement.sections.RDBMSExportJobDPSection;
import com.calnolio.common.dom.taskmanagement.sections.RestartJobDPSection;
import com.calnolio.common.dom.taskmanagement.sections.SendEMailJobDPSection;
import com.calnolio.common.dom.taskmanagement.sections.SendMessageJobDPSection;

/**
 * Detail panel controller for task management documents: the execution groups, job maps, jobs and connections get
 * their sections here (they build none themselves); folders and roots fall through to their own GUI controllers.
 */
public class TaskManagementDetailPanelController implements DOMDetailPanelController {

	@Override
	public DOMDPSection createDPSection(AbstractDOMNode node, DOMUIContext context, DOMGUIController.Mode mode) {
		// A null node yields no section; the check comes first so that no model is built for it.
		if (node == null) {
			return null;
		}
		// The model is created once, before the type tests, and every branch, including the
		// fallback, passes this same instance on.
		DefaultDOMDPSectionModel model = new DefaultDOMDPSectionModel(context.getCurrentDOMSection(), node);
		// The first matching instanceof wins, so a type must be tested before any type it extends;
		// the specific job kinds therefore come before the AbstractJobElement test.
		if (node instanceof JobMapElement) {
			return new JobMapDPSection(context, model, mode);
		}
		if (node instanceof BackupJobElement) {
			return new BackupJobDPSection(context, model, mode);
		}
		if (node instanceof RestartJobElement) {
			return new RestartJobDPSection(context, model, mode);
		}
		if (node instanceof DelayedExecutionJobElement) {
			return new DelayedExecutionJobDPSection(context, model, mode);
		}
		if (node instanceof SendMessageJobElement) {
			return new SendMessageJobDPSection(context, model, mode);
		}
		if (node instanceof SendEMailJobElement) {
			return new SendEMailJobDPSection(context, model, mode);
		}
		if (node instanceof DummyJobElement) {
			return new DummyJobDPSection(context, model, mode);
		}
		if (node instanceof ExecuteObjectsJobElement) {
			return new ExecuteObjectsJobDPSection(context, model, mode);
		}
		if (node instanceof RDBMSExportJobElement) {
			return new RDBMSExportJobDPSection(context, model, mode);
		}
		// Jobs of any other kind get only the generic job section: its Activated check box and,
		// for database related jobs, the database fields.
		if (node instanceof AbstractJobElement) {
			return new JobDPSection(context, model, mode);
		}
		if (node instanceof ConnectionElement) {
			return new ConnectionDPSection(context, model, mode);
		}
		if (node instanceof JobExecutionGroupElement) {
			// its edit controller offers nothing beyond the name
			return new DefaultDOMDPSection(context, model, mode);
		}
		// Nodes of none of the tested types, such as folders or roots, get the section their own
		// GUI controller builds from this same model.
		return node.getGUIController().createDOMDPSection(context, model, true, mode);
	}
}
