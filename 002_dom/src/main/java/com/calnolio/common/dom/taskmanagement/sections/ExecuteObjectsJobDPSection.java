/*
 * Builds the rows of an execute-objects job: a choice of connection and a comma separated list of
 * objects. The connection choices are gathered once, at construction, by walking the document's
 * connection tree, so connections added later appear only in a newly built section. Each object
 * entry is shown and parsed as an OID with an optional description after the first colon.
 */
package com.calnolio.common.dom.taskmanagement.sections;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.taskmanagement.elements.ConnectionElement;
import com.calnolio.common.dom.taskmanagement.elements.ExecuteObjectsJobElement;
import com.calnolio.common.dom.taskmanagement.elements.TaskManagement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Section of a job that executes objects: the connection to run them on and the objects, one entry "OID" or
 * "OID: description" each.
 */
public class ExecuteObjectsJobDPSection extends JobDPSection {

	public ExecuteObjectsJobDPSection(DOMUIContext uiContext, DOMDPSectionModel model, DOMGUIController.Mode mode) {
		super(uiContext, model, mode);
		List<ConnectionElement> connections = new ArrayList<>();
		// The current DOM root must be a TaskManagement, otherwise the cast throws and no section
		// is built.
		TaskManagement root = (TaskManagement) uiContext.getCurrentDOMSection().getCurrentDOMRoot();
		for (Iterator<AbstractDOMNode> it = root.getConnectionRootElement().getTreeIterator(); it.hasNext(); ) {
			AbstractDOMNode node = it.next();
			// Only ConnectionElement nodes are kept; other nodes of that tree are skipped, and the
			// order of the walk becomes the order of the choices.
			if (node instanceof ConnectionElement) {
				connections.add((ConnectionElement) node);
			}
		}
		addField("Verbindung:", choiceField(ExecuteObjectsJobElement.CONNECTION, connections.toArray()));
		addField("Objekte:", listField(ExecuteObjectsJobElement.CONFIG_CONTAINER,
				(ExecuteObjectsJobElement.AutoExecutableConfigContainer container) -> container.getDescription() == null
						? String.valueOf(container.getOID()) : container.getOID() + ": " + container.getDescription(),
				text -> {
					// The limit of 2 keeps colons inside the description: "42: a: b" gives OID 42
					// and description "a: b".
					String[] parts = text.split(":", 2);
					// A text without a description gives null, which shows back as just the OID; a
					// non-numeric OID throws NumberFormatException, which textField turns into a
					// refused text.
					return new ExecuteObjectsJobElement.AutoExecutableConfigContainer(Long.parseLong(parts[0].trim()),
							parts.length > 1 ? parts[1].trim() : null);
				}));
	}
}
