/*
 * Configuration tab for RQL CalnoLio connections that shows only the shared database and read-only
 * rows from the base class.
 */
package com.calnolio.common.ide.sections.connections;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.IDEDetailPanelTab;

public class CalnoLioRQLConnectionNodeTab extends CalnoLioConnectionNodeTab
{
	public static final IDEDetailPanelTab.TabMetaInfo TAB_META_INFO = CalnoLioRQLConnectionNodeTab::new;

	public CalnoLioRQLConnectionNodeTab(final IDEContext context, final IDEDPSectionModel model)
	{
		super(context, model);

		initRqlUI();
	}

	private void initRqlUI()
	{
		// Order matters here: initDatabaseUI binds the read-only field before initReadOnlyUI adds
		// it to the form.
		initDatabaseUI();
		initReadOnlyUI();
	}
}
