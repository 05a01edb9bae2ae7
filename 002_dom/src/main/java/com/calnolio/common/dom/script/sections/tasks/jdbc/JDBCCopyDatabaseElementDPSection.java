/*
 * Builds the detail panel for a task that copies a database over JDBC. In detail-panel mode it
 * inserts one tab, which is filled entirely by a JDBCConnectionsPanel bound to the section model.
 * The superclass is also told that the task uses parameters as INPUT.
 */
package com.calnolio.common.dom.script.sections.tasks.jdbc;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.script.sections.ConfigurationDPSectionTab;
import com.calnolio.common.dom.script.sections.tasks.DefaultTaskElementDPSection;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.widgets.layout.FormAlignment;

public class JDBCCopyDatabaseElementDPSection extends
		DefaultTaskElementDPSection {

	private static class CopyDatabaseTab extends ConfigurationDPSectionTab {

		private CopyDatabaseTab(DOMUIContext context, DOMDPSectionModel model) {
			super(true);

			add(0, 0, new JDBCConnectionsPanel(context, model),
					FormAlignment.BOTH_FILL);

			// Giving row 0 and column 0 any spare space lets the panel, added with BOTH_FILL, grow
			// with the tab.
			addRowToFillIfSpaceAvailable(0);
			addColToFillIfSpaceAvailable(0);
		}

		@Override
		protected void kill() {
			// nothing to do
		}
	}

	public JDBCCopyDatabaseElementDPSection(DOMUIContext context,
			DOMDPSectionModel model, DOMGUIController.Mode mode, DOMGUIController.Options... options) {
		// Unlike the Analysis Services sections, this one passes TaskParameterUsage.INPUT to the
		// superclass.
		super(
				context,
				model,
				HelpID.create("ScriptDesigner.JDBCCopyDatabase"),
				mode,
				TaskParameterUsage.INPUT,
				options);
		if (mode.isDPSection()) {
			insertTab(0, new CopyDatabaseTab(context, model));
		}
	}

}
