/*
 * Builds the exports row of an RDBMS export job on top of the generic job rows, as a comma
 * separated list of entries with model key, OID and description. A null description shows as empty
 * text, and a parsed entry without one gets an empty string rather than null.
 */
package com.calnolio.common.dom.taskmanagement.sections;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.taskmanagement.elements.RDBMSExportJobElement;

import ln.imdb.string.ModelKey;

/** Section of an export to a relational database: the exports, one entry "database: OID: description" each. */
public class RDBMSExportJobDPSection extends JobDPSection {

	public RDBMSExportJobDPSection(DOMUIContext uiContext, DOMDPSectionModel model, DOMGUIController.Mode mode) {
		super(uiContext, model, mode);
		addField("Exporte:", listField(RDBMSExportJobElement.RBDMS_EXPORT_CONTAINER,
				(RDBMSExportJobElement.RDBMSExportConfigContainer container) -> container.getModelKey() + ": "
						+ container.getOID() + ": " + (container.getDescription() == null ? "" : container.getDescription()),
				text -> {
					// The limit of 3 keeps colons inside the description: "X: 7: a: b" gives OID 7
					// and description "a: b".
					String[] parts = text.split(":", 3);
					// The first part goes to ModelKey.fromPersistent and the first result is
					// taken; a text with fewer than two parts or a non-numeric OID throws, and
					// textField refuses the text.
					return new RDBMSExportJobElement.RDBMSExportConfigContainer(ModelKey.fromPersistent(parts[0])[0],
							Long.parseLong(parts[1].trim()), parts.length > 2 ? parts[2].trim() : "");
				}));
	}
}
